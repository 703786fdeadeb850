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
            case ObserverCmd.PAY_FINISH:
                IJavaInterface.nativeMsgCallback(80, (Boolean) params[0] ? "1" : "0", String.valueOf(params[1]),
                        String.valueOf(params[2]), String.valueOf(params[3]));
                break;
            case ObserverCmd.POINTS_CHANGED:
                IJavaInterface.nativeMsgCallback(81, String.valueOf(params[0]));
                break;
            case ObserverCmd.UNHANDLED_PURCHASE:
                IJavaInterface.nativeMsgCallback(82, String.valueOf(params[0]), String.valueOf(params[1]),
                        String.valueOf(params[2]));
                break;
            default:
                break;
        }
    }
}
