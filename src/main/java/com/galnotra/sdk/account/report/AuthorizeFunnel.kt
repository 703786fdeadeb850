/*
 * Reports authorization funnel events through FunnelTrace: a start_authorize event and an
 * authorize_result event that is marked success, cancelled, thrown or failed. run wraps a suspend
 * block so the start event fires before it and exactly one result event fires after it. The
 * one-key helpers are fixed shortcuts to the same methods. Every event gets the same three
 * attributes from authorizeAttributes through the putAuthorizeAttributes extension.
 */
package com.galnotra.sdk.account.report

import com.galnotra.sdk.account.base.manager.LoginManager
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.Trace
import com.galnotra.sdk.base.report.setCancelled
import com.galnotra.sdk.base.report.setFailed
import com.galnotra.sdk.base.report.setSuccess
import com.galnotra.sdk.base.report.setThrowable
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.getErrCode

/**
 * 授权链路 3 节点埋点：
 *   1. 授权开始 start_authorize
 *   2. 授权结果成功 authorize_result
 *   3. 授权结果失败 authorize_result
 *
 * Attr：
 *   - reason    : 授权发起原因
 *   - auth_type : 授权类型（对应 LoginType.getLoginType()）
 *   - login_mode: 登录方式
 */
object AuthorizeFunnel {

    /**
     * Every caught Throwable, coroutine cancellation included, is reported as a failure and then
     * rethrown, so callers see the original exception. On success the block's value is returned
     * unchanged.
     */
    suspend fun <T> run(
        reason: String,
        loginType: LoginType,
        loginMode: String = "",
        block: suspend () -> T
    ): T {
        startAuthorize(reason = reason, loginType = loginType, loginMode = loginMode)
        return try {
            // also keeps the block's value as the result while reporting success only after the
            // block has returned normally.
            block().also {
                authorizeResultSuccess(reason = reason, loginType = loginType, loginMode = loginMode)
            }
        } catch (t: Throwable) {
            authorizeResultFailed(reason = reason, loginType = loginType, loginMode = loginMode, throwable = t)
            throw t
        }
    }

    /** 授权开始 */
    fun startAuthorize(reason: String, loginType: LoginType, loginMode: String = "") {
        FunnelTrace.newCrossMarketAction("authorize_funnel", "start_authorize")
            .putAuthorizeAttributes(reason = reason, loginType = loginType, loginMode = loginMode)
            .report()
    }

    /** 授权成功 */
    fun authorizeResultSuccess(reason: String, loginType: LoginType, loginMode: String = "") {
        FunnelTrace.newCrossMarketAction("authorize_funnel", "authorize_result")
            .putAuthorizeAttributes(reason = reason, loginType = loginType, loginMode = loginMode)
            .setSuccess()
            .report()
    }

    /** 授权失败；错误码 -20 记为取消 */
    fun authorizeResultFailed(
        reason: String,
        loginType: LoginType,
        loginMode: String = "",
        throwable: Throwable? = null
    ) {
        FunnelTrace.newCrossMarketAction("authorize_funnel", "authorize_result")
            .putAuthorizeAttributes(reason = reason, loginType = loginType, loginMode = loginMode)
            .also { trace ->
                when {
                    // The cancel check must come first; otherwise a cancel error would fall into
                    // the generic throwable branch. A null throwable is reported as a plain
                    // failure.
                    throwable != null && throwable.getErrCode() == LoginManager.ERR_CANCEL -> trace.setCancelled()
                    throwable != null -> trace.setThrowable(throwable)
                    else -> trace.setFailed()
                }
            }
            .report()
    }

    /** 一键授权开始 */
    fun startOneKeyAuth(reason: String) {
        // The one-key helpers all pass TYPE_MOBILE_LOGIN with login mode "2". Their events differ
        // from other mobile authorizations only by login_mode.
        startAuthorize(reason = reason, loginType = LoginType.TYPE_MOBILE_LOGIN, loginMode = "2")
    }

    fun oneKeyAuthSuccess(reason: String) {
        authorizeResultSuccess(reason = reason, loginType = LoginType.TYPE_MOBILE_LOGIN, loginMode = "2")
    }

    fun oneKeyAuthFailed(reason: String) {
        // Passes no throwable, so this always takes the plain setFailed branch and never the
        // cancel branch.
        authorizeResultFailed(reason = reason, loginType = LoginType.TYPE_MOBILE_LOGIN, loginMode = "2", throwable = null)
    }

    /**
     * auth_type is the numeric loginType turned into a string. An empty loginMode is still sent as
     * an empty attribute rather than left out.
     */
    internal fun authorizeAttributes(
        reason: String,
        loginType: LoginType,
        loginMode: String
    ): Map<String, String> {
        return mapOf(
            "reason" to reason,
            "auth_type" to loginType.loginType.toString(),
            "login_mode" to loginMode
        )
    }

    /**
     * apply returns the same Trace, so the result flag and report calls can be chained after it.
     */
    private fun Trace.putAuthorizeAttributes(
        reason: String,
        loginType: LoginType,
        loginMode: String
    ): Trace = apply {
        authorizeAttributes(
            reason = reason,
            loginType = loginType,
            loginMode = loginMode
        ).forEach { (key, value) -> putAttribute(key, value) }
    }
}
