/*
 * Account state lives in UserManager's current user and in AutoLoginUtil's saved accounts. A
 * successful login writes both before observers hear of it; logout clears the current user and
 * disables its auto-login; a rejected auto-login token deletes that saved account. Every server
 * call passes through request, which merges app and device fields, signs the map, posts it on a
 * worker thread and hands data or an error code back on the UI thread. The one-key page is driven
 * by a single lazily built Shanyan service, and its listener guards each page with a handled flag,
 * so only the first outcome, or a switch to a third-party login, counts.
 */
package com.galnotra.sdk.account.base.manager

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginPrivacy
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.login.sign.LoginSignManager
import com.galnotra.sdk.account.report.AuthorizeFunnel
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.observer.ObserverCmd
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.shanyan.ShanyanOneKeyLoginAuthService
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.SDKError
import com.galnotra.sdk.common.util.QRCodeUtil
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.core.bean.AccountSettingBean
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.plugin_login.login_shanyan.R
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 登录流程：自动登录、一键登录页（底部微信/微博）、第三方登录、切换账号、绑定手机、登出。
 * 账号请求经 LoginSignManager 签名后发给 SDK 服务器；结果经 Observables 通知（sdk.Observer 转给游戏）。
 */
object LoginManager {
    const val PATH_LOGIN = "/api/park/sdk/account/login"
    const val PATH_SETTINGS = "/api/park/sdk/account/settings"
    const val PATH_BIND_PHONE = "/api/park/sdk/account/bind_phone"

    /** 没有网络应答 */
    const val ERR_NETWORK = 10021000
    /** 一键登录页拉不起来 */
    const val ERR_LAUNCH_PAGE = 10025300
    /** 一键登录取号失败 */
    const val ERR_ONE_KEY_AUTH = 10025301
    /** 没有登录用户 */
    const val ERR_NOT_LOGIN = 10025302
    /** 扫码登录的照片里没有二维码 */
    const val ERR_NO_QR_CODE = 10025303
    /**
     * The cancel code shared by the one-key page's cancel and by a scan login whose camera
     * returned no picture.
     */
    const val ERR_CANCEL = -20
    private const val REASON = "login"

    /** 第三方登录策略，按类名创建（构造器与各策略一致） */
    private val STRATEGIES = mapOf(
        LoginType.TYPE_WECHAT_LOGIN to "com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy",
        LoginType.TYPE_WEIBO_LOGIN to "com.galnotra.sdk.base.strategy.login.weibo.WeiboLoginStrategy"
    )

    /**
     * One service instance serves all pages and is built on first use; openOneKeyPage re-inits it
     * each time and bindPhone closes it.
     */
    private val oneKeyService by lazy { ShanyanOneKeyLoginAuthService() }

    /** 最近一次拉取的账号设置 */
    var accountSetting: AccountSettingBean? = null
        /**
         * Written only by showLoginPage, and only when the settings request returned data, so a
         * failed fetch keeps the previous value. openOneKeyPage reads loginRegisterType from it.
         */
        private set

    /** 自动登录开着且有账号就登录最后一个，否则打开登录页 */
    fun startLogin(activity: Activity) {
        // Trace: with auto-login off, user is null and the login page opens. With auto-login on
        // and no saved account, the old-format store is tried, and the page opens only when that
        // is empty too.
        val user = if (AutoLoginUtil.autoLoginEnabled()) AutoLoginUtil.lastAutoLoginUser ?: migrateOldAutoLoginUser() else null
        if (user != null) autoLogin(user) else showLoginPage(activity)
    }

    private fun migrateOldAutoLoginUser(): AutoLoginUser? {
        val old = AutoLoginUtil.getOldAutoLoginUser() ?: return null
        // The old record is copied into the current store before it is deleted. The store is then
        // read again, so the result is whatever the store now counts as last.
        AutoLoginUtil.putAutoLoginUser(AutoLoginUser(old.appUid, old.appToken, old.loginType, old.name, old.lastLoginTime))
        AutoLoginUtil.deleteOldAutoLoginUser(old.appUid)
        return AutoLoginUtil.lastAutoLoginUser
    }

