/*
 * Adapts the AppLog analytics SDK to the host's AppLogDelegate interface by forwarding each call
 * to one IAppLogInstance, which is fetched from AppLog.getInstance() on first use. String getters
 * turn a null SDK value into "", so callers always get a non-null String. The typed event methods
 * build a JSONObject with fixed keys, write booleans as "yes"/"no", and send it under a fixed
 * event name with type EVENT_TYPE_NORMAL. The gt_ game methods first copy the caller's extra
 * params into that object. A JSONException while building a payload is logged and that event is
 * not sent.
 */
package jaldalix.common.host

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.bytedance.applog.AppLog
import com.bytedance.applog.IActiveCustomParamsCallback
import com.bytedance.applog.IAppLogInstance
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.ISessionObserver
import com.bytedance.applog.InitConfig
import com.bytedance.applog.Level
import com.bytedance.applog.event.IEventHandler
import com.bytedance.applog.game.WhalerGameHelper
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.IAppLogWhalerGameHelper
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import kotlin.Lazy
import org.json.JSONException
import org.json.JSONObject

/**
 * The only state is the lazy instance handle; every member reaches the SDK through appLogInstance,
 * and nothing here checks whether init has run.
 */
class AppLogDelegateImplMultiInstance : AppLogDelegate {

    companion object {
        private const val TAG = "AppLogDelegateImplMultiInstance"

        /**
         * 普通事件的type
         */
        const val EVENT_TYPE_NORMAL = 1
    }

    /**
     * 延迟获取AppLog实例
     */
    private val appLogInstanceLazy: Lazy<IAppLogInstance> = lazy { AppLog.getInstance() }

    /**
     * Each read goes through the lazy delegate, so whichever member runs first triggers
     * AppLog.getInstance(), not necessarily init. Kotlin's default lazy is synchronized, so
     * concurrent first reads still resolve it once.
     */
    private val appLogInstance: IAppLogInstance
        get() = appLogInstanceLazy.value

    override fun init(context: Context, config: InitConfig, resumeActivity: Activity) {
        ALogger.i(TAG, "init call")
        // Forwards on every call; this class keeps no flag against a repeated init.
        appLogInstance.init(context, config, resumeActivity)
    }

    /**
     * appLog中获取InitConfig的方法
     */
    override fun getInitConfig(): InitConfig {
        return appLogInstance.initConfig
    }

    override fun setActiveCustomParams(callback: IActiveCustomParamsCallback) {
        appLogInstance.setActiveCustomParams(callback)
    }

    override fun getDid(): String {
        // The elvis turns a null from the SDK into "", so callers cannot tell "null" from "empty".
        // getIid, getSsid, getAppId, getUdid, getClientUdid, getUserUniqueID, getOpenUdid and
        // getUserID use the same pattern.
        return appLogInstance.did ?: ""
    }

    override fun getIid(): String {
        return appLogInstance.iid ?: ""
    }

    override fun getSsid(): String {
        return appLogInstance.ssid ?: ""
    }

    override fun getAppId(): String {
        return appLogInstance.appId ?: ""
    }

    override fun getUdid(): String {
        return appLogInstance.udid ?: ""
    }

    override fun getClientUdid(): String {
        return appLogInstance.clientUdid ?: ""
    }

    override fun setUserUniqueID(id: String) {
        appLogInstance.setUserUniqueID(id)
    }

    override fun getUserUniqueID(): String {
        return appLogInstance.userUniqueID ?: ""
    }

    override fun getOpenUdid(): String {
        return appLogInstance.openUdid ?: ""
    }

    /**
     * Takes a Long, while getUserID returns whatever string the SDK reports, or "" on null.
     */
    override fun setUserID(id: Long) {
        appLogInstance.setUserID(id)
    }

    override fun getUserID(): String {
        return appLogInstance.userID ?: ""
    }

    override fun setExternalAbVersion(version: String) {
        appLogInstance.setExternalAbVersion(version)
    }

    override fun setEncryptAndCompress(encryptAndCompress: Boolean) {
        appLogInstance.setEncryptAndCompress(encryptAndCompress)
    }

    /**
     * Returns the SDK flag unchanged, with no caching here.
     */
    override fun getEncryptAndCompress(): Boolean {
        return appLogInstance.encryptAndCompress
    }

