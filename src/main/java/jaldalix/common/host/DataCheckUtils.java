package jaldalix.common.host;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

public class DataCheckUtils {
    /** A data-check package is one whose osdk_pkg_type is 1. */
    public static boolean isDataCheck() {
        Integer type = CommonCoreData.getInstance().getConfig().getOsdkPkgType();
        return type != null && type == 1;
    }
}
