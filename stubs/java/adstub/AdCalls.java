// Stand-in support: the calls the ad SDK stand-ins receive, and the APK comment they read their channel from.
package adstub;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

public final class AdCalls {
    /** One line per call: "Class.method arg1 arg2 ...". */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    private AdCalls() {
    }

    public static void add(String call, Object... args) {
        StringBuilder sb = new StringBuilder(call);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        LOG.add(sb.toString());
    }

    public static List<String> starting(String prefix) {
        List<String> out = new ArrayList<>();
        synchronized (LOG) {
            for (String line : LOG) {
                if (line.startsWith(prefix)) {
                    out.add(line);
                }
            }
        }
        return out;
    }

    /** A value of the JSON object that the packer wrote as the APK's zip comment, or null. */
    public static String apkValue(String apkPath, String key) {
        if (apkPath == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apkPath)) {
            String comment = zip.getComment();
            return comment == null ? null : new JSONObject(comment).optString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String apkValue(Context context, String key) {
        return apkValue(context.getApplicationInfo().sourceDir, key);
    }
}
