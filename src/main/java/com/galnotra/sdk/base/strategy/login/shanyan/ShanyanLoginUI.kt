/*
 * Builds and opens the one-key login authorization page through OneKeyLoginManager, and holds the
 * state shared with ShanyanLoginActivityListener. The getters on nullable metrics turn optional
 * OneKeyLoginShellSizeMetrics values into dp sizes with fixed defaults, and dp2px converts them to
 * pixels. show runs configureUI, which takes colours, drawables, texts, privacy links and custom
 * panels from the delegate, builds a ShanYanUIConfig and registers the listeners, and then opens
 * the page. SDK callbacks report results to oneKeyAuthListener, and clearUIConfig undoes the
 * registration when the page is destroyed.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.CLCustomViewSetting
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginShellSizeMetrics
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.base.ui.GamepadInputInstaller
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.plugin_login.login_shanyan.R

import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONObject

/**
 * Each getter returns the metrics field, or a fixed dp default when either the metrics object or
 * the field is null.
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
 * Converts dp to pixels for the current display and truncates toward zero: 15 dp at density 2.75
 * is 41.25 px, which gives 41.
 */
internal fun Context.dp2px(value: Int) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    value.toFloat(),
    resources.displayMetrics
).toInt()

internal object ShanyanLoginUI {
    private const val TAG = "Shanyan"

    // Set and cleared by ShanyanLoginActivityListener. While it is null, ensurePrivacyState
    // returns true and the custom panels add no content.
    var currentActivity: Activity? = null

    var delegate: OneKeyLoginUIDelegate? = null

    // Cleared when the page is destroyed, so SDK callbacks that arrive afterwards reach no one.
    var oneKeyAuthListener: OneKeyAuthListener? = null

    var gamepadInputInstallation: GamepadInputInstaller? = null

    // Written by configureUI and by each layout pass; the layout reads it when the delegate
    // returns no metrics.
    var lastShellMetrics: OneKeyLoginShellSizeMetrics? = null

    // Starts Inactive; the activity listener switches it to Active when the page is created and
    // back to Inactive when it is destroyed.
    val uiStateFlow: MutableStateFlow<OneKeyLoginAuthService.UIState> =
        MutableStateFlow(OneKeyLoginAuthService.UIState.Inactive)

    // Used as the left, top and bottom margins of the privacy checkbox; the end margin is 0.
    const val CHECK_BOX_EDGE_MARGIN_DP = 5

    // Code 1000 reports a successful launch and any other code a failed one. The listener is read
    // once into a local, so the null check and the call see the same value.
    private val shanyanOpenLoginAuthListener = OpenLoginAuthListener { code, result ->
        LLog.i(TAG, "getOpenLoginAuthStatus: $code, $result")
        val listener = oneKeyAuthListener
        listener?.onLaunchAuthPage(code == 1000)
    }

    private val shanyanOneKeyLoginListener = OneKeyLoginListener { code, msg ->
        LLog.i(TAG, "getOneKeyLoginStatus: $code, $msg")
        val listener = oneKeyAuthListener
        // 1000: success, 1011: canceled by the user, anything else: failure
        when (code) {
            1000 -> {
                try {
                    // On success the message is parsed as JSON and its token field is forwarded;
                    // malformed JSON or a missing token is reported as a failure instead.
                    val gwToken = JSONObject(msg).getString("token")
                    listener?.onAuthSuccess(gwToken)
                } catch (e: Exception) {
                    LLog.e(TAG, "getOneKeyLoginStatus: ", e)
                    listener?.onAuthFailed()
                }
            }
            1011 -> {
                listener?.onAuthCanceled()
            }
            else -> {
                listener?.onAuthFailed()
            }
        }
    }

    private fun getShanyanLoginManager(): OneKeyLoginManager = OneKeyLoginManager.getInstance()

    // Each helper prefers the delegate's value and otherwise falls back to the SDK resource
    // resolved through the given themed context.
    private fun backgroundDrawable(context: Context): Drawable {
        return delegate?.onGetBackgroundDrawable?.invoke(context)
            ?: context.resources.getDrawable(R.drawable.lilith_sdk_modal_bg)
    }

