/*
 * Turns hotfix outcomes into host log events, each named by a fixed event string with its values
 * as JSON parameters. Nothing here throws to its caller.
 */
package jaldalix.common.host;

import android.util.Log;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

import org.json.JSONObject;

/** Reports the hotfix's downloads and failures as host events. */
public class EventReporter {
    public static void reportDownload(boolean success, String soHash, int type, String msg) {
        send("frankie_so_download", "result", success ? "success" : "fail", "so_hash", soHash, "type", type, "msg", msg);
    }

    public static void reportException(String where, Throwable e) {
        send("frankie_exception", "where", where, "msg", Log.getStackTraceString(e));
    }

    public static void reportError(String where, String msg) {
        send("frankie_error", "where", where, "msg", msg);
    }

    private static void send(String event, Object... keyValues) {
        try {
            JSONObject params = new JSONObject();
            // Arguments are read as key, value pairs, and an unpaired last argument is dropped.
            // putOpt skips null values, so reportDownload(true, "ab", 1, null) sends
            // {"result":"success","so_hash":"ab","type":1}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                params.putOpt((String) keyValues[i], keyValues[i + 1]);
            }
            CommonCoreData.getInstance().sendLog(event, params);
        } catch (Exception e) {
            // Exceptions from building or sending the event, a non-String key included, end up
            // here and are only logged.
            Log.e("Frankie", "report " + event + " failed", e);
        }
    }
}
