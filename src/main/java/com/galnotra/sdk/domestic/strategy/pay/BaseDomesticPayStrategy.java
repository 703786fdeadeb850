package com.galnotra.sdk.domestic.strategy.pay;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.Map;

/**
 * A domestic channel paid in its own app: the pay ends with -45 when that app is not installed.
 */
public abstract class BaseDomesticPayStrategy extends BasePayStrategy {
    public static final int ERR_APP_NOT_INSTALLED = -45;

    protected BaseDomesticPayStrategy(Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
    }

    @Override
    public void startPay(Map<String, String> signMap, Map<String, String> dataMap, Map<String, String> payInfo) {
        String appPackage = getPayAppPackage();
        if (appPackage != null && !AppUtils.isPackageInstalled(getActivity(), appPackage)) {
            notifyPayFinish(false, ERR_APP_NOT_INSTALLED, payInfo);
            return;
        }
        super.startPay(signMap, dataMap, payInfo);
    }

    /**
     * The package of the app this channel pays in, or null when it needs none.
     */
    protected String getPayAppPackage() {
        switch (getType()) {
            case TYPE_ALI:
            case TYPE_ALI_ACL:
            case TYPE_ALI_SIGN_CONTRACT:
                return "com.eg.android.AlipayGphone";
            case TYPE_WECHAT:
                return "com.tencent.mm";
            default:
                return null;
        }
    }
}