    private fun buttonBackgroundDrawable(context: Context): Drawable {
        return delegate?.onGetButtonBackgroundDrawable?.invoke(context)
            ?: context.resources.getDrawable(R.drawable.lilith_sdk_btn_primary)
    }

    private fun primaryTextColor(context: Context): Int {
        return delegate?.onGetPrimaryTextColor?.invoke(context)
            ?: context.resources.getColor(R.color.lilith_sdk_primary_text_color)
    }

    private fun linkColor(context: Context): Int {
        return delegate?.onGetLinkColor?.invoke(context)
            ?: context.resources.getColor(R.color.lilith_sdk_theme_color)
    }

    private fun buttonTextColor(context: Context): Int {
        return delegate?.onGetButtonTextColor?.invoke(context)
            ?: context.resources.getColor(R.color.lilith_sdk_btn_primary_text_color)
    }

    // A metrics value wins. Otherwise the theme dimension is converted from pixels back to dp,
    // because setTextSizeIsdp(true) makes the builder read text sizes as dp.
    private fun privacyTextSizeDp(context: Context, shellSizeMetrics: OneKeyLoginShellSizeMetrics?): Int {
        return shellSizeMetrics?.privacyTextSizeDp
            ?: context.pxToDp(context.resources.getDimensionPixelOffset(R.dimen.lilith_sdk_font_size_body_primary))
    }

    private fun buttonTextSizeDp(context: Context, shellSizeMetrics: OneKeyLoginShellSizeMetrics?): Int {
        return shellSizeMetrics?.buttonTextSizeDp
            ?: context.pxToDp(context.resources.getDimensionPixelOffset(R.dimen.lilith_sdk_font_size_button_primary))
    }

    // configureUI runs before openLoginAuth so the theme and listeners are in place when the page
    // opens. With a null context configuration is skipped and the page opens with the manager's
    // current setup.
    fun show(context: Context?) {
        configureUI(context)
        OneKeyLoginManager.getInstance().openLoginAuth(
            false,
            shanyanOpenLoginAuthListener,
            shanyanOneKeyLoginListener,
        )
    }

    private fun configureUI(context: Context?) {
        if (context == null) return
        // All resources and delegate calls go through this theme wrapper, so themed attributes
        // resolve the same whatever the caller's theme is.
        val wrapper = ContextThemeWrapper(context, R.style.Theme_LilithSDK)
        val resources = wrapper.resources

        val shellSizeMetrics = delegate?.onGetShellSizeMetrics?.invoke(wrapper)
        // A null result is stored as well, so a later layout pass without delegate metrics falls
        // back to the defaults.
        this.lastShellMetrics = shellSizeMetrics

        val dialogWidth = shellSizeMetrics.getDialogWidth()
        val contentPadding = shellSizeMetrics.getContentPadding()

        // In dp: 340 - 2×15 = 310 with the defaults; it becomes the login button width.
        val contentWidth = dialogWidth - 2 * contentPadding
        // The result of dp2px is in pixels. It feeds custom-view margins only,
        // while the Builder offsets such as setPrivacyOffsetX take contentPadding unconverted.
        val contentPaddingPx = wrapper.dp2px(contentPadding)

        val configPrivacyBeans = delegate?.onGetPrivacyList?.invoke(wrapper)
            ?.map { ConfigPrivacyBean(it.text, it.url) } ?: emptyList()
        configPrivacyBeans.lastOrNull()?.setMidStr("")
        val appName = wrapper.applicationInfo.loadLabel(wrapper.packageManager)
        // The privacy sentence ends by naming the app by its label as authorised to read the
        // device's number, followed by any suffix from the delegate.
        val privacyText = "，并授权$appName" + "获取本机号码。" + (delegate?.onGetPrivacyTextSuffix?.invoke(wrapper) ?: "")
        val buttonText = delegate?.onGetButtonText?.invoke(wrapper) ?: ""

        fun createTitlePanel(): View {
            val containerView = View.inflate(wrapper, R.layout.lilith_sdk_shanyan_title_panel, null) as ViewGroup

            fun addCustomizedTitleLayout() {
                // Runs only after the panel is attached. If no page is current it returns early,
                // leaving the panel empty but still visible.
                val activity = currentActivity ?: return
                // ensurePrivacyState is handed to the delegate so its views can gate their actions
                // on the privacy checkbox.
                val childView = delegate?.onCreateTitlePanel?.invoke(activity, containerView, ShanyanLoginUI::ensurePrivacyState)
                if (childView != null) {
                    containerView.addView(childView)
                } else {
                    containerView.setVisibility(View.GONE)
                }
            }

            // A view just inflated with no parent is not attached yet, so the listener path runs;
            // it removes itself so the content is added only once.
            if (ViewCompat.isAttachedToWindow(containerView)) {
                addCustomizedTitleLayout()
            } else {
                containerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {
                        containerView.removeOnAttachStateChangeListener(this)
                        addCustomizedTitleLayout()
                    }
                    override fun onViewDetachedFromWindow(view: View) {}
                })
            }