    override fun setHeaderInfo(custom: Map<String, Any>) {
        // The map type is non-null, so in practice this only skips an empty map; the SDK is then
        // not called at all.
        if (!custom.isNullOrEmpty()) {
            // Passes a new HashMap holding the same entries, so later changes to the caller's map
            // are not seen through this argument.
            appLogInstance.setHeaderInfo(HashMap(custom))
        }
    }

    override fun addNetCommonParams(
        context: Context,
        url: String,
        isApi: Boolean,
        level: Level,
    ): String {
        // A null result becomes "", so a caller gets an empty URL instead of null.
        return appLogInstance.addNetCommonParams(context, url, isApi, level)
            ?: ""
    }

    override fun putCommonParams(
        context: Context,
        params: Map<String, String>,
        isApi: Boolean,
        level: Level,
    ) {
        // Unlike setHeaderInfo, an empty params map is still forwarded.
        appLogInstance.putCommonParams(context, params, isApi, level)
    }

    /**
     * 无参数埋点点位
     * @param event 事件名
     */
    override fun onEventV3(event: String) {
        appLogInstance.onEventV3(event)
    }

    /**
     * 事件埋点
     * @param event 埋点名称
     * @param params 事件参数，以JSONObject方式发送
     */
    override fun onEventV3(event: String, params: JSONObject) {
        appLogInstance.onEventV3(event, params)
    }

    /**
     * This overload takes an explicit event type; every typed helper below calls it with
     * EVENT_TYPE_NORMAL.
     */
    override fun onEventV3(event: String, jsonObject: JSONObject, eventType: Int) {
        appLogInstance.onEventV3(event, jsonObject, eventType)
    }

    override fun flush() {
        appLogInstance.flush()
    }

    override fun setUserAgent(ua: String) {
        appLogInstance.setUserAgent(ua)
    }

    override fun addDataObserver(dataObserver: IDataObserver) {
        appLogInstance.addDataObserver(dataObserver)
    }

    override fun addSessionHook(hook: ISessionObserver) {
        appLogInstance.addSessionHook(hook)
    }

    override fun setEventHandler(handler: IEventHandler) {
        appLogInstance.setEventHandler(handler)
    }

    override fun onEventRegister(method: String, isSuccess: Boolean) {
        // Builds {"method": method, "is_success": "yes"|"no"} and sends it as "register". For
        // example, method "phone" with false gives {"method":"phone","is_success":"no"}.
        try {
            val jsonObject = JSONObject()
            jsonObject.put("method", method)
            jsonObject.put("is_success", toYesNo(isSuccess))
            appLogInstance.onEventV3("register", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            // On a JSONException nothing is sent, and the failure shows only in the log.
            ALogger.e(TAG, "onEventRegister JSON handle failed", e)
        }
    }

    override fun onEventLogin(method: String, isSuccess: Boolean) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("method", method)
            jsonObject.put("is_success", toYesNo(isSuccess))
            // Same payload shape as onEventRegister, but sent as "log_in".
            appLogInstance.onEventV3("log_in", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventLogin JSON handle failed", e)
        }
    }

