package com.bytedance.ttgame.tob.optional.datalink.impl

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService
import org.json.JSONObject

/**
 * Sends the game's active, register and login events through AppLog while the init switches
 * have DataLink on; events sent before the switches are known wait for them.
 */
class DataLinkService : IDataLinkService {
    private val held = ArrayList<Pair<String, JSONObject>>()

    override fun onGameActive() = send("osdk_game_active", JSONObject())

    override fun onAccountRegister(id: String) = send("osdk_account_register", JSONObject().put("account_id", id))

    override fun onAccountLogin(id: String, lastLoginTime: Long) =
        send("osdk_account_login", JSONObject().put("account_id", id).put("login_time", lastLoginTime))

    /** GBCommonSDK calls this once the init switches are known: the held events are sent, or dropped if DataLink is off. */
    @Synchronized
    fun sendHeld() {
        held.forEach { (event, params) -> send(event, params) }
        held.clear()
    }

    @Synchronized
    private fun send(event: String, params: JSONObject): Boolean {
        val switches = ServiceManager.getService(ICoreDataService::class.java)?.getInitSwitchData()
        if (switches == null) {
            ALogger.i(TAG, "$event held until the init switches are known")
            held.add(event to params)
            return false
        }
        if (switches.getDataLinkStatus() != 1) {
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
