// Stand-in for the SDK server's report endpoints (report init switches, SLS logs, role info): keeps what it receives in memory.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportHandler implements SdkServer.Handler {
    /** Per report type: the events its ad SDK gets ("white") and the events marked reported ("report"). */
    private static final Map<String, JSONObject> SWITCHES = new ConcurrentHashMap<>();
    /** The SLS logs received, oldest first. */
    public static final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
    /** The role reports received, with their numbers parsed. */
    public static final List<JSONObject> roles = Collections.synchronizedList(new ArrayList<>());

    public static void setSwitches(String reportType, List<String> white, List<String> report) throws Exception {
        SWITCHES.put(reportType, new JSONObject().put("white", new JSONArray(white)).put("report", new JSONArray(report)));
    }

    public static void clear() {
        SWITCHES.clear();
        logs.clear();
        roles.clear();
    }

    /** The logs of one event, oldest first. */
    public static List<Map<String, String>> logs(String event) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (logs) {
            for (Map<String, String> log : logs) {
                if (event.equals(log.get("event"))) {
                    out.add(log);
                }
            }
        }
        return out;
    }

    @Override
    public String handle(String path, Map<String, String> params) throws Exception {
        if (path.endsWith("/init")) {
            JSONObject data = new JSONObject();
            for (String type : params.getOrDefault("report_types", "").split(",")) {
                if (!type.isEmpty()) {
                    JSONObject empty = new JSONObject().put("white", new JSONArray()).put("report", new JSONArray());
                    data.put(type, SWITCHES.getOrDefault(type, empty));
                }
            }
            return SdkServer.ok(data);
        }
        if (path.endsWith("/log")) {
            String event = params.get("event");
            if (event == null || event.isEmpty() || params.get("logstore") == null) {
                return SdkServer.error(400, "a log needs an event and a logstore");
            }
            logs.add(params);
            return SdkServer.ok(new JSONObject().put("event", event).put("count", logs(event).size()));
        }
        if (path.endsWith("/role")) {
            JSONObject role = new JSONObject();
            try {
                role.put("role_id", params.get("role_id")).put("role_name", params.get("role_name"))
                        .put("server_id", Long.parseLong(params.get("server_id")))
                        .put("server_name", params.get("server_name"))
                        .put("guild_id", Long.parseLong(params.get("guild_id")))
                        .put("level", Integer.parseInt(params.get("level")))
                        .put("vip_level", Integer.parseInt(params.get("vip_level")))
                        .put("balance", Integer.parseInt(params.get("balance")))
                        .put("create_role_time", Long.parseLong(params.get("create_role_time")))
                        .put("event_type", Integer.parseInt(params.get("event_type")));
            } catch (RuntimeException e) {
                return SdkServer.error(400, "bad role info: " + e.getMessage());
            }
            roles.add(role);
            return SdkServer.ok(role);
        }
        return SdkServer.error(404, "no report endpoint " + path);
    }
}