    fun autoLogin(user: AutoLoginUser) {
        val params = mapOf("app_uid" to user.appUid.toString(), "app_token" to (user.appToken ?: ""))
        // The server call is always an auto-login with the saved token, while the user keeps the
        // login type saved with it, falling back to TYPE_AUTO_LOGIN. A null token is sent as "".
        login(LoginType.TYPE_AUTO_LOGIN, params, user.loginType ?: LoginType.TYPE_AUTO_LOGIN, null) { errCode ->
            // 被拒的 token 不再自动登录：只删掉这个账号，其他账号的自动登录照旧；是当前用户时它也不再是当前用户
            if (errCode != ERR_NETWORK) {
                // request also uses ERR_NETWORK for a reply that failed or could not be parsed, so
                // only a code the server returned leads here.
                AutoLoginUtil.deleteAutoLoginUser(user)
                if (UserManager.getInstance().currentUser?.appUid == user.appUid) UserManager.getInstance().currentUser = null
            }
        }
    }

    /** 拉取账号设置后打开一键登录页；注册受限（login_register_limit_type 为 1）时不显示第三方登录 */
    fun showLoginPage(activity: Activity) {
        // The page opens whether or not the settings arrived; a failure only leaves accountSetting
        // as it was.
        request(PATH_SETTINGS, emptyMap()) { data, _, _ ->
            if (data != null) accountSetting = Gson().fromJson(data.toString(), AccountSettingBean::class.java)
            openOneKeyPage(activity, null)
        }
    }

    /** 列出保存的账号（最新在前），选中即用其 token 登录；withLink 时当前账号未绑手机可绑定 */
    @JvmOverloads
    fun showSwitchAccount(activity: Activity, withLink: Boolean = false) {
        val users = AutoLoginUtil.reversedAutoLoginUsers
        val current = UserManager.getInstance().currentUser
        val items = users.map { it.name ?: it.appUid.toString() }.toMutableList()
        items.add(activity.getString(R.string.lilith_sdk_login_other_account))
        // The bind entry needs three things: a caller asking for it, a logged-in user, and no
        // phone bound yet (null or empty).
        val link = withLink && current != null && current.userInfo.bindPhone.isNullOrEmpty()
        if (link) items.add(activity.getString(R.string.lilith_sdk_login_bind_phone))
        AlertDialog.Builder(activity)
            .setTitle(R.string.lilith_sdk_login_switch_title)
            .setItems(items.toTypedArray()) { _, which ->
                when {
                    // Item indexes: with two saved accounts, 0 and 1 log in as those accounts, 2
                    // opens the login page, and 3 (present only when link is true) binds a phone.
                    which < users.size -> autoLogin(users[which])
                    which == users.size -> showLoginPage(activity)
                    else -> startBindPhone(activity)
                }
            }
            .show()
    }

    /** 用一键登录取本机号码，绑定到当前账号 */
    fun startBindPhone(activity: Activity) {
        val user = UserManager.getInstance().currentUser
        // Without a current user, observers get a failed BIND_PHONE with ERR_NOT_LOGIN and no page
        // opens.
        if (user == null) notify(ObserverCmd.BIND_PHONE, false, ERR_NOT_LOGIN, "not logged in") else openOneKeyPage(activity, user)
    }

    /** 登出：清掉当前用户，并不再自动登录它 */
    fun logout() {
        // With nobody logged in this returns at once. Even when it does log out, no observer is
        // told.
        val user = UserManager.getInstance().currentUser ?: return
        AutoLoginUtil.disableAutoLoginByUser(user)
        UserManager.getInstance().currentUser = null
    }

