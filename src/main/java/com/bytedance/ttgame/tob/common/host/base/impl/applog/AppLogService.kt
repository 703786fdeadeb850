/*
 * Implements the app-log service by handing each call to an AppLogDelegate that it obtains from
 * the host service through ServiceManager. Each method first calls getAppLogDelegate, which looks
 * up the delegate on demand and keeps it once it is found, so the host can supply it after this
 * object is built. When no delegate is available, getters return an empty string, an empty array
 * or true, and setters and event calls do nothing. Only the two onEventV3 overloads catch delegate
 * failures: they rethrow in debug mode and otherwise log a warning.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog

import com.bytedance.applog.Level
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

import org.json.JSONObject

/**
 * Keeps no identifiers of its own; every getter reads the current value from the delegate on each
 * call.
 */
class AppLogService: IAppLogService {
    /**
     * Stays null until the host service returns a delegate. A null result is not stored as final,
     * so a later call tries the lookup again.
     */
    private var appLogDelegate: AppLogDelegate? = null

    // Lazily fetched from the host service and cached once non-null
    private fun getAppLogDelegate(): AppLogDelegate? {
        // Once a non-null delegate is stored it is never replaced, even if the host service later
        // returns a different one.
        if (appLogDelegate == null) {
            appLogDelegate =
                ServiceManager.getService(HostService::class.java).appLogDelegate
        }

        return appLogDelegate;
    }

    override fun getDid(): String {
        // Returns an empty string both when there is no delegate and when the delegate's did is
        // null. Callers cannot tell these two cases apart.
        return getAppLogDelegate()?.did?: ""
    }

    override fun getIid(): String {
        return getAppLogDelegate()?.iid ?: ""
    }

    override fun getSsid(): String {
        return getAppLogDelegate()?.ssid ?: ""
    }

    /**
     * Reads the same appId as getAppId, so the two getters always return the same value.
     */
    override fun getAid(): String {
        return getAppLogDelegate()?.appId ?: ""
    }

    override fun getAppId(): String {
        return getAppLogDelegate()?.appId ?: ""
    }

    override fun getUdid(): String {
        return getAppLogDelegate()?.udid ?: ""
    }

    override fun getClientUdid(): String {
        return getAppLogDelegate()?.clientUdid ?: ""
    }

    override fun setUserUniqueID(id: String) {
        getAppLogDelegate()?.setUserUniqueID(id)
    }

    override fun getUserUniqueID(): String {
        return getAppLogDelegate()?.userUniqueID ?: ""
    }

    override fun getOpenUdid(): String {
        return getAppLogDelegate()?.openUdid ?: ""
    }

    override fun setUserID(id: Long) {
        getAppLogDelegate()?.setUserID(id)
    }

    override fun getUserID(): String {
        return getAppLogDelegate()?.userID ?: ""
    }

    override fun setExternalAbVersion(version: String) {
        getAppLogDelegate()?.setExternalAbVersion(version)
    }

    override fun setEncryptAndCompress(encryptAndCompress: Boolean) {
        getAppLogDelegate()?.setEncryptAndCompress(encryptAndCompress)
    }

    override fun getEncryptAndCompress(): Boolean {
        // Unlike the string getters, the fallback here is true, so callers are told that
        // encryption and compression are on while no delegate exists.
        return getAppLogDelegate()?.encryptAndCompress ?: true
    }

    override fun setHeaderInfo(map: HashMap<String, Any>) {
        getAppLogDelegate()?.setHeaderInfo(map)
    }

    override fun addCommonParams(url: String, isApi: Boolean): String {
        // Without a delegate the url passed in is returned unchanged. The common params are always
        // added at Level.L0.
        return getAppLogDelegate()?.addNetCommonParams(CommonCoreData.getInstance().appContext, url, isApi, Level.L0) ?: url
    }

    /**
     * Writes the common params into the caller's map, where addCommonParams returns a new url
     * instead. Without a delegate the map is left untouched.
     */
    override fun putCommonParams(params: MutableMap<String, String>, isApi: Boolean) {
        getAppLogDelegate()?.putCommonParams(CommonCoreData.getInstance().appContext, params, isApi, Level.L0)
    }

    override fun onEventV3(name: String, params: JSONObject) {
        // The lambda also covers the delegate lookup, so an exception thrown by
        // ServiceManager.getService inside getAppLogDelegate is handled here too.
        kotlin.runCatching {
            getAppLogDelegate()?.onEventV3(name, params)
        }.onFailure {
            // In debug mode the failure is wrapped and rethrown so it reaches the caller, and the
            // warning below is skipped. Otherwise the exception is swallowed and only logged under
            // the tag AppLogService.
            if (ServiceManager.getService(ICoreDataService::class.java).isDebugMode) {
                throw java.lang.RuntimeException("onEventV3 exception: $it", it)
            }
            ALogger.w("AppLogService", "onEventV3 exception: $it", it)
        }
    }

    /**
     * Handles failures the same way as the two-argument overload. The eventType is passed to the
     * delegate unchanged.
     */
    override fun onEventV3(event: String, jsonObject: JSONObject, eventType: Int) {
        kotlin.runCatching {
            getAppLogDelegate()?.onEventV3(event, jsonObject, eventType)
        }.onFailure {
            if (ServiceManager.getService(ICoreDataService::class.java).isDebugMode) {
                throw java.lang.RuntimeException("onEventV3 exception: $it", it)
            }
            ALogger.w("AppLogService", "onEventV3 exception: $it", it)
        }
    }

