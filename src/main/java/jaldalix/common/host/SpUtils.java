package jaldalix.common.host;

import android.content.Context;
import android.content.SharedPreferences;

/** Frankie's preferences file. */
public class SpUtils {
    private static final String SP_NAME = "frankie_sp";

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** False when the preferences can't be opened (a broken data dir); Frankie then stays off. */
    public static boolean tryToGetSp(Context context) {
        try {
            return get(context) != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