    /** 扫码登录：用相机应用拍下另一屏幕上的二维码，码即凭证；取消或照片里没有码时不发请求，登录失败 */
    fun startScanLogin(activity: ComponentActivity) {
        lateinit var camera: ActivityResultLauncher<Void?>
        // The launcher is registered by key without a lifecycle owner, so the result callback
        // unregisters it itself; lateinit lets the callback reach the launcher it belongs to.
        camera = activity.activityResultRegistry.register("scan_login", ActivityResultContracts.TakePicturePreview()) { picture ->
            camera.unregister()
            val code = picture?.let { QRCodeUtil.decodeQRCode(it) }
            when {
                // A null picture means no photo was taken. A decoded code is sent as the
                // credential, and login marks the user as a QR login because "qr_code" is among
                // the credentials.
                picture == null -> loginFailed(ERR_CANCEL, "cancel")
                code == null -> loginFailed(ERR_NO_QR_CODE, "no qr code in the picture")
                else -> login(LoginType.TYPE_AUTO_LOGIN, mapOf("qr_code" to code), LoginType.TYPE_AUTO_LOGIN, null)
            }
        }
        camera.launch(null)
    }

    /** 当前用户的第三方登录方式和昵称，没人登录时为空 JSON */
    fun queryThirdPartUserInfo() {
        val user = UserManager.getInstance().currentUser
        val info = JSONObject()
        // With nobody logged in this gives "{}". The notification always reports success with code
        // 0.
        if (user != null) info.put("login_type", user.loginType.loginType).put("name", user.name ?: "")
        notify(ObserverCmd.THIRD_PART_USER_INFO, true, 0, info.toString())
    }

    private fun openOneKeyPage(activity: Activity, bindUser: User?) {
        val service = oneKeyService
        // Failures go to BIND_PHONE when the page was opened to bind a phone, and to LOGIN
        // otherwise.
        val finish: (Int, String?) -> Unit = { errCode, msg ->
            if (bindUser != null) notify(ObserverCmd.BIND_PHONE, false, errCode, msg) else loginFailed(errCode, msg)
        }
        // 一次登录页的结果只处理一次；转去第三方登录后，关页不再算取消
        var handled = false
        val listener = object : OneKeyAuthListener {
            override fun onLaunchAuthPage(launched: Boolean) {
                // A page that launched is not reported; only a failed launch ends the flow here.
                if (!launched && !handled) {
                    handled = true
                    AuthorizeFunnel.oneKeyAuthFailed(REASON)
                    finish(ERR_LAUNCH_PAGE, "one-key login page could not be launched")
                }
            }

            override fun onAuthSuccess(token: String) {
                if (handled) return
                handled = true
                AuthorizeFunnel.oneKeyAuthSuccess(REASON)
                if (bindUser != null) {
                    bindPhone(bindUser, token)
                } else {
                    // service::close is passed as login's done, so the page stays open until the
                    // server answers and then closes either way. When binding, bindPhone closes it
                    // instead.
                    login(LoginType.TYPE_MOBILE_LOGIN, mapOf("token" to token), LoginType.TYPE_MOBILE_LOGIN, service::close)
                }
            }

            override fun onAuthFailed() {
                if (handled) return
                handled = true
                AuthorizeFunnel.oneKeyAuthFailed(REASON)
                // The page is closed here before the failure is reported; onAuthCanceled does not
                // close it.
                service.close()
                finish(ERR_ONE_KEY_AUTH, "one-key auth failed")
            }

            override fun onAuthCanceled() {
                if (handled) return
                handled = true
                AuthorizeFunnel.authorizeResultFailed(REASON, LoginType.TYPE_MOBILE_LOGIN, "2", SDKError(ERR_CANCEL, "cancel"))
                finish(ERR_CANCEL, "cancel")
            }
        }
        // Third-party buttons appear only when logging in rather than binding, and only when
        // loginRegisterType is not 1; a null accountSetting compares as not 1, so the buttons
        // show. Choosing one marks the page handled first, so any later callback from this page is
        // ignored.
        service.uiDelegate = pageDelegate(bindUser == null && accountSetting?.loginRegisterType != 1) { type ->
            handled = true
            service.close()
            thirdPartyLogin(activity, type)
        }
        AuthorizeFunnel.startOneKeyAuth(REASON)
        // 每次开页都初始化：网络或配置变了，isAvailable 随之更新
        service.init(activity, SDKConfig.configParams.shanyanAppId ?: "") { result ->
            if (result is CallResult.Success<*>) service.accelerate(5, null)
            service.launchAuthPage(listener)
        }
    }

