/*
 * Kotlin-facing AppLog contract for the game and host. It covers device, install and user
 * identifiers, common request parameters, generic events, and the predefined account, commerce and
 * play events. GBCommonSDK.onCreate registers an AppLogService instance for it, alongside the Java
 * AppLogDelegate, which has a similar shape. Every parameter is a non-null Kotlin type except the
 * otherParams maps. A Java caller passing null elsewhere therefore fails the null check of any
 * Kotlin implementation.
 */
package com.bytedance.ttgame.tob.common.host.base.api.applog

import com.bytedance.ttgame.tob.framework.service.annotation.IService
import org.json.JSONObject

/**
 * AppLog for the game's and the host's code.
 */
interface IAppLogService : IService {
    fun getDid(): String
    fun getIid(): String
    fun getSsid(): String
    fun getAid(): String
    fun getAppId(): String
    fun getUdid(): String
    fun getClientUdid(): String
    fun setUserUniqueID(id: String)
    fun getUserUniqueID(): String
    fun getOpenUdid(): String
    fun setUserID(id: Long)
    fun getUserID(): String
    fun setExternalAbVersion(version: String)
    fun setEncryptAndCompress(encryptAndCompress: Boolean)
    fun getEncryptAndCompress(): Boolean
    /**
     * Takes a HashMap, whereas AppLogDelegate.setHeaderInfo accepts any Map.
     */
    fun setHeaderInfo(map: HashMap<String, Any>)
    /**
     * Returns the URL with the common parameters added. Unlike AppLogDelegate.addNetCommonParams,
     * it takes no Context or Level.
     */
    fun addCommonParams(url: String, isApi: Boolean): String
    /**
     * Writes into the caller's map rather than returning one, so params must be mutable.
     */
    fun putCommonParams(params: MutableMap<String, String>, isApi: Boolean)
    fun onEventV3(name: String, params: JSONObject)
    /**
     * The eventType overload matches AppLogDelegate's three-argument onEventV3.
     */
    fun onEventV3(event: String, jsonObject: JSONObject, eventType: Int)
    fun flush()
    fun setUserAgent(ua: String)
    /**
     * Returns an array of URI strings rather than a list.
     */
    fun getSendUris(): Array<String>
    fun onEventRegister(method: String, isSuccess: Boolean)
    fun onEventLogin(method: String, isSuccess: Boolean)
    fun onEventAccessAccount(accountType: String, isSuccess: Boolean)
    fun onEventCreateGameRole(gameRoleId: String)
    fun onEventViewContent(contentType: String, contentName: String, contentId: String)
    fun onEventAddToFavorite(contentType: String, contentName: String, contentId: String, contentNumber: Int, isSuccess: Boolean)
    fun onEventAddCart(contentType: String, contentName: String, contentId: String, contentNumber: Int, isSuccess: Boolean)
    fun onEventQuest(questId: String, questType: String, questName: String, questNo: Int, isSuccess: Boolean, description: String)
    fun onEventUpdateLevel(level: Int)
    fun onEventAccessPaymentChannel(paymentChannel: String, isSuccess: Boolean)
    fun onEventPurchase(contentType: String, contentName: String, contentId: String, contentNumber: Int, paymentChannel: String, currency: String, isSuccess: Boolean, currencyAmount: Int)
    fun onEventCheckOut(contentType: String, contentName: String, contentId: String, contentNumber: Int, isVirtualCurrency: Boolean, virtualCurrency: String, currency: String, isSuccess: Boolean, currencyAmount: Int)
    /**
     * lev and aflev are both Int levels passed through with getExp and the method name.
     */
    fun levelUp(lev: Int, getExp: Int, method: String, aflev: Int, otherParams: HashMap<String, Any>?)
    fun startPlay(ectypeName: String, otherParams: HashMap<String, Any>?)
    fun endPlay(ectypeName: String, result: String, duration: Int, otherParams: HashMap<String, Any>?)
    fun getCoins(coinType: String, method: String, coinNum: Int, otherParams: HashMap<String, Any>?)
    fun costCoins(coinType: String, method: String, coinNum: Int, otherParams: HashMap<String, Any>?)
}
