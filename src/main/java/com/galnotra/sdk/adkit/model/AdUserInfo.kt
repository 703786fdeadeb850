/*
 * Carries a user's app uid and last login time to the ad reporters at register or login.
 */
package com.galnotra.sdk.adkit.model

class AdUserInfo(val appUid: Long, val lastLoginTime: Long)
