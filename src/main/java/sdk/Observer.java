package sdk;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.solravik.igame.IJavaInterface;

import java.util.Arrays;

/**
 * The game's observer of the SDK: relays the SDK's events to the game as messages.
 */
public class Observer extends BaseObserver {
    public static Observer mObserver = new Observer();

    @Override
    public void onUpdate(int cmd, Object[] params) {
        switch (cmd) {
            // game message | SDK cmd: each gets "success" and its JSON, or "fail", the code and the message
            case ObserverCmd.MOBILE_SCORE: // 81 | device score
                IJavaInterface.nativeMsgCallback(81, Arrays.copyOf(params, params.length, String[].class));
                break;
            case ObserverCmd.CUSTOM_DATA_SAVED: // 82 | custom data kept
                IJavaInterface.nativeMsgCallback(82, Arrays.copyOf(params, params.length, String[].class));
                break;
            case ObserverCmd.CUSTOM_DATA_LOADED: // 83 | custom data loaded
                IJavaInterface.nativeMsgCallback(83, Arrays.copyOf(params, params.length, String[].class));
                break;
            case ObserverCmd.LAB_PARAMS: // 84 | A/B test parameters
                IJavaInterface.nativeMsgCallback(84, Arrays.copyOf(params, params.length, String[].class));
                break;
            case ObserverCmd.PAY_FINISH: // 90 | pay result: "1" or "0", price, item id, pay type
                IJavaInterface.nativeMsgCallback(90, (Boolean) params[0] ? "1" : "0", String.valueOf(params[1]),
                        String.valueOf(params[2]), String.valueOf(params[3]));
                break;
            case ObserverCmd.POINTS_CHANGED: // 91 | points after a purchase
                IJavaInterface.nativeMsgCallback(91, String.valueOf(params[0]));
                break;
            case ObserverCmd.UNHANDLED_PURCHASE: // 92 | unhandled purchase: product id, purchase token, price
                IJavaInterface.nativeMsgCallback(92, String.valueOf(params[0]), String.valueOf(params[1]),
                        String.valueOf(params[2]));
                break;
        }
    }
}
