/*
 * Routes responses posted by BaseWXEntryActivity under WECHAT_CMD_ON_RESP to typed hooks. onUpdate
 * reads the first parameter as a BaseResp and, depending on its class, calls onSendAuthResp,
 * onSendMessageToWXResp or onMiniProgramResp. The hooks do nothing by default, so subclasses
 * override only the ones they need.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * {@link BaseWXEntryActivity}利用Observables通知具体的登录分享回调结果
 */
public abstract class WechatCallbackObserver extends BaseObserver {

    /**
     * Command id shared by the posting side and onUpdate; updates with any other command are
     * ignored here.
     */
    static final int WECHAT_CMD_ON_RESP = 200;

    @Override
    public final void onUpdate(int cmd, Object[] params) {
        if (cmd == WECHAT_CMD_ON_RESP) {
            if (params != null && params.length > 0) {
                // Only the first parameter is read, since BaseWXEntryActivity posts the response
                // there.
                BaseResp resp = (BaseResp) params[0];
                if (resp instanceof SendAuth.Resp) {
                    onSendAuthResp((SendAuth.Resp) resp);
                    return;
                }
                if (resp instanceof SendMessageToWX.Resp) {
                    onSendMessageToWXResp((SendMessageToWX.Resp) resp);
                    return;
                }
                // 19: 拉起小程序的回调类型
                if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM &&
                        resp instanceof WXLaunchMiniProgram.Resp) {
                    WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
                    onMiniProgramResp(launchMiniProgramResp.errCode, launchMiniProgramResp.extMsg);
                }
            }
        }
    }

    /**
     * {@link BaseWXEntryActivity}在接收微信回调则发起调用
     *
     * @param resp 微信回调结果
     */
    protected void onSendAuthResp(SendAuth.Resp resp) {
    }

    /**
     * Called for share responses; the empty default lets a subclass ignore sharing.
     */
    protected void onSendMessageToWXResp(SendMessageToWX.Resp resp) {
    }

    /**
     * Receives only the error code and extMsg of a mini-program launch response.
     */
    protected void onMiniProgramResp(int errCode, String extMsg) {

    }
}
