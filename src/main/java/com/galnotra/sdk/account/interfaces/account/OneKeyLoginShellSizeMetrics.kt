package com.galnotra.sdk.account.interfaces.account

/** Sizes of the auth page in dp; a null one keeps the page's default. */
class OneKeyLoginShellSizeMetrics(
    var dialogWidthDp: Int? = null,
    var contentPaddingDp: Int? = null,
    var titleBarPaddingVerticalDp: Int? = null,
    var inputFieldHeightDp: Int? = null,
    var inputTextSizeDp: Int? = null,
    var numFieldOffsetYDp: Int? = null,
    var buttonHeightDp: Int? = null,
    var buttonTextSizeDp: Int? = null,
    var buttonMarginTopDp: Int? = null,
    var privacyTextSizeDp: Int? = null,
    var privacyOffsetYDp: Int? = null,
    var bottomGapDp: Int? = null,
    var thirdPartyIconSizeDp: Int? = null,
    var thirdPartyIconMarginDp: Int? = null,
    var privacyCheckBoxSizeDp: Int? = null,
    var privacyCheckBoxGapDp: Int? = null,
)
