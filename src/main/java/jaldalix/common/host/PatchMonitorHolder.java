/*
 * Keeps patch monitors keyed by app id in a concurrent map; setMonitor adds, replaces or, given
 * null, removes one, and report sends each event to all current monitors.
 */
package jaldalix.common.host;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The patch monitors, one per app id. */
public class PatchMonitorHolder {
    private static final Map<Long, PatchMonitor> MONITORS = new ConcurrentHashMap<>();

    public static void setMonitor(long appId, PatchMonitor monitor) {
        // ConcurrentHashMap cannot hold null values, so null means removal.
        if (monitor == null) {
            MONITORS.remove(appId);
        } else {
            MONITORS.put(appId, monitor);
        }
    }

    public static void report(String event, JSONObject params) {
        for (PatchMonitor monitor : MONITORS.values()) {
            monitor.onPatchEvent(event, params);
        }
    }
}