    /**
     * Does nothing if no delegate is available yet, so events sent earlier were already dropped
     * rather than queued here.
     */
    override fun flush() {
        getAppLogDelegate()?.flush()
    }

    override fun setUserAgent(ua: String) {
        getAppLogDelegate()?.setUserAgent(ua)
    }

    override fun getSendUris(): Array<String> {
        // A null anywhere along delegate, initConfig, uriConfig or sendUris gives a new empty
        // array, never null.
        return getAppLogDelegate()?.initConfig?.uriConfig?.sendUris ?: arrayOf()
    }

    /**
     * This and the other preset event helpers below have no runCatching, so an exception from the
     * delegate reaches the caller even outside debug mode.
     */
    override fun onEventRegister(method: String, isSuccess: Boolean) {
        getAppLogDelegate()?.onEventRegister(method, isSuccess)
    }

    override fun onEventLogin(method: String, isSuccess: Boolean) {
        getAppLogDelegate()?.onEventLogin(method, isSuccess)
    }

    override fun onEventAccessAccount(accountType: String, isSuccess: Boolean) {
        getAppLogDelegate()?.onEventAccessAccount(accountType, isSuccess)
    }

    override fun onEventCreateGameRole(gameRoleId: String) {
        getAppLogDelegate()?.onEventCreateGameRole(gameRoleId)
    }

    override fun onEventViewContent(contentType: String, contentName: String, contentId: String) {
        getAppLogDelegate()?.onEventViewContent(contentType, contentName, contentId)
    }

    override fun onEventAddToFavorite(
        contentType: String, contentName: String, contentId: String,
        contentNumber: Int, isSuccess: Boolean
    ) {
        getAppLogDelegate()?.onEventAddToFavorite(contentType, contentName, contentId,
            contentNumber, isSuccess)
    }

    override fun onEventAddCart(
        contentType: String, contentName: String, contentId: String,
        contentNumber: Int, isSuccess: Boolean
    ) {
        getAppLogDelegate()?.onEventAddCart(contentType, contentName, contentId,
            contentNumber, isSuccess)
    }

    override fun onEventQuest(
        questId: String, questType: String,
        questName: String, questNo: Int, isSuccess: Boolean, description: String
    ) {
        getAppLogDelegate()?.onEventQuest(questId, questType, questName,
            questNo, isSuccess, description)
    }

    override fun onEventUpdateLevel(level: Int) {
        getAppLogDelegate()?.onEventUpdateLevel(level)
    }

    override fun onEventAccessPaymentChannel(paymentChannel: String, isSuccess: Boolean) {
        getAppLogDelegate()?.onEventAccessPaymentChannel(paymentChannel, isSuccess)
    }

    override fun onEventPurchase(
        contentType: String, contentName: String,
        contentId: String, contentNumber: Int, paymentChannel: String, currency: String,
        isSuccess: Boolean, currencyAmount: Int
    ) {
        // Arguments are passed through in the same order without checks; for example, a negative
        // currencyAmount reaches the delegate as given.
        getAppLogDelegate()?.onEventPurchase(contentType, contentName,
            contentId, contentNumber, paymentChannel, currency, isSuccess, currencyAmount)
    }

    override fun onEventCheckOut(
        contentType: String, contentName: String,
        contentId: String, contentNumber: Int, isVirtualCurrency: Boolean,
        virtualCurrency: String, currency: String, isSuccess: Boolean, currencyAmount: Int
    ) {
        getAppLogDelegate()?.onEventCheckOut(contentType,
            contentName, contentId, contentNumber,
            isVirtualCurrency, virtualCurrency,
            currency, isSuccess, currencyAmount)
    }

    /**
     * The nullable otherParams is passed through as is, and null is not replaced with an empty
     * map.
     */
    override fun levelUp(
        lev: Int, getExp: Int, method: String, aflev: Int,
        otherParams: HashMap<String, Any>?
    ) {
        getAppLogDelegate()?.levelUp(lev, getExp, method, aflev, otherParams)
    }

    override fun startPlay(ectypeName: String, otherParams: HashMap<String, Any>?) {
        getAppLogDelegate()?.startPlay(ectypeName, otherParams)
    }

    override fun endPlay(
        ectypeName: String, result: String, duration: Int,
        otherParams: HashMap<String, Any>?
    ) {
        getAppLogDelegate()?.endPlay(ectypeName, result, duration, otherParams)
    }

    override fun getCoins(
        coinType: String, method: String, coinNum: Int,
        otherParams: HashMap<String, Any>?
    ) {
        getAppLogDelegate()?.getCoins(coinType, method, coinNum, otherParams)
    }

    /**
     * Like getCoins, this only forwards the call. Without a delegate, the coin change is not
     * recorded anywhere.
     */
    override fun costCoins(
        coinType: String, method: String, coinNum: Int,
        otherParams: HashMap<String, Any>?
    ) {
        getAppLogDelegate()?.costCoins(coinType, method, coinNum, otherParams)
    }


}
