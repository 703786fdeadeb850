/*
 * Builds a launch request from MiniProReq, registers a one-shot observer for WeChat's answer, then
 * sends the request. The callback gets an error code at once when WeChat is not installed or the
 * send fails. Otherwise it waits for the observer, which removes itself before passing on the code
 * and the extra message.
 */
package com.galnotra.sdk.gamekit.miniprogram

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.login.wechat.WechatCallbackObserver
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback
import com.galnotra.sdk.common.util.LLog
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Opens a WeChat mini-program; WeChat's answer comes back through the WeChat entry activity. */
object MiniProgramManager {

    private const val TAG = "MiniProgramManager"

    fun startMiniProgram(req: MiniProReq, callback: MiniProgramCallback) {
        // A missing app id is passed as an empty string rather than null.
        val appId = SDKConfig.getConfigParams().getWechatAppId() ?: ""
        val api = WXAPIFactory.createWXAPI(SDKConfig.getContext(), appId)
        api.registerApp(appId)
        if (!api.isWXAppInstalled) {
            LLog.w(TAG, "wechat not installed")
            callback.onResult(BaseResp.ErrCode.ERR_UNSUPPORT, null)
            return
        }
        val launchReq = WXLaunchMiniProgram.Req().apply {
            userName = req.userName
            path = req.path
            // A type that is missing or not a number falls back to the release type: "abc" or null
            // give MINIPTOGRAM_TYPE_RELEASE, while "2" gives 2.
            miniprogramType = req.type?.toIntOrNull() ?: WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            extData = req.channelInfo
        }
        val observer = object : WechatCallbackObserver() {
            override fun onMiniProgramResp(errCode: Int, extMsg: String?) {
                // Removed on the first answer, so it handles only this launch's reply and is not
                // kept registered.
                Observables.getInternal().deleteObserver(this)
                callback.onResult(errCode, extMsg)
            }
        }
        // Registered before sending so that an answer arriving quickly is not missed.
        Observables.getInternal().addObserver(observer)
        if (!api.sendReq(launchReq)) {
            // Removed when the send fails, so the observer does not wait for a reply to a request
            // that was never sent.
            Observables.getInternal().deleteObserver(observer)
            callback.onResult(BaseResp.ErrCode.ERR_SENT_FAILED, null)
        }
    }
}
