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
            case ObserverCmd.JS_COMMAND_TO_GAME: // 70 | a web page's command content
                IJavaInterface.nativeMsgCallback(70, String.valueOf(params[0]));
                break;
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
        }
    }
}
