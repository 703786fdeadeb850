package com.bytedance.ttgame.tob.optional.datalink.impl

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService
import org.json.JSONObject

/**
 * Sends the data-link events through AppLog; each answers false while AppLog has no device id.
 */
class DataLinkService : IDataLinkService {
    private val appLog: IAppLogService get() = ServiceManager.getService(IAppLogService::class.java)

    override fun onGameActive(): Boolean = send("osdk_game_active", JSONObject())

    override fun onAccountRegister(id: String): Boolean {
        appLog.setUserUniqueID(id)
        appLog.onEventRegister("osdk", true)
        return send("osdk_account_register", JSONObject().put("id", id))
    }

    override fun onAccountLogin(id: String, lastLoginTime: Long): Boolean {
        appLog.setUserUniqueID(id)
        appLog.onEventLogin("osdk", true)
        return send("osdk_account_login", JSONObject().put("id", id).put("login_time", lastLoginTime))
    }

    private fun send(event: String, params: JSONObject): Boolean {
        if (appLog.getDid().isEmpty()) {
            return false
        }
        appLog.onEventV3(event, params)
        return true
    }
}
