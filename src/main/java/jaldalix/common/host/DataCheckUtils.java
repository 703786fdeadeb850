package jaldalix.common.host;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

public final class DataCheckUtils {
    private DataCheckUtils() {
    }

    /** True for a data-check package (config.json data_check). */
    public static boolean isDataCheck() {
        return CommonCoreData.getInstance().isDataCheck();
    }
}