    override fun onEventAccessAccount(accountType: String, isSuccess: Boolean) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("account_type", accountType)
            jsonObject.put("is_success", toYesNo(isSuccess))
            // The key is "account_type" here, not "method".
            appLogInstance.onEventV3("access_account", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventAccessAccount JSON handle failed", e)
        }
    }

    override fun onEventCreateGameRole(gameRoleId: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("gamerole_id", gameRoleId)
            // Sends a single "gamerole_id" field, with no success flag.
            appLogInstance.onEventV3("create_gamerole", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventCreateGameRole JSON handle failed", e)
        }
    }

    override fun onEventViewContent(
        contentType: String,
        contentName: String,
        contentId: String,
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("content_type", contentType)
            jsonObject.put("content_name", contentName)
            // The three content fields go in unchanged; empty strings are sent as empty values,
            // not skipped.
            jsonObject.put("content_id", contentId)
            appLogInstance.onEventV3("view_content", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventViewContent JSON handle failed", e)
        }
    }

    override fun onEventAddToFavorite(
        contentType: String,
        contentName: String,
        contentId: String,
        contentNumber: Int,
        isSuccess: Boolean,
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("content_type", contentType)
            jsonObject.put("content_name", contentName)
            jsonObject.put("content_id", contentId)
            // "content_num" is put as a JSON number, not a string. The event name is spelled
            // "add_to_favourite".
            jsonObject.put("content_num", contentNumber)
            jsonObject.put("is_success", toYesNo(isSuccess))
            appLogInstance.onEventV3("add_to_favourite", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventAddToFavorite JSON handle failed", e)
        }
    }

    override fun onEventAddCart(
        contentType: String,
        contentName: String,
        contentId: String,
        contentNumber: Int,
        isSuccess: Boolean,
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("content_type", contentType)
            jsonObject.put("content_name", contentName)
            jsonObject.put("content_id", contentId)
            jsonObject.put("content_num", contentNumber)
            jsonObject.put("is_success", toYesNo(isSuccess))
            // Same five fields as onEventAddToFavorite; only the event name "add_cart" differs.
            appLogInstance.onEventV3("add_cart", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventAddCart JSON handle failed", e)
        }
    }

    override fun onEventQuest(
        questId: String,
        questType: String,
        questName: String,
        questNo: Int,
        isSuccess: Boolean,
        description: String,
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("quest_id", questId)
            jsonObject.put("quest_type", questType)
            jsonObject.put("quest_name", questName)
            // "quest_no" is numeric, while "description" is passed through as given.
            jsonObject.put("quest_no", questNo)
            jsonObject.put("is_success", toYesNo(isSuccess))
            jsonObject.put("description", description)
            appLogInstance.onEventV3("quest", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventQuest JSON handle failed", e)
        }
    }

    override fun onEventUpdateLevel(level: Int) {
        try {
            val jsonObject = JSONObject()
            // The only field is the numeric "level"; there is no success flag.
            jsonObject.put("level", level)
            appLogInstance.onEventV3("update_level", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventUpdateLevel JSON handle failed", e)
        }
    }

    override fun onEventAccessPaymentChannel(paymentChannel: String, isSuccess: Boolean) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("payment_channel", paymentChannel)
            jsonObject.put("is_success", toYesNo(isSuccess))
            // Same yes/no pattern as register and login, keyed by "payment_channel".
            appLogInstance.onEventV3("access_payment_channel", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventAccessPaymentChannel JSON handle failed", e)
        }
    }

    override fun onEventPurchase(
        contentType: String,
        contentName: String,
        contentId: String,
        contentNumber: Int,
        paymentChannel: String,
        currency: String,
        isSuccess: Boolean,
        currencyAmount: Int,
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("content_type", contentType)
            jsonObject.put("content_name", contentName)
            jsonObject.put("content_id", contentId)
            jsonObject.put("content_num", contentNumber)
            jsonObject.put("payment_channel", paymentChannel)
            jsonObject.put("currency", currency)
            jsonObject.put("is_success", toYesNo(isSuccess))
            // Both "content_num" and "currency_amount" are Ints written as JSON numbers. For
            // example, 2 items at 600 become "content_num":2 and "currency_amount":600.
            jsonObject.put("currency_amount", currencyAmount)
            appLogInstance.onEventV3("purchase", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventPurchase JSON handle failed", e)
        }
    }

    override fun onEventCheckOut(
        contentType: String,
        contentName: String,
        contentId: String,
        contentNumber: Int,
        isVirtualCurrency: Boolean,
        virtualCurrency: String,
        currency: String,
        isSuccess: Boolean,
        currencyAmount: Int,
    ) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("content_type", contentType)
            jsonObject.put("content_name", contentName)
            jsonObject.put("content_id", contentId)
            jsonObject.put("content_num", contentNumber)
            // Two booleans become strings here: "is_virtual_currency" and "is_success" are each
            // "yes" or "no".
            jsonObject.put("is_virtual_currency", toYesNo(isVirtualCurrency))
            jsonObject.put("virtual_currency", virtualCurrency)
            jsonObject.put("currency", currency)
            jsonObject.put("is_success", toYesNo(isSuccess))
            jsonObject.put("currency_amount", currencyAmount)
            appLogInstance.onEventV3("check_out", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "onEventCheckOut JSON handle failed", e)
        }
    }

    /**
     * Copies caller-supplied extras into jsonObject. A null or empty map adds nothing. Entries
     * with an empty key are skipped, and each value goes through JSONObject.put(String, Object),
     * which can throw JSONException for values such as non-finite numbers.
     */
    private fun putOtherParams(otherParams: HashMap<String, Any>?, jsonObject: JSONObject) {
        if (!otherParams.isNullOrEmpty()) {
            otherParams.entries.forEach {
                // TextUtils.isEmpty is true for both null and "", so neither kind of key reaches
                // the JSON.
                if (!TextUtils.isEmpty(it.key)) {
                    jsonObject.put(it.key, it.value)
                }
            }
        }
    }

    /**
     * Extras are written before the fixed keys, and JSONObject.put replaces an existing key. So
     * otherParams {"lev":99} with lev = 5 sends "lev":5, and the fixed fields always win.
     */
    override fun levelUp(
        lev: Int,
        getExp: Int,
        method: String,
        aflev: Int,
        otherParams: HashMap<String, Any>?,
    ) {
        // The object is created outside the try, but it is only used inside it, so a failed build
        // is simply discarded.
        val jsonObject = JSONObject()

        try {
            putOtherParams(otherParams, jsonObject)

            jsonObject.put("get_exp", getExp)
            jsonObject.put("method", method)
            jsonObject.put("aflev", aflev)
            jsonObject.put("lev", lev)

            appLogInstance.onEventV3("gt_levelup", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "levelUp JSON handle failed", e)
        }
    }

    override fun startPlay(ectypeName: String, otherParams: HashMap<String, Any>?) {
        val jsonObject = JSONObject()

        try {
            putOtherParams(otherParams, jsonObject)

            // Put after the extras, so an "ectype_name" in otherParams is overwritten by the
            // ectypeName argument.
            jsonObject.put("ectype_name", ectypeName)

            appLogInstance.onEventV3("gt_start_play", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "startPlay JSON handle failed", e)
        }
    }

    override fun endPlay(
        ectypeName: String,
        result: String,
        duration: Int,
        otherParams: HashMap<String, Any>?,
    ) {
        val jsonObject = JSONObject()

        try {
            // Maps the interface's result constants to the SDK's Result values. Any string that
            // matches none of them, such as "draw" or "", falls through to SUCCESS.
            val gameResult = when (result) {
                IAppLogWhalerGameHelper.UNCOMPLETED -> WhalerGameHelper.Result.UNCOMPLETED
                IAppLogWhalerGameHelper.SUCCESS -> WhalerGameHelper.Result.SUCCESS
                IAppLogWhalerGameHelper.FAIL -> WhalerGameHelper.Result.FAIL
                else -> WhalerGameHelper.Result.SUCCESS
            }

            // Runs after the result mapping; the mapping cannot throw JSONException, so its order
            // here does not change which events are dropped.
            putOtherParams(otherParams, jsonObject)

            jsonObject.put("ectype_name", ectypeName)
            // Writes the Result's gameResult property, not the caller's raw string.
            jsonObject.put("result", gameResult.gameResult)
            // "duration" is put as a number, with no unit conversion here.
            jsonObject.put("duration", duration)

            appLogInstance.onEventV3("gt_end_play", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "endPlay JSON handle failed", e)
        }
    }

    override fun getCoins(
        coinType: String,
        method: String,
        coinNum: Int,
        otherParams: HashMap<String, Any>?,
    ) {
        val jsonObject = JSONObject()

        try {
            // getCoins and costCoins send identical payloads: extras first, then "coin_type",
            // "method" and "coin_num". Only the event name differs: "gt_get_coins" here,
            // "gt_cost_coins" below.
            putOtherParams(otherParams, jsonObject)

            jsonObject.put("coin_type", coinType)
            jsonObject.put("method", method)
            jsonObject.put("coin_num", coinNum)

            appLogInstance.onEventV3("gt_get_coins", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "getCoins JSON handle failed", e)
        }
    }

    override fun costCoins(
        coinType: String,
        method: String,
        coinNum: Int,
        otherParams: HashMap<String, Any>?,
    ) {
        val jsonObject = JSONObject()

        try {
            putOtherParams(otherParams, jsonObject)

            jsonObject.put("coin_type", coinType)
            jsonObject.put("method", method)
            jsonObject.put("coin_num", coinNum)

            // Same overwrite order as getCoins, so fixed coin fields replace same-named extras.
            appLogInstance.onEventV3("gt_cost_coins", jsonObject, EVENT_TYPE_NORMAL)
        } catch (e: JSONException) {
            ALogger.e(TAG, "costCoins JSON handle failed", e)
        }
    }

    /**
     * Gives every boolean field its string form: true becomes "yes" and false becomes "no".
     */
    private fun toYesNo(isValid: Boolean) = if (isValid) "yes" else "no"
}
