// Stand-in for the DouYin game SDK host's servers (device register, event log, init switches, remote config).
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DouYinHandler implements SdkServer.Handler {
    public static final String[] PATHS = {"/service/2/", "/osdk/gamecp/"};
    /** Remote config values the server hands out, per key; tests set them. */
    public static final Map<String, String> REMOTE_CONFIG = new ConcurrentHashMap<>();
    /** When not 0, the init-switch request answers this status_code; tests set it. */
    public static volatile int switchStatus;

    @Override
    public String handle(String path, Map<String, String> params) throws Exception {
        if (path.startsWith("/service/2/device_register/")) {
            // The ids follow from what the device sends: the same app, package and client id give the same ids.
            String seed = params.get("aid") + "/" + params.get("package") + "/" + params.get("client_udid");
            return new JSONObject().put("device_id", id(seed)).put("install_id", id("install/" + seed))
                    .put("ssid", UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString()).toString();
        }
        if (path.startsWith("/service/2/app_log/")) {
            return new JSONObject().put("message", "success")
                    .put("count", new JSONArray(params.get("events")).length()).toString();
        }
        if (path.startsWith("/osdk/gamecp/account/v1/get_sdk_init_params/")) {
            if (switchStatus != 0) {
                return new JSONObject().put("status_code", switchStatus).put("message", "switch error").toString();
            }
            // DataLink is on when the request names module 1 (datalink).
            JSONArray modules = new JSONArray(params.get("modules"));
            boolean dataLink = false;
            for (int i = 0; i < modules.length(); i++) {
                dataLink |= modules.getInt(i) == 1;
            }
            return new JSONObject().put("status_code", 0).put("data", new JSONObject()
                    .put("data_link_status", dataLink ? 1 : 0)
                    .put("only_data_check_status_open", Boolean.parseBoolean(params.get("is_data_check")))).toString();
        }
        if (path.startsWith("/osdk/gamecp/config/v1/remote_config/")) {
            return new JSONObject().put("data", new JSONObject(REMOTE_CONFIG)).toString();
        }
        return SdkServer.error(404, "no such path " + path);
    }

    private static String id(String seed) {
        return String.valueOf(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() >>> 1);
    }
}
