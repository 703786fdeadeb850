/*
 * Keeps, for each app ID, an ordered list of at most ten accounts that can sign in again, plus two
 * on/off switches, all persisted through SPUtil. The whole map is parsed from JSON once when the
 * object is first used. After every change it is written back as JSON, so the in-memory map is the
 * working copy. getAutoLoginUsers picks the set for the current SDKConfig app ID, and the put,
 * delete and refresh methods change that set in place before saving. reversedAutoLoginUsers adds
 * the signed-in user from UserManager and returns newest first, which lastAutoLoginUser reads. An
 * older single-account record is handled by the "Old" methods: an ID in a separate
 * SharedPreferences file that points into the account database.
 */
package com.galnotra.sdk.base.autologin

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.database.AccountSQLiteHelper
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil

object AutoLoginUtil {
    private const val TAG = "AutoLoginUtil"

    /**
     * 自动登录开关，默认开（true）
     * key: auto_login_enable
     */
    private const val SP_AUTO_LOGIN_ENABLE = "auto_login_enable"

    /**
     * 多账号列表功能开关，默认开（true）
     * key: login_account_list_enable
     */
    private const val SP_LOGIN_ACCOUNT_LIST_ENABLE = "login_account_list_enable"

    /**
     * HashMap<AppId, 多账号本地数据集合>：根据appId区分
     * key: auto_login_users
     */
    private const val SP_AUTO_LOGIN_USERS = "auto_login_users"
    /**
     * Maps each app ID to its accounts in insertion order, oldest first; init fills it, and every
     * change saves it whole.
     */
    private val autoLoginUsersByAppId = HashMap<String, LinkedHashSet<AutoLoginUser>>()
    /**
     * Holds the set last chosen by getAutoLoginUsers or getAutoLoginUser; it starts empty. When
     * the current app ID has no entry, it is returned as it stands.
     */
    private var autoLoginUsers =  LinkedHashSet<AutoLoginUser>()

    /**
     * Runs once when the object is first touched; any parse failure, including a null result
     * hitting the !!, leaves the map empty instead of failing.
     */
    init {
        // 加载缓存
        try {
            val spStr = SPUtil.getString(SP_AUTO_LOGIN_USERS, "")
            if (!spStr.isNullOrEmpty()) {
                val gson = Gson()
                val usersType = object : TypeToken<HashMap<String, LinkedHashSet<AutoLoginUser>>>() {}.type
                val userMap = gson.fromJson<HashMap<String, LinkedHashSet<AutoLoginUser>>>(spStr, usersType)!!
                autoLoginUsersByAppId.putAll(userMap)
            }
        } catch (e: java.lang.Exception) {
            Log.d(TAG, "init: exception $e")
        }
    }

    private val appId: String
        get() = SDKConfig.configParams.appId

