/*
 * Listens for successful LOGIN commands and posts the user's app_uid and app_token to the check
 * path. On a need_show answer it stores the message and calls the registered callback with
 * enter_game_type. The callback decides when to call startPupAuthActivity, which opens
 * PupAuthActivity with the stored message. One callback and the last message are shared across
 * logins, and nothing is checked until registerPupAuthCallback has added the observer.
 */
package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.ObserverCmd
import com.galnotra.sdk.base.observer.Observables

/**
 * Minor protection: after each login the server is asked whether the user must see the
 * minor-protection screen; if so the registered callback is told, and it opens the screen.
 */
object PupAuthManager {

    private const val REQUEST_PUP_AUTH = "/v2/api/sdk/pup_auth/check"

    private var callback: PupAuthNotifyCallback? = null
    private var message: String? = null

    private val loginObserver = object : BaseObserver() {
        override fun onUpdate(cmd: Int, params: Array<Any?>?) {
            val user = params?.getOrNull(2) as? User
            // Matches the successful LOGIN form (true, 0, User); a failure carries no User at
            // index 2 and is skipped.
            if (cmd == ObserverCmd.LOGIN && params?.getOrNull(0) == true && user != null) check(user)
        }
    }

    fun registerPupAuthCallback(callback: PupAuthNotifyCallback) {
        this.callback = callback
        // Removing and then adding keeps a single observer however often this is called; only the
        // newest callback is kept.
        Observables.getInternal().deleteObserver(loginObserver)
        Observables.getInternal().addObserver(loginObserver)
    }

    private fun check(user: User) {
        // A null token is sent as an empty string.
        val params = mapOf("app_uid" to user.appUid.toString(), "app_token" to (user.appToken ?: ""))
        HttpsEngine.getInstance().postHttpsRequest(REQUEST_PUP_AUTH, params) {
            val json = if (it.isSuccess) JsonResponse.parseData(REQUEST_PUP_AUTH, it.responseMsg) else null
            // A non-200 status, a failed parse or an unsuccessful JSON answer ends here with no
            // callback and leaves the previous message.
            val data = json?.takeIf { json.isSuccess }?.data
            if (data != null && data.optBoolean("need_show")) {
                message = data.optString("message")
                callback?.onReadyShow(data.optString("enter_game_type"))
            }
        }
    }

    fun startPupAuthActivity(activity: Activity?) {
        // Before any need_show answer the message is null, and the screen then keeps its layout
        // text.
        activity?.startActivity(Intent(activity, PupAuthActivity::class.java).putExtra(PupAuthActivity.EXTRA_MESSAGE, message))
    }
}
