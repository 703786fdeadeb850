// Stand-in for the forum module (sh.lilith.lilithforum), which is not served.
package sh.lilith.lilithforum

object LilithForum {
    private var loginParam: ForumLoginParam? = null
    private var callback: LLFCallback? = null

    fun login(param: ForumLoginParam) {
        loginParam = param
    }

    @JvmStatic
    fun show(mode: OrientationMode) = show(null, null, mode)

    @JvmStatic
    fun show(areaId: String?, mode: OrientationMode) = show(areaId, null, mode)

    @JvmStatic
    fun show(areaId: String?, subject: String?, mode: OrientationMode) {
    }

    @JvmStatic
    fun hide() {
    }

    @JvmStatic
    fun setCallback(callback: LLFCallback) {
        this.callback = callback
    }
}