    private fun pageDelegate(thirdParty: Boolean, onThirdParty: (LoginType) -> Unit) = OneKeyLoginUIDelegate().apply {
        onGetButtonText = { it.getString(R.string.lilith_sdk_login_button) }
        onGetPrivacyList = {
            listOf(
                OneKeyLoginPrivacy(it.getString(R.string.lilith_sdk_protocol_user_agreement), SDKConfig.configParams.userAgreementUrl ?: ""),
                OneKeyLoginPrivacy(it.getString(R.string.lilith_sdk_protocol_privacy), SDKConfig.configParams.privacyPolicyUrl ?: "")
            )
        }
        onCreateTitlePanel = { activity, _, _ ->
            TextView(activity).apply { setText(R.string.lilith_sdk_login_title); gravity = Gravity.CENTER; textSize = 16f }
        }
        // Without third-party login, no bottom panel is set on the delegate.
        if (thirdParty) onCreateBottomPanel = { activity, _, ensurePrivacyState ->
            LinearLayout(activity).apply {
                gravity = Gravity.CENTER
                // Kotlin reads 0xFF07C160 as a Long because it exceeds the Int range; toInt keeps
                // the same 32 bits for the color.
                for ((type, name, color) in listOf(
                    Triple(LoginType.TYPE_WECHAT_LOGIN, R.string.lilith_sdk_login_wechat, 0xFF07C160.toInt()),
                    Triple(LoginType.TYPE_WEIBO_LOGIN, R.string.lilith_sdk_login_weibo, 0xFFE6162D.toInt())
                )) addView(TextView(activity).apply {
                    setText(name)
                    textSize = 8f
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    setBackgroundColor(color)
                    isFocusable = true
                    // A tap does nothing unless ensurePrivacyState returns true.
                    setOnClickListener { if (ensurePrivacyState()) onThirdParty(type) }
                })
            }
        }
        onAlertPrivacyState = { activity, _ ->
            Toast.makeText(activity, R.string.lilith_sdk_login_privacy_alert, Toast.LENGTH_SHORT).show()
        }
    }

    /** 按类名创建第三方登录策略并授权，拿到的凭证再去服务器登录 */
    fun thirdPartyLogin(activity: Activity, type: LoginType) {
        AuthorizeFunnel.startAuthorize(REASON, type)
        val listener = BaseLoginStrategy.PreLoginListener { strategy, success, errCode, loginInfo ->
            if (success) {
                AuthorizeFunnel.authorizeResultSuccess(REASON, type)
                // The strategy's credentials, plus its "user_name" extra (or "" when absent), go
                // to the server, and the same type is saved on the user.
                login(type, loginInfo + ("name" to (strategy.extraInfo.getString("user_name") ?: "")), type, null)
            } else {
                AuthorizeFunnel.authorizeResultFailed(REASON, type, throwable = SDKError(errCode, "authorize failed"))
                loginFailed(errCode, "authorize failed")
            }
        }
        try {
            // getValue throws for a type missing from STRATEGIES, and Class.forName throws for an
            // absent strategy class. Both, and any exception thrown by the constructor or by
            // startPreLogin, end in the catch below with code -1.
            val constructor = Class.forName(STRATEGIES.getValue(type)).declaredConstructors.first()
            constructor.isAccessible = true
            // A strategy takes either four parameters, led by the SDK context, or three; only the
            // first declared constructor is tried.
            val args = if (constructor.parameterTypes.size == 4) arrayOf(SDKContext.instance, activity, type, listener)
            else arrayOf(activity, type, listener)
            (constructor.newInstance(*args) as BaseLoginStrategy).startPreLogin(HashMap())
        } catch (e: Exception) {
            AuthorizeFunnel.authorizeResultFailed(REASON, type, throwable = e)
            loginFailed(-1, e.toString())
        }
    }

