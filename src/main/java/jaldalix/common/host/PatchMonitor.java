package jaldalix.common.host;

import org.json.JSONObject;

/** Told of each patch event of one app id. */
public interface PatchMonitor {
    void onPatchEvent(String event, JSONObject params);
}
