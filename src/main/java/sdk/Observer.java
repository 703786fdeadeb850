package sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.solravik.igame.IJavaInterface;

import org.json.JSONException;
import org.json.JSONObject;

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
            case ObserverCmd.LOGIN: // 30 | login: {"app_uid","app_token","login_type","name"}; code -20 is a cancel
            case ObserverCmd.BIND_PHONE: // 31 | phone bind: the phone number
                int id = cmd == ObserverCmd.LOGIN ? 30 : 31;
                if ((Boolean) params[0]) {
                    IJavaInterface.nativeMsgCallback(id, "success", params[2] instanceof User ? toJson((User) params[2]) : String.valueOf(params[2]));
                } else {
                    IJavaInterface.nativeMsgCallback(id, "fail", String.valueOf(params[1]), String.valueOf(params[2]));
                }
                break;
            case ObserverCmd.LAUNCH_FROM_THIRD_PARTY: // 71 | launched by WeChat: message action, message ext
                Bundle launch = (Bundle) params[1];
                IJavaInterface.nativeMsgCallback(71, launch.getString("messageAction", ""), launch.getString("messageExt", ""));
                break;
            case ObserverCmd.THIRD_PART_USER_INFO: // 34 | {"login_type","name"} of the current user, {} when none
                IJavaInterface.nativeMsgCallback(34, String.valueOf(params[2]));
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

    private static String toJson(User user) {
        try {
            return new JSONObject().put("app_uid", user.getAppUid()).put("app_token", user.getAppToken())
                    .put("login_type", user.getLoginType().getLoginType()).put("name", user.getName()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
