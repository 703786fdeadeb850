package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Context
import android.util.TypedValue
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginShellSizeMetrics

/**
 * These defaults, in dp, apply when the metrics object or its field is null.
 */
internal fun OneKeyLoginShellSizeMetrics?.getDialogWidth() = this?.dialogWidthDp ?: 340

internal fun OneKeyLoginShellSizeMetrics?.getContentPadding() = this?.contentPaddingDp ?: 15

internal fun OneKeyLoginShellSizeMetrics?.getContentPaddingBottom() = this?.contentPaddingDp ?: 20

internal fun OneKeyLoginShellSizeMetrics?.getTitleBarPaddingVertical() =
    this?.titleBarPaddingVerticalDp ?: 12

internal fun OneKeyLoginShellSizeMetrics?.getInputFieldHeight() = this?.inputFieldHeightDp ?: 40

internal fun OneKeyLoginShellSizeMetrics?.getInputTextSize() = this?.inputTextSizeDp ?: 14

internal fun OneKeyLoginShellSizeMetrics?.getNumFieldOffsetY() = this?.numFieldOffsetYDp ?: 20

internal fun OneKeyLoginShellSizeMetrics?.getButtonHeight() = this?.buttonHeightDp ?: 44

internal fun OneKeyLoginShellSizeMetrics?.getButtonTextSize() = this?.buttonTextSizeDp ?: 16

internal fun OneKeyLoginShellSizeMetrics?.getButtonMarginTop() = this?.buttonMarginTopDp ?: 15

internal fun OneKeyLoginShellSizeMetrics?.getPrivacyTextSize() = this?.privacyTextSizeDp ?: 11

internal fun OneKeyLoginShellSizeMetrics?.getPrivacyOffsetY() = this?.privacyOffsetYDp ?: 70

internal fun OneKeyLoginShellSizeMetrics?.getBottomGap() = this?.bottomGapDp ?: 20

internal fun OneKeyLoginShellSizeMetrics?.getThirdPartyIconSize() = this?.thirdPartyIconSizeDp ?: 24

internal fun OneKeyLoginShellSizeMetrics?.getThirdPartyIconMargin() =
    this?.thirdPartyIconMarginDp ?: 6

internal fun OneKeyLoginShellSizeMetrics?.getPrivacyCheckBoxSize() = this?.privacyCheckBoxSizeDp ?: 13

internal fun OneKeyLoginShellSizeMetrics?.getPrivacyCheckBoxGap() = this?.privacyCheckBoxGapDp ?: 5

/**
 * Converts dp to pixels using the display density and truncates the result. For example, at
 * density 2.75, 13 dp is 35.75 px and becomes 35.
 */
internal fun Context.dp2px(value: Int) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    value.toFloat(),
    resources.displayMetrics
).toInt()
