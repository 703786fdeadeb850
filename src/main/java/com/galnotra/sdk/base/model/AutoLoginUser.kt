/*
 * Saved account for auto-login. Equality and hashing use appUid alone, so two entries with the
 * same appUid count as the same account in sets and maps.
 */
package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.LoginType

/**
 * 本地保存的可自动登录账号；同一 appUid 即同一账号，token、名字和时间可变
 */
class AutoLoginUser(
    val appUid: Long,
    var appToken: String?,
    val loginType: LoginType?,
    var name: String?,
    val lastLoginTime: Long
) {
    /**
     * Not a constructor parameter, so a new instance always starts at false.
     */
    var qrCodeLogin: Boolean = false

    /**
     * Token, name and login time are ignored in the comparison, so an updated copy still equals
     * the stored one.
     */
    override fun equals(other: Any?): Boolean = other is AutoLoginUser && other.appUid == appUid

    override fun hashCode(): Int = appUid.hashCode()
}
