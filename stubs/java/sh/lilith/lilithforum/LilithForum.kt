// Stand-in for the forum module (sh.lilith.lilithforum), which is not served: opens the forum page in a web view and
// calls back 1 when it shows and 2 when it closes; a show while it is shown loads the new URL in the same page.
package sh.lilith.lilithforum

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import com.galnotra.sdk.base.config.SDKConfig

object LilithForum {

    const val CALLBACK_SHOW = 1
    const val CALLBACK_CLOSE = 2

    internal var loginParam: ForumLoginParam? = null
    internal var callback: LLFCallback? = null

    fun login(param: ForumLoginParam) {
        loginParam = param
    }

    @JvmStatic
    fun show(mode: OrientationMode) = show(null, null, mode)

    @JvmStatic
    fun show(areaId: String?, mode: OrientationMode) = show(areaId, null, mode)

    @JvmStatic
    fun show(areaId: String?, subject: String?, mode: OrientationMode) {
        val url = Uri.parse(SDKConfig.getConfigParams().getServerUrl() + "/forum").buildUpon()
        loginParam?.let {
            url.appendQueryParameter("user_id", it.userId).appendQueryParameter("token", it.token)
                .appendQueryParameter("role_id", it.roleId).appendQueryParameter("server_id", it.serverId.toString())
                .appendQueryParameter("hide_share", it.hideShare.toString())
        }
        areaId?.let { url.appendQueryParameter("area_id", it) }
        subject?.let { url.appendQueryParameter("subject", it) }
        val page = ForumActivity.current?.get()
        if (page != null && !page.isFinishing) {
            page.load(url.build().toString())
            return
        }
        val context = SDKConfig.getContext()
        context.startActivity(
            Intent(context, ForumActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(ForumActivity.EXTRA_URL, url.build().toString())
                .putExtra(ForumActivity.EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
        )
    }

    @JvmStatic
    fun hide() {
        ForumActivity.current?.get()?.finish()
    }

    @JvmStatic
    fun setCallback(callback: LLFCallback?) {
        this.callback = callback
    }
}