            return containerView
        }

        val titleSetting = CLCustomViewSetting().apply {
            setView(createTitlePanel())
            setFinish(false)
            setType(true)
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
            addVerticalRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        fun getInputFieldDecorate(): View {
            val containerView = View.inflate(wrapper, R.layout.lilith_sdk_shanyan_input_decoration, null)
            delegate?.onGetInputBackgroundDrawable?.invoke(wrapper)?.let {
                containerView.background = it
            }

            containerView.findViewById<View>(R.id.clearButton).apply {
                isFocusable = true
                // Finishes the page with no exit animation, which leads to onActivityDestroyed
                // clearing the shared state, and then notifies the delegate.
                setOnClickListener {
                    currentActivity?.let {
                        it.finish()
                        it.overridePendingTransition(0, 0)
                    }
                    delegate?.onClearInput?.invoke()
                }
            }

            return containerView
        }

        // num field background layer
        val bgSetting = CLCustomViewSetting().apply {
            setView(getInputFieldDecorate())
            setFinish(false)
            setType(false)
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            setHeight(shellSizeMetrics.getInputFieldHeight())
            setMargins(contentPaddingPx, wrapper.dp2px(shellSizeMetrics.getNumFieldOffsetY()), contentPaddingPx, 0)
            addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
            addVerticalRule(RelativeLayout.ALIGN_PARENT_TOP)
        }

        // ****************** bottom layout **************************
        val bottomPanel = View.inflate(wrapper, R.layout.lilith_sdk_shanyan_bottom_panel, null) as ViewGroup

        // Same pattern as the title panel: the delegate's view is added on attach, and the panel
        // is hidden when the delegate returns none.
        fun addCustomizedBottomLayout() {
            val activity = currentActivity ?: return
            val childView = delegate?.onCreateBottomPanel?.invoke(activity, bottomPanel, ShanyanLoginUI::ensurePrivacyState)
            if (childView != null) {
                bottomPanel.addView(childView)
            } else {
                bottomPanel.setVisibility(View.GONE)
            }
        }

        if (ViewCompat.isAttachedToWindow(bottomPanel)) {
            addCustomizedBottomLayout()
        } else {
            bottomPanel.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    bottomPanel.removeOnAttachStateChangeListener(this)
                    addCustomizedBottomLayout()
                }
                override fun onViewDetachedFromWindow(view: View) {}
            })
        }

        // custom bottom Setting
        val otherSetting = CLCustomViewSetting().apply {
            setView(bottomPanel)
            setFinish(false)
            setType(false)
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            setMargins(contentPaddingPx, wrapper.dp2px(shellSizeMetrics.getBottomGap()), contentPaddingPx, 0)
            addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
        }

        // **************************** end bottom layout **********************

        val uiConfig = ShanYanUIConfig.Builder().apply {
            // 字体大小的单位设置，true为dp，false为px
            setTextSizeIsdp(true)
            // 弹窗样式是否开启,true为传入尺寸生效，false为全屏模式
            setDialogTheme(true, dialogWidth, 300, 0, 0, false)
            setFullScreen(true)
            setAuthBGImgPath(backgroundDrawable(wrapper))
            addCustomView(titleSetting)
            addCustomView(bgSetting)
            addCustomView(otherSetting)

            setNavReturnImgHidden(true)
            setNavText("")

            setSloganHidden(true)
            setLogoWidth(0)
            setLogoHeight(0)
            setNumFieldOffsetY(shellSizeMetrics.getNumFieldOffsetY())
            setNumFieldHeight(shellSizeMetrics.getInputFieldHeight())
            setNumberSize(shellSizeMetrics.getInputTextSize())
            setNumberBold(true)
            setNumberColor(primaryTextColor(wrapper))

            setPrivacyActivityEnabled(false)
            setMorePrivacy(configPrivacyBeans)
            // The privacy line opens with "agree", joins the links with "and", and ends with
            // privacyText.
            setPrivacyText("同意", "和", "", "", privacyText)
            setPrivacyOffsetX(contentPadding)
            setPrivacyOffsetY(shellSizeMetrics.getPrivacyOffsetY())
            // The checkbox starts unchecked, so ensurePrivacyState blocks delegate actions until
            // the user ticks it.
            setPrivacyState(false)
            setPrivacyOffsetGravityLeft(true)
            setAppPrivacyColor(primaryTextColor(wrapper), linkColor(wrapper))
            setPrivacyTextSize(privacyTextSizeDp(wrapper, shellSizeMetrics))
            // The built-in checkbox tip is turned off; prompting is left to
            // delegate.onAlertPrivacyState through ensurePrivacyState.
            setCheckBoxTipDisable(true)
            // checkBox偏移量
            setcheckBoxOffsetXY(0, 0)
            setCheckBoxMargin(
                CHECK_BOX_EDGE_MARGIN_DP,
                CHECK_BOX_EDGE_MARGIN_DP,
                0,
                CHECK_BOX_EDGE_MARGIN_DP,
            )
            val checkBoxSize = shellSizeMetrics.getPrivacyCheckBoxSize()
            setCheckBoxWH(checkBoxSize, checkBoxSize)
            setCheckedImgPath(resources.getDrawable(R.drawable.lilith_sdk_checkbox_checked))
            setUncheckedImgPath(resources.getDrawable(R.drawable.lilith_sdk_checkbox_unchecked))

            setLogBtnOffsetY(127)
            setLogBtnWidth(contentWidth)
            setLogBtnHeight(shellSizeMetrics.getButtonHeight())
            setLogBtnText(buttonText)
            setLogBtnTextBold(true)
            setLogBtnTextColor(buttonTextColor(wrapper))
            setLogBtnTextSize(buttonTextSizeDp(wrapper, shellSizeMetrics))
            setLogBtnImgPath(buttonBackgroundDrawable(wrapper))
            setLoadingView(RelativeLayout(wrapper))
        }.build()

        // A new activity listener is registered on every configuration; it holds no state itself
        // and works only through this object's fields.
        getShanyanLoginManager().apply {
            // 设置授权页样式
            setAuthThemeConfig(uiConfig, uiConfig)
            // 设置隐私协议点击监听
            setPrivacyOnClickListener(ShanyanOnClickPrivacyListener())
            // 监听授权界面点击事件的监听
            setActionListener(ShanyanActionListener())
            // 设置授权页相关监听
            setLoginActivityStatusListener(ShanyanLoginActivityListener())
        }
    }

    fun clearUIConfig() {
        // A default builder resets the page styling, and the listeners are set to null so the
        // manager drops its references to them and to the delegate-built views.
        val uiConfig = ShanYanUIConfig.Builder().build()
        getShanyanLoginManager().apply {
            // 设置授权页样式
            setAuthThemeConfig(uiConfig, uiConfig)
            // 设置隐私协议点击监听
            setPrivacyOnClickListener(null)
            // 监听授权界面点击事件的监听
            setActionListener(null)
            // 设置授权页相关监听
            setLoginActivityStatusListener(null)
        }
    }

    // Returns false and asks the delegate to alert only when a page is current, the manager
    // exposes a checkbox and that checkbox is unchecked; in every other case, including when no
    // page is current, it returns true.
    fun ensurePrivacyState(): Boolean {
        val activity = currentActivity
        val checkBox = getShanyanLoginManager().privacyCheckBox
        if ((activity != null) && (checkBox != null) && !checkBox.isChecked) {
            delegate?.onAlertPrivacyState?.invoke(activity, checkBox)
            return false
        }
        return true
    }

    // Rounds to the nearest dp: 35 px at density 3.0 is 11.67 + 0.5, which gives 12, while 33 px
    // gives 11.5, which gives 11.
    private fun Context.pxToDp(px: Int): Int {
        val scale = this.resources.displayMetrics.density
        return (px / scale + 0.5f).toInt()
    }
}
