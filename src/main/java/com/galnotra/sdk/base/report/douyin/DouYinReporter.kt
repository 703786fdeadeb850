/*
 * Reports install, register and login events to the data-link service obtained from GBCommonSDK.
 * For install and register it also uploads an "install" or "sdklogin" record through
 * LogReporterFactory, carrying a status flag. Accounts are identified as appId and appUid joined
 * by a dash. Each method catches its own exceptions, so a failing service call ends in a log line
 * instead of propagating.
 */
package com.galnotra.sdk.base.report.douyin

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.log.LogReporterFactory
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.report.BaseReportStrategy
import com.galnotra.sdk.base.report.ReportContext
import com.galnotra.sdk.base.report.needReport
import com.galnotra.sdk.base.report.nullIfNotInWhite
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

public class DouYinReporter(reportType: String) : BaseReportStrategy(reportType) {

    override fun start(sdkContext: SDKContext, reportContext: ReportContext) {
        LLog.d(TAG, "start")
        try {
            var status = "0"
            // Only onGameActive depends on nullIfNotInWhite for "install"; the upload below is
            // sent either way.
            if (nullIfNotInWhite(this, "install") != null) {
                var result = GBCommonSDK.getService(IDataLinkService::class.java).onGameActive()
                LLog.d(TAG, "onGameActive $result")
            }
            // status is "1" only when needReport allows "install"; otherwise the record still goes
            // out with "0".
            if (needReport(this, "install")) {
                status = "1"
            }
            LLog.d(TAG, "dap to sls report install.")
            LogReporterFactory.getInstance().uploadLogWithoutCommonParams(
                SDKConfig.context,
                "install",
                reportType,
                hashMapOf("status" to status),
                null
            )
        } catch (e: Exception) {
            LLog.w(TAG, "start exception $e")
        }

    }

    override fun reportRegister(user: User) {
        try {
            // For appId "100" and appUid "42" the id is "100-42". reportLogin builds the same
            // string, so both calls name the same account.
            val id = SDKConfig.configParams.appId + "-" + user.appUid
            var result = GBCommonSDK.getService(IDataLinkService::class.java).onAccountRegister(id)
            LLog.d(TAG, "onAccountRegister $result, id = $id")

            // A registration is also sent as a login, with the user's lastLoginTime, when
            // "sdklogin" passes nullIfNotInWhite.
            if (nullIfNotInWhite(this, "sdklogin") != null) {
                result = GBCommonSDK.getService(IDataLinkService::class.java)
                    .onAccountLogin(id, user.lastLoginTime)
                LLog.d(TAG, "onAccountLogin $result, id = $id, loginTime = ${user.lastLoginTime}")
            }

            var status = "0"
            if (needReport(this, "sdklogin")) {
                status = "1"
            }
            LLog.d(TAG, "dap to sls report login event.")
            // Unlike start, this upload also carries the id and the login time, as a string, in
            // its last map.
            LogReporterFactory.getInstance().uploadLogWithoutCommonParams(
                SDKConfig.context,
                "sdklogin",
                reportType,
                hashMapOf("status" to status),
                hashMapOf("id" to id,
                    "lastLoginTime" to user.lastLoginTime.toString())
            )
        } catch (e: Exception) {
            LLog.w(TAG, "onAccountRegister exception", e)
        }
    }

    /**
     * Sends only the data-link login event and uploads no record.
     */
    override fun reportLogin(user: User) {
        try {
            val id = SDKConfig.configParams.appId + "-" + user.appUid
            val result = GBCommonSDK.getService(IDataLinkService::class.java)
                .onAccountLogin(id, user.lastLoginTime)
            LLog.d(TAG, "onAccountLogin $result, id = $id, loginTime = ${user.lastLoginTime}")
        } catch (e: Exception) {
            LLog.d(TAG, "onAccountLogin exception", e)
        }
    }

    companion object {
        private const val TAG = "DouYinReporter"
    }
}
