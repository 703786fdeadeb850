/*
 * Returns this process's name from Application.getProcessName, or an empty string when that is
 * null.
 */
package jaldalix.common.host;

import android.app.Application;

public class ProcessNames {
    public static String getProcessName() {
        String name = Application.getProcessName();
        return name != null ? name : "";
    }
}
