/*
 * Builds the absolute path of a patch folder inside the app's internal files dir.
 */
package jaldalix.common.host;

import android.app.Application;

import java.io.File;

public class PatchDirUtils {
    private static final String DEFAULT_DIR_NAME = "frankie_patch";

    public static String getDefaultPatchDir(Application context) {
        return getPatchDir(context, DEFAULT_DIR_NAME);
    }

    public static String getPatchDir(Application context, String patchDirName) {
        // A null or empty name falls back to DEFAULT_DIR_NAME, so both methods then resolve to the
        // same folder.
        String name = patchDirName == null || patchDirName.isEmpty() ? DEFAULT_DIR_NAME : patchDirName;
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }
}
