// Stand-in for the SDK server's device and data services (device score, file upload, custom data, A/B test parameters).
package sdkserver;

import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceHandler implements SdkServer.Handler {
    public static final String[] PATHS = {"/api/park/sdk/device/score", "/api/park/sdk/fau/upload",
            "/api/park/sdk/custom_data/", "/api/park/sdk/lab/params"};
    /** The server's rating table: device score by SoC model. Tests add the devices they rate. */
    public static final Map<String, Integer> scores = new ConcurrentHashMap<>();
    /** Uploaded files by their path on this server. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, String> customData = new ConcurrentHashMap<>();

    @Override
    public String handle(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/api/park/sdk/device/score": {
                Integer score = scores.get(params.get("soc_model"));
                if (score == null) {
                    return SdkServer.error(40401, "no rating for " + params.get("soc_model"));
                }
                return SdkServer.ok(new JSONObject().put("soc_model", params.get("soc_model")).put("score", score));
            }
            case "/api/park/sdk/fau/upload": {
                byte[] content = Base64.getDecoder().decode(params.getOrDefault("content", ""));
                if (content.length == 0) {
                    return SdkServer.error(40001, "empty file");
                }
                String name = "/fau/files/" + files.size() + "/" + params.get("file_name");
                files.put(name, content);
                return SdkServer.ok(new JSONObject().put("url", "http://127.0.0.1:" + SdkServer.PORT + name));
            }
            case "/api/park/sdk/custom_data/save":
                customData.put(owner(params), params.get("data"));
                return SdkServer.ok(new JSONObject());
            case "/api/park/sdk/custom_data/load":
                return SdkServer.ok(new JSONObject(customData.getOrDefault(owner(params), "{}")));
            case "/api/park/sdk/lab/params": {
                // each asked experiment key gets group A or B, fixed per device
                JSONObject groups = new JSONObject();
                for (String key : params.getOrDefault("keys", "").split(",")) {
                    if (!key.isEmpty()) {
                        groups.put(key, Math.floorMod((params.get("device_id") + key).hashCode(), 2) == 0 ? "A" : "B");
                    }
                }
                return SdkServer.ok(new JSONObject().put("groups", groups));
            }
            default:
                return SdkServer.error(404, "no handler for " + path);
        }
    }

    private static String owner(Map<String, String> params) {
        return params.get("app_id") + "/" + params.get("device_id") + "/" + params.get("app_uid");
    }
}
