package jaldalix.common.host;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils;

/** The host's debug switches, as DebugUtils reads them from the debug plugin. */
public class HostDebugUtils {
    public static final HostDebugUtils INSTANCE = new HostDebugUtils();

    public boolean isDebug(Context context) {
        return context != null && DebugUtils.isDebug(context);
    }
}
