// Stand-in for the DouYin-channel host's servers (init switches, AppLog, remote config, patch
// list and files): answers from the request and from the state tests set.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DouYinHandler implements SdkServer.Handler {
    public static final String[] PATHS = {"/service/2/", "/osdk/"};
    private static final String PATCH_FILES = "/osdk/patch/file/";

    /** status_code the init-switch answer carries (0 = success). */
    public static volatile int initSwitchStatus = 0;
    /** Events AppLog sent, oldest first: each {"event", "params", "user_unique_id", ...}. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public static final Map<String, String> remoteConfig = new ConcurrentHashMap<>();
    /** The patch list answered, and the patch files served under /osdk/patch/file/<name>. */
    public static final List<JSONObject> patches = new CopyOnWriteArrayList<>();
    public static final Map<String, String> patchFiles = new ConcurrentHashMap<>();

    @Override
    public String handle(String path, Map<String, String> params) throws Exception {
        if (path.endsWith("/device_register/")) {
            // The ids are derived from the app id and the client's own id.
            long id = Math.abs((params.get("aid") + ":" + params.get("client_udid")).hashCode()) + 1000000000L;
            return new JSONObject().put("device_id", String.valueOf(id))
                    .put("install_id", String.valueOf(id + 1)).put("ssid", "ss-" + id).toString();
        }
        if (path.endsWith("/app_log/")) {
            JSONArray sent = new JSONArray(params.get("events"));
            for (int i = 0; i < sent.length(); i++) {
                events.add(sent.getJSONObject(i).put("header", new JSONObject(params.get("header"))));
            }
            return new JSONObject().put("message", "success").toString();
        }
        if (path.endsWith("/get_sdk_init_params/")) {
            if (initSwitchStatus != 0) {
                return new JSONObject().put("status_code", initSwitchStatus).put("message", "server error").toString();
            }
            boolean dataLink = new JSONArray(params.get("modules")).toString().matches(".*[\\[,]1[,\\]].*");
            return new JSONObject().put("status_code", 0).put("data", new JSONObject()
                    .put("data_link_status", dataLink ? 1 : 0)
                    .put("only_data_check_status_open", Boolean.parseBoolean(params.get("is_data_check")))).toString();
        }
        if (path.endsWith("/remote_config/")) {
            return new JSONObject().put("data", new JSONObject(remoteConfig)).toString();
        }
        if (path.endsWith("/patch_list/")) {
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("patches", new JSONArray(patches))).toString();
        }
        if (path.startsWith(PATCH_FILES) && patchFiles.containsKey(path.substring(PATCH_FILES.length()))) {
            return patchFiles.get(path.substring(PATCH_FILES.length()));
        }
        throw new IllegalArgumentException("no DouYin answer for " + path);
    }

    public static void reset() {
        initSwitchStatus = 0;
        events.clear();
        remoteConfig.clear();
        patches.clear();
        patchFiles.clear();
    }
}
