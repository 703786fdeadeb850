/*
 * onPatchLoadStarted raises a counter in Frankie's preferences and onPatchLoadFinished sets it
 * back to zero, so the counter holds the loads left unfinished. checkRescue must run before
 * rescue, because needRescue starts false.
 */
package jaldalix.common.host;

import android.content.Context;
import android.util.Log;

/**
 * Counts the starts that loaded patches without finishing; after MAX_FAILED_STARTS of them the
 * patches are dropped, so a bad patch cannot keep the game from starting.
 */
public class RescueManager {
    private static final String KEY_PENDING = "rescue_pending_starts";
    private static final int MAX_FAILED_STARTS = 3;
    private static volatile RescueManager sInstance;
    private final Context context;
    private boolean needRescue;

    private RescueManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RescueManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RescueManager.class) {
                if (sInstance == null) {
                    sInstance = new RescueManager(context);
                }
            }
        }
        return sInstance;
    }

    public void checkRescue() {
        // For example, three starts that died mid-load leave the counter at 3, so needRescue
        // becomes true; at 2 it stays false.
        needRescue = SpUtils.get(context).getInt(KEY_PENDING, 0) >= MAX_FAILED_STARTS;
    }

    public void rescue() {
        if (!needRescue) {
            return;
        }
        Log.w("Frankie", "rescue: dropping the patches");
        PatchManager.getInstance(context).clearPatches();
        // Resets the counter after the drop, so the next start counts from zero.
        onPatchLoadFinished();
        needRescue = false;
    }

    void onPatchLoadStarted() {
        SpUtils.get(context).edit().putInt(KEY_PENDING, SpUtils.get(context).getInt(KEY_PENDING, 0) + 1).apply();
    }

    void onPatchLoadFinished() {
        SpUtils.get(context).edit().putInt(KEY_PENDING, 0).apply();
    }
}
