package com.bytedance.ttgame.tob.optional.datalink.impl

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService
import org.json.JSONObject

/**
 * Sends the game's active, register and login events through AppLog while the init switches
 * have DataLink on.
 */
class DataLinkService : IDataLinkService {
    override fun onGameActive() = send("osdk_game_active", JSONObject())

    override fun onAccountRegister(id: String) = send("osdk_account_register", JSONObject().put("account_id", id))

    override fun onAccountLogin(id: String, lastLoginTime: Long) =
        send("osdk_account_login", JSONObject().put("account_id", id).put("login_time", lastLoginTime))

    private fun send(event: String, params: JSONObject): Boolean {
        val switches = ServiceManager.getService(ICoreDataService::class.java)?.getInitSwitchData()
        if (switches?.getDataLinkStatus() != 1) {
            ALogger.w(TAG, "$event not sent: DataLink is off")
            return false
        }
        ServiceManager.getService(IAppLogService::class.java).onEventV3(event, params)
        return true
    }

    companion object {
        private const val TAG = "DataLinkService"
    }
}
