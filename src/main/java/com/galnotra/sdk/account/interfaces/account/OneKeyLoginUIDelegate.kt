package com.galnotra.sdk.account.interfaces.account

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

/**
 * What the login shell puts on the one-key auth page; a null member keeps the page's default.
 */
class OneKeyLoginUIDelegate {
    var onGetShellSizeMetrics: ((Context) -> OneKeyLoginShellSizeMetrics?)? = null
    var onGetBackgroundDrawable: ((Context) -> Drawable?)? = null
    var onGetButtonBackgroundDrawable: ((Context) -> Drawable?)? = null
    var onGetInputBackgroundDrawable: ((Context) -> Drawable?)? = null
    var onGetPrimaryTextColor: ((Context) -> Int?)? = null
    var onGetLinkColor: ((Context) -> Int?)? = null
    var onGetButtonTextColor: ((Context) -> Int?)? = null
    var onGetPrivacyList: ((Context) -> List<OneKeyLoginPrivacy>?)? = null
    var onGetPrivacyTextSuffix: ((Context) -> String?)? = null
    var onGetButtonText: ((Context) -> String?)? = null

    /** (auth page, container, privacy check that alerts and answers false while unticked) -> panel, or null to hide it */
    var onCreateTitlePanel: ((Activity, ViewGroup, () -> Boolean) -> View?)? = null
    var onCreateBottomPanel: ((Activity, ViewGroup, () -> Boolean) -> View?)? = null
    var onClearInput: (() -> Unit)? = null
    var onAlertPrivacyState: ((Activity, CheckBox) -> Unit)? = null
}

class OneKeyLoginPrivacy(val text: String, val url: String)
