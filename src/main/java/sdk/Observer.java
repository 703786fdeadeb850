package sdk;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.solravik.igame.IJavaInterface;

/**
 * The game's observer of the SDK: relays the SDK's events to the game as messages.
 */
public class Observer extends BaseObserver {
    public static Observer mObserver = new Observer();

    @Override
    public void onUpdate(int cmd, Object[] params) {
        switch (cmd) {
            // JS_COMMAND_TO_GAME -> message 70: the web page's command content
            case ObserverCmd.JS_COMMAND_TO_GAME:
                IJavaInterface.nativeMsgCallback(70, String.valueOf(params[0]));
                break;
        }
    }
}
