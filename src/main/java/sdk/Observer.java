package sdk;

import com.galnotra.sdk.base.observer.BaseObserver;

/**
 * The game's observer of the SDK: relays the SDK's events to the game as messages.
 */
public class Observer extends BaseObserver {
    public static Observer mObserver = new Observer();

    @Override
    public void onUpdate(int cmd, Object[] params) {
    }
}
