// Stand-in for the SDK servers' minor-protection check and customer-service notifications: answers from the request
// and the state tests set (users who are minors, notifications waiting for a customer-service session).
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebHandler implements SdkServer.Handler {
    private static final Set<String> sMinors = new HashSet<>();
    private static final Map<String, List<Integer>> sNotifications = new HashMap<>();

    /** Marks the user with this uid as a minor: the minor-protection check asks to show its screen. */
    public static synchronized void setMinor(long appUid) {
        sMinors.add(String.valueOf(appUid));
    }

    /** Queues a notification of this type for the customer-service session opened with these url params. */
    public static synchronized void pushNotification(String urlParams, int type) {
        sNotifications.computeIfAbsent(urlParams, k -> new ArrayList<>()).add(type);
    }

    @Override
    public String handle(String path, Map<String, String> params) throws Exception {
        synchronized (WebHandler.class) {
            if (path.endsWith("/pup_auth/check")) {
                boolean minor = sMinors.contains(params.get("app_uid"));
                return SdkServer.ok(new JSONObject().put("need_show", minor)
                        .put("enter_game_type", minor ? "night" : "")
                        .put("message", minor ? "minor " + params.get("app_uid") + ": no play at this hour" : ""));
            }
            List<Integer> types = sNotifications.remove(params.get("url_params"));
            return SdkServer.ok(new JSONObject().put("types", new JSONArray(types == null ? new ArrayList<>() : types)));
        }
    }
}
