package jaldalix.common.host;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils;

/**
 * The host's debug switch, as the debug plugin reports it.
 */
public class HostDebugUtils {
    public static final HostDebugUtils INSTANCE = new HostDebugUtils();

    public boolean isDebug(Context context) {
        return context != null && DebugUtils.isDebug(context);
    }
}
