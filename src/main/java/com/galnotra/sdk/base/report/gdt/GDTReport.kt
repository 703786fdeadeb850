/*
 * Sends app start, resume, custom, revenue, register and login events to the GDT action SDK, and
 * stores the channel id that ChannelReaderUtil reads. start must run first: it initializes and
 * starts GDTAction from the configured action-set id and secret key. The other methods then log
 * through GDTAction or ActionUtils. Every method except onGameActivityResume first checks
 * ChannelUtil.isFilter("gdt") and returns early when it is true. reportRegister also uploads an
 * "sdklogin" record through LogReporterFactory, keyed by the appId-appUid id.
 */
package com.galnotra.sdk.base.report.gdt

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.base.report.needReport
import com.galnotra.sdk.base.report.nullIfNotInWhite
import com.galnotra.sdk.common.util.ChannelUtil
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.qq.gdt.action.ActionUtils
import com.qq.gdt.action.GDTAction
import com.tencent.vasdolly.helper.ChannelReaderUtil
import org.json.JSONException
import org.json.JSONObject

class GDTReport(
    reportType: String
) : BaseReportStrategy(reportType) {

    private val TAG = "GDTReport"

    /**
     * Passed as the method to both ActionUtils.onRegister and ActionUtils.onLogin.
     */
    private val LOGIN_METHOD = "Mobile"

    override fun start(sdkContext: SDKContext, reportContext: ReportContext) {
        LLog.d(TAG, "initGdt")
        try {
            if (ChannelUtil.isFilter("gdt")) {
                LLog.d(TAG, "onCreate filter: gdt")
                return
            }

            // GDTAction.init takes the Application, so start stops here when it is missing.
            if (SDKConfig.application == null) {
                LLog.d(TAG, "onCreate  ===application is null")
                return
            }
            val actionSetID = SDKConfig.configParams.gdtAppId
            val appSecretKey = SDKConfig.configParams.gdtAppKey
            // Both values must be non-empty; if either is empty, only a debug line is written and
            // this method never starts GDTAction.
            if (!TextUtils.isEmpty(actionSetID) && !TextUtils.isEmpty(appSecretKey)) {
                GDTAction.init(SDKConfig.application, actionSetID, appSecretKey, "")
                GDTAction.start()
                // START_APP is logged here for the launch and again on each activity resume.
                GDTAction.logAction("START_APP")
            } else {
                LLog.d(TAG, "actionSetID or appSecretKey is null")
            }
        } catch (e: Exception) {
            LLog.e(TAG, "start error", e)
        }
    }

    override fun onGameActivityResume(activity: Activity) {
        // Logs START_APP each time the game activity resumes, without the gdt filter check.
        GDTAction.logAction("START_APP")
    }

    /**
     * Reads the channel id through ChannelReaderUtil, saves it with ChannelUtil and traces it
     * under "lilith_dap_channel". A failure is logged with LLog.re and not rethrown.
     */
    override fun initChannelInfo(context: Context) {
        if (ChannelUtil.isFilter("gdt")) {
            LLog.d(TAG, "onCreateOtherInfo filter: gdt")
            return
        }
        try {
            val channelId = ChannelReaderUtil.getChannel(context)
            ChannelUtil.saveChannelInfo(context, channelId)
            LLog.reportTraceLog("lilith_dap_channel", channelId)
        } catch (e: Exception) {
            LLog.re(TAG, "onCreateOtherInfo: $e")
        }
    }

    /**
     * token is not used here; only the name and parameters reach GDTAction.
     */
    override fun report(name: String, token: String?, parameters: Map<String, String?>?) {
        try {
            if (ChannelUtil.isFilter("gdt")) {
                LLog.d(TAG, "report filter: gdt")
                return
            }
            LLog.d(TAG, "report====" + name)
            if (!TextUtils.isEmpty(name)) {
                // An empty parameter map gives an empty object, which the length check below turns
                // into a skipped event instead of a call with no properties.
                val jsonObject = JSONObject(parameters)
                LLog.d(TAG, "jsonObject====$jsonObject")
                if (jsonObject.length() > 0) {
                    GDTAction.logAction(name, jsonObject)
                } else {
                    LLog.d(TAG, "report param is null")
                }
            }
        } catch (e: Exception) {
            LLog.w(TAG, "report error!", e)
        }
    }

    override fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String?>?
    ) {
        // Only the JSON filling and the final SDK call are inside try blocks; the filter check and
        // the content building are not.
        if (ChannelUtil.isFilter("gdt")) {
            LLog.d(TAG, "reportWithRevenue filter: gdt")
            return
        }
        LLog.d(TAG, "reportWithRevenue name: $name")
        if (!TextUtils.isEmpty(name)) {
            val sb = StringBuilder()
            // Pairs with an empty key or value are dropped, and each kept pair adds "=key=value".
            // So {"sku": "gem", "qty": "2"} gives "=sku=gem=qty=2", in the map's iteration order.
            if (parameters != null && !parameters.isEmpty()) {
                for (key in parameters.keys) {
                    val value = parameters[key]
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        sb.append("=").append(key).append("=").append(value)
                    }
                }
            }
            val json = JSONObject()
            // The value is revenue times 100, rounded to the cent: 6.0 gives 600 and 19.99 gives
            // 1999.
            val cents = Math.round(revenue * 100).toInt()
            // This string is sent as the content id in both branches below.
            val content = sb.toString()
            try {
                json.putOpt("content_type", name)
                json.putOpt("content_name", "")
                json.putOpt("content_id", content)
                json.putOpt("content_number", 1)
                json.putOpt("payment_channel", "")
                json.putOpt("real_currency_type", currency)
                json.putOpt("is_success", true)
                json.putOpt("value", cents)
            } catch (e: JSONException) {
                LLog.w(TAG, "reportWithRevenue error!", e)
            }
            try {
                LLog.d(TAG, "json====$json")
                // A name equal to "Purchase" in any letter case goes to ActionUtils.onPurchase,
                // with the same fields passed by position, so the json built above is only logged.
                // Every other name is sent as that json through logAction.
                if ("Purchase".equals(name, ignoreCase = true)) {
                    ActionUtils.onPurchase(
                        name, "", content, 1, "",
                        currency, cents, true
                    )
                } else {
                    GDTAction.logAction(name, json)
                }
            } catch (e: Exception) {
                LLog.w(TAG, "e $e")
            }
        }
    }

    /**
     * Logs a successful "Mobile" registration, and also a login when "sdklogin" passes
     * nullIfNotInWhite. It then uploads an "sdklogin" record whose status is "1" only when
     * needReport allows it.
     */
    override fun reportRegister(user: User) {
        try {
            if (ChannelUtil.isFilter("gdt")) {
                LLog.d(TAG, "reportRegister filter: gdt")
                return
            }
            LLog.reportTraceLog("GDTReport", "reportRegister==main==")
            ActionUtils.onRegister(LOGIN_METHOD, true)

            if (nullIfNotInWhite(this, "sdklogin") != null) {
                ActionUtils.onLogin(LOGIN_METHOD, true)
            }

            // The appId-appUid id, such as "100-42", goes only into the uploaded record; the GDT
            // calls carry no user id.
            val id = SDKConfig.configParams.appId + "-" + user.appUid
            var status = "0"
            if (needReport(this, "sdklogin")) {
                status = "1"
            }
            LLog.d(TAG, "dap to sls report login event.")
            LogReporterFactory.getInstance().uploadLogWithoutCommonParams(
                SDKConfig.context,
                "sdklogin",
                reportType,
                hashMapOf("status" to status),
                hashMapOf("id" to id,
                    "lastLoginTime" to user.lastLoginTime.toString())
            )
        } catch (e: Exception) {
            LLog.w(TAG, "reportRegister error!", e)
        }
    }

    /**
     * Logs a successful "Mobile" login and uploads no record.
     */
    override fun reportLogin(user: User) {
        try {
            if (ChannelUtil.isFilter("gdt")) {
                LLog.d(TAG, "reportRegister filter: gdt")
                return
            }
            LLog.reportTraceLog("GDTReport", "reportLogin==main==")
            ActionUtils.onLogin(LOGIN_METHOD, true)
        } catch (e: Exception) {
            LLog.w(TAG, "reportRegister error!", e)
        }
    }
}
