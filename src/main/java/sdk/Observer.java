package sdk;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.solravik.igame.IJavaInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's observer of the SDK: relays the SDK's events to the game as messages.
 *
 * <pre>
 * SDK cmd                game message  args
 * LOGIN                  30            "success", {"app_uid","app_token","login_type","name"} | "fail", errCode, errMsg
 * BIND_PHONE             31            "success", phone | "fail", errCode, errMsg
 * THIRD_PART_USER_INFO   34            {"login_type","name"}
 * </pre>
 */
public class Observer extends BaseObserver {
    public static Observer mObserver = new Observer();

    @Override
    public void onUpdate(int cmd, Object[] params) {
        switch (cmd) {
            case ObserverCmd.LOGIN:
            case ObserverCmd.BIND_PHONE:
                int id = cmd == ObserverCmd.LOGIN ? 30 : 31;
                if ((Boolean) params[0]) {
                    IJavaInterface.nativeMsgCallback(id, "success", params[2] instanceof User ? toJson((User) params[2]) : String.valueOf(params[2]));
                } else {
                    IJavaInterface.nativeMsgCallback(id, "fail", String.valueOf(params[1]), String.valueOf(params[2]));
                }
                break;
            case ObserverCmd.THIRD_PART_USER_INFO:
                IJavaInterface.nativeMsgCallback(34, String.valueOf(params[2]));
                break;
            default:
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