    private fun login(type: LoginType, credentials: Map<String, String>, userType: LoginType, done: (() -> Unit)?, onFail: ((Int) -> Unit)? = null) {
        request(PATH_LOGIN, credentials + ("login_type" to type.loginType.toString())) { data, errCode, errMsg ->
            done?.invoke()
            if (data == null) {
                // onFail runs before observers hear of the failure.
                onFail?.invoke(errCode)
                loginFailed(errCode, errMsg)
                return@request
            }
            val user = User()
            // app_uid and app_token are required: the get methods throw when they are absent,
            // while the opt fields default to "", false or 0.
            user.appUid = data.getLong("app_uid")
            user.appToken = data.getString("app_token")
            user.loginType = userType
            user.name = data.optString("name")
            user.lastLoginTime = System.currentTimeMillis()
            user.isQrCodeLogin = "qr_code" in credentials
            user.userInfo.isNewReg = data.optBoolean("is_new_reg")
            user.userInfo.bindPhone = data.optString("bind_phone")
            user.userInfo.bindEmail = data.optString("bind_email")
            user.userInfo.lilithId = data.optString("lilith_id")
            user.userInfo.restPoint = data.optInt("rest_points")
            // The user is made current and saved for auto-login before LOGIN is sent, so observers
            // can read it back through UserManager.
            UserManager.getInstance().currentUser = user
            AutoLoginUtil.putAutoLoginUser(AutoLoginUser(user.appUid, user.appToken, userType, user.name, user.lastLoginTime)
                .apply { qrCodeLogin = user.isQrCodeLogin })
            AutoLoginUtil.enableAutoLogin()
            notify(ObserverCmd.LOGIN, true, 0, user)
        }
    }

    private fun bindPhone(user: User, token: String) {
        request(PATH_BIND_PHONE, mapOf("app_uid" to user.appUid.toString(), "app_token" to user.appToken, "token" to token)) { data, errCode, errMsg ->
            oneKeyService.close()
            if (data != null) {
                user.userInfo.bindPhone = data.optString("bind_phone")
                notify(ObserverCmd.BIND_PHONE, true, 0, user.userInfo.bindPhone)
            } else {
                notify(ObserverCmd.BIND_PHONE, false, errCode, errMsg)
            }
        }
    }

    private fun loginFailed(errCode: Int, msg: String?) = notify(ObserverCmd.LOGIN, false, errCode, msg)

    /**
     * Every account result shares this shape: command, success flag, error code (0 on success) and
     * data.
     */
    private fun notify(cmd: Int, success: Boolean, errCode: Int, data: Any?) =
        Observables.getInternal().notifyCmd(cmd, success, errCode, data)

    /** 带上应用和设备字段并签名后在后台发出，结果回到主线程：成功给 data，否则给错误码 */
    private fun request(path: String, params: Map<String, String>, callback: (JSONObject?, Int, String?) -> Unit) {
        val context = SDKConfig.context
        val attrs = hashMapOf(
            "app_id" to SDKConfig.configParams.appId,
            "os_type" to "android",
            "os_version" to android.os.Build.VERSION.RELEASE,
            "device_model" to android.os.Build.MODEL,
            "pack_name" to (context?.packageName ?: "")
        )
        // Caller fields are added after the base fields, so they replace any base field with the
        // same key. Signing comes after, over the merged map.
        attrs.putAll(params)
        LoginSignManager.injectSignatureIfPossible(attrs)
        SDKRuntime.getInstance().threadManager.shortTaskExecutor.execute {
            val response = HttpsEngine.getInstance().postHttpsRequestSync(path, attrs)
            // No response, an HTTP failure or a body that cannot be parsed all leave json null.
            val json = if (response != null && response.isSuccess) JsonResponse.parseData(path, response.responseMsg) else null
            ThreadManager.getUIHandler().post {
                // A success with no data still gets an empty JSONObject, because callers treat
                // non-null data as success. Failures carry the server's code and message, or
                // ERR_NETWORK with a null message.
                if (json != null && json.isSuccess) callback(json.data ?: JSONObject(), 0, null)
                else callback(null, json?.errCode ?: ERR_NETWORK, json?.errMsg)
            }
        }
    }
}