    private val lastAccountSp: SharedPreferences?
        get() = SDKConfig.context?.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE)

    /** ---------------------总开关方法----------------------- */
    /**
     * 禁用自动登录
     */
    fun disableAutoLogin() {
        SPUtil.put(SP_AUTO_LOGIN_ENABLE, false)
    }

    /**
     * 生效自动登录
     */
    fun enableAutoLogin() {
        SPUtil.put(SP_AUTO_LOGIN_ENABLE, true)
    }

    /**
     * 获取自动登录开关
     */
    fun autoLoginEnabled(): Boolean {
        // Defaults to true, so auto login stays on until disableAutoLogin stores false.
        return SPUtil.getBoolean(SP_AUTO_LOGIN_ENABLE, true)
    }

    /**
     * 禁用多账号列表
     */
    fun disableLoginAccountList() {
        SPUtil.put(SP_LOGIN_ACCOUNT_LIST_ENABLE, false)
    }

    /**
     * 开启多账号列表
     */
    fun enableLoginAccountList() {
        SPUtil.put(SP_LOGIN_ACCOUNT_LIST_ENABLE, true)
    }

    /**
     * 获取多账号列表开关
     */
    fun loginAccountListEnabled(): Boolean {
        // Defaults to true, like the auto-login switch.
        return SPUtil.getBoolean(SP_LOGIN_ACCOUNT_LIST_ENABLE, true)
    }

    /**
     * 禁用自动登录账号
     */
    fun disableAutoLoginByUser(user: User?) {
        // Turns off the global switch only when the given user has the same app UID as the
        // signed-in user; otherwise nothing changes.
        if (UserManager.getInstance().currentUser != null) {
            val currentUser = UserManager.getInstance().currentUser
            if (currentUser?.getAppUid() == user?.getAppUid()) {
                disableAutoLogin()
            }
        }
    }

    /**
     * 获取自动登录账号【历史兼容字段】
     */
    fun getOldAutoLoginUser(): User? {
        try {
            val sp = SDKConfig.context?.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE)

            // contains is checked first, so getLong's default of 0 is never used as an ID; the
            // stored UID is then looked up in the account database.
            if (sp != null && sp.contains("last_login_ID")) {
                val appUid = sp.getLong("last_login_ID", 0)
                return AccountSQLiteHelper.getInstance(SDKConfig.context).queryAccountByAppUID(appUid)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 删除自动登录账号【历史兼容字段】
     */
    fun deleteOldAutoLoginUser(appUid: Long) {
        try {
            val sp = SDKConfig.context?.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE)
            // Removes the key and deletes the database row for the passed appUid, not for the
            // stored ID; nothing happens when the key is absent.
            if (sp != null && sp.contains("last_login_ID")) {
                sp.edit().remove("last_login_ID").apply()
                AccountSQLiteHelper.getInstance(SDKConfig.context).deleteAccountByAppUID(appUid)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /** ---------------------多账号数据方法----------------------- */
    val lastAutoLoginUser: AutoLoginUser?
        /**
         * 获取最后一个可自动登录的账号
         */
        get() = reversedAutoLoginUsers.firstOrNull()

    /**
     * 获取新增当前登录的用户到多账号数据里
     */
    fun putAutoLoginUser(user: AutoLoginUser?) {
        if (user == null) {
            return
        }
        try {
            // The returned set is normally the same object held in the map, so the removal and
            // addition below change it directly.
            val usersList = getAutoLoginUsers()
            //先删除它，最后在添加进去，这样可以保证用户登录时间顺序是按照用户最后登录顺序
            usersList.remove(user)

            // 不能超过缓存10条
            if (usersList.size == 10) {
                // On a LinkedHashSet, first() is the oldest entry. With A..J stored, putting K
                // drops A and leaves B..K. Re-putting a stored user never evicts, because the
                // removal above leaves at most nine.
                usersList.remove(usersList.first())
            }
            usersList.add(user)
            // Storing it again covers the case where the map had no entry for this app ID and the
            // fallback set was used.
            autoLoginUsersByAppId.put(SDKConfig.configParams.appId, usersList)

            // 同步到缓存
            val gson = Gson()

            // The map for every app ID is serialised, so the lists of other app IDs are rewritten
            // unchanged.
            SPUtil.put(SP_AUTO_LOGIN_USERS, gson.toJson(autoLoginUsersByAppId))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 删除本地某个用户的多账号数据
     *
     * @param autoLoginUser 要删除的用户
     */
    fun deleteAutoLoginUser(autoLoginUser: AutoLoginUser?) {
        if (autoLoginUser == null) {
            return
        }
        try {
            // The removal matches by AutoLoginUser's equals and hashCode, so an equal but separate
            // object is removed too.
            val autoLoginUsers = getAutoLoginUsers()
            autoLoginUsers.remove(autoLoginUser)
            autoLoginUsersByAppId.put(SDKConfig.configParams.appId, autoLoginUsers)

            // 同步到缓存
            val gson = Gson()
            SPUtil.put(SP_AUTO_LOGIN_USERS, gson.toJson(autoLoginUsersByAppId))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 删除本地的某一种类型的多账号数据
     *
     * @param loginType 要删除的登录类型
     */
    fun deleteAutoLoginUserByLoginType(loginType: LoginType) {
        try {
            val autoLoginUsers = getAutoLoginUsers()
            
            // Builds a new set that keeps the original order minus the given login type and stores
            // it under the app ID; when every entry matches, an empty set is stored.
            autoLoginUsersByAppId[SDKConfig.configParams.appId] =
                autoLoginUsers
                    .filter { it.loginType != loginType }
                    .toCollection(LinkedHashSet())

            // 同步到缓存
            val gson = Gson()
            SPUtil.put(SP_AUTO_LOGIN_USERS, gson.toJson(autoLoginUsersByAppId))
        } catch (e: Exception) {
            LLog.w(TAG, "deleteAutoLoginUserByLoginType: exception", e)
        }
    }

    /**
     * 获取当前缓存里的多账号记录集合
     */
    private fun getAutoLoginUsers(): LinkedHashSet<AutoLoginUser> {
        try {
            if (autoLoginUsersByAppId[SDKConfig.configParams.appId] != null) {
                autoLoginUsers = autoLoginUsersByAppId[SDKConfig.configParams.appId]!!
            }
            return autoLoginUsers
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Reached only when reading the config throws; the caller then changes a set that is not
        // held in the map.
        return LinkedHashSet()
    }

    /**
     * 获取特定的用户多账号信息
     */
    fun getAutoLoginUser(appUid: Long?): AutoLoginUser? {
        if (appUid == null) {
            return null
        }
        try {
            if (autoLoginUsersByAppId[SDKConfig.configParams.appId] != null) {
                autoLoginUsers = autoLoginUsersByAppId[SDKConfig.configParams.appId]!!
            }
            // Scans at most ten entries and returns the first whose appUid equals the argument, or
            // null if none does.
            for (user in autoLoginUsers) {
                if (user.appUid == appUid) {
                    return user
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取倒叙的多账号列表
     */
    val reversedAutoLoginUsers: List<AutoLoginUser>
        get() {
            try {
                val usersList = getAutoLoginUsers()
                // Entries with a null loginType are dropped; TYPE_AUTO_LOGIN entries are kept and
                // only logged.
                val tmpList = usersList.filter {
                    if (it.loginType == LoginType.TYPE_AUTO_LOGIN) {
                        LLog.d(TAG, "found user with auto login type: ${it.appUid}")
                    }
                    it.loginType != null
                }.toMutableList()

                //将当前登录的用户，添加到列表的尾部
                val currentUser = UserManager.getInstance().currentUser
                if (currentUser != null) {
                    // The signed-in user is converted so it can be compared with stored entries.
                    // It is appended only when no equal entry exists, which puts it first after
                    // reversal.
                    val autoLoginUser = AutoLoginUser(
                        currentUser.appUid,
                        currentUser.appToken,
                        currentUser.loginType,
                        currentUser.name,
                        currentUser.lastLoginTime
                    )
                    autoLoginUser.qrCodeLogin = currentUser.isQrCodeLogin
                    if (!tmpList.contains(autoLoginUser)) {
                        tmpList.add(autoLoginUser)
                    }
                }
                // asReversed gives a newest-first view, e.g. stored [A, B] plus a new signed-in C
                // gives [C, B, A].
                return tmpList.asReversed()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return ArrayList()
        }

    /**
     * 刷新特定的用户token
     */
    fun refreshAutoLoginUserToken(appUid: Long?, token: String?) {
        if (appUid == null || token == null) {
            return
        }
        try {
            val autoLoginUser = getAutoLoginUser(appUid)
            if (autoLoginUser != null) {
                // The object changed here is the one inside the stored set. Re-putting it moves it
                // to the newest position and saves the map.
                autoLoginUser.appToken = token
                putAutoLoginUser(autoLoginUser)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 刷新用户名称
     */
    fun refreshAutoLoginUserName(appUid: Long?, name: String?) {
        // A null or blank name is ignored, so a stored name is never replaced with an empty one.
        if (appUid == null || name.isNullOrBlank()) {
            return
        }

        // put的是个set, 更新字段需要重新put一下
        val autoLoginUser = getAutoLoginUser(appUid)
        // As with the token refresh, this also moves the account to the newest position and saves
        // the map.
        if (autoLoginUser != null) {
            autoLoginUser.name = name
            putAutoLoginUser(autoLoginUser)
        }
    }

    /**
     * 自动登录的结果回调
     */
    interface onAutoLoginResultListener {
        fun onSuccess(autoLoginUser: AutoLoginUser)
        fun shouldLogin()
        fun onFail()
    }
}
