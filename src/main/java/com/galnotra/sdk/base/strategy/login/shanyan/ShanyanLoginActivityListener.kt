/*
 * Keeps the one-key login authorization page in step with the shared state in ShanyanLoginUI, and
 * sizes its views to the host's shell metrics. On creation it records the activity, emits Active
 * and replaces the gamepad installation. It then lays out the page and attaches a helper view that
 * re-runs the layout on each configuration change. On destruction it clears shared state only
 * while this activity is still current. adjustLayout resolves the metrics once and five helpers
 * apply them to the window, number field, privacy row, login button and bottom panel, converting
 * every dp value with dp2px.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Activity
import android.content.res.Configuration
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginShellSizeMetrics
import com.galnotra.sdk.base.ui.GamepadInputInstaller
import com.galnotra.sdk.plugin_login.login_shanyan.R

/**
 * 闪验授权页 Activity 生命周期监听器，负责在 Activity 创建/销毁时同步安装/卸载手柄输入安装器。
 */
internal class ShanyanLoginActivityListener : LoginActivityStatusListener {

    override fun onActivityCreated(activity: Activity) {
        // ensurePrivacyState and the custom title and bottom panels built in ShanyanLoginUI read
        // currentActivity, so it is set before anything else.
        ShanyanLoginUI.currentActivity = activity
        // tryEmit on a MutableStateFlow always succeeds, so Active is published without
        // suspending.
        ShanyanLoginUI.uiStateFlow.tryEmit(OneKeyLoginAuthService.UIState.Active)

        ShanyanLoginUI.run {
            // Any installation left over from an earlier page is uninstalled first, so only one is
            // active at a time.
            gamepadInputInstallation?.uninstall()
            gamepadInputInstallation = GamepadInputInstaller.install(activity)
        }

        // The first pass uses the activity's current configuration; the helper view below repeats
        // it with the new configuration, for example after rotation.
        adjustLayout(activity)
        // The helper is added at 0×0, so it only relays configuration callbacks and takes no
        // visible space.
        activity.addContentView(
            ConfigurationHelperView(activity).apply {
                setOnConfigurationChangedListener { newConfig ->
                    adjustLayout(activity, newConfig)
                }
            },
            ViewGroup.LayoutParams(0, 0)
        )
    }

    /**
     * Shared state is cleared before Inactive is emitted, so observers never see Inactive while
     * this activity is still referenced. A page destroyed after a newer one was created leaves the
     * newer page's state alone.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (ShanyanLoginUI.currentActivity !== activity) {
            return
        }
        ShanyanLoginUI.run {
            gamepadInputInstallation?.uninstall()
            gamepadInputInstallation = null
            currentActivity = null
            oneKeyAuthListener = null
            // clearUIConfig unregisters the activity, action and privacy listeners, including this
            // one, so the next show must run configureUI again to reinstall them.
            clearUIConfig()
        }
        ShanyanLoginUI.uiStateFlow.tryEmit(OneKeyLoginAuthService.UIState.Inactive)
    }

    /**
     * newConfig is null on the first pass, so the activity's own configuration is used; the themed
     * context built from it lets the delegate resolve resources for that configuration.
     */
    private fun adjustLayout(activity: Activity, newConfig: Configuration? = null) {
        val configuration = newConfig ?: activity.resources.configuration
        val context = ContextThemeWrapper(
            activity.createConfigurationContext(configuration),
            R.style.Theme_LilithSDK
        )

        // Metrics returned by the delegate refresh the cache. With no delegate, or a null result,
        // the value cached by configureUI or an earlier pass is used. If that is also null, every
        // getter falls back to its default, for example a dialog width of 340 dp.
        val shellMetrics = ShanyanLoginUI.delegate?.onGetShellSizeMetrics?.invoke(context)?.also {
            ShanyanLoginUI.lastShellMetrics = it
        } ?: ShanyanLoginUI.lastShellMetrics
        val contentPadding = activity.dp2px(shellMetrics.getContentPadding())
        val contentPaddingBottom = activity.dp2px(shellMetrics.getContentPaddingBottom())
        // Content column width in dp. With the defaults it is 340 - 2×15 = 310 dp, and it is
        // converted to pixels in adjustLoginButton.
        val contentWidthDp = shellMetrics.getDialogWidth() - shellMetrics.getContentPadding() * 2

        val privacyView = activity.findViewById<View>(R.id.shanyan_view_privacy_include)
        val loginButton = activity.findViewById<View>(R.id.shanyan_view_bt_one_key_login)
        val bottomPanel = activity.findViewById<View>(R.id.bottomPanel)

        // privacyView and loginButton are passed on because the later helpers chain the layout:
        // the button is placed below the privacy row, and the bottom panel below the button.
        adjustWindowAndBody(activity, shellMetrics, contentPaddingBottom)
        adjustNumberField(activity, shellMetrics)
        adjustPrivacyRow(activity, privacyView, shellMetrics)
        adjustLoginButton(activity, loginButton, privacyView, shellMetrics, contentWidthDp, contentPadding)
        adjustBottomPanel(activity, bottomPanel, loginButton, shellMetrics)
    }

    private fun adjustWindowAndBody(
        activity: Activity,
        shellMetrics: OneKeyLoginShellSizeMetrics?,
        paddingBottom: Int
    ) {
        // The window is fixed to the dialog width in pixels and wraps its content in height, so
        // the dialog grows with its body.
        activity.window?.run {
            attributes = attributes.apply {
                width = activity.dp2px(shellMetrics.getDialogWidth())
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }

        val navigationBarView = activity.findViewById<View>(R.id.shanyan_view_navigationbar_include)
        navigationBarView.run {
            layoutParams = layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        val bodyView = activity.findViewById<View>(R.id.shanyan_view_login_boby)
        bodyView.run {
            // Only the bottom padding changes; the other three sides keep their current values.
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            layoutParams = layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        val titlePadding = activity.dp2px(shellMetrics.getTitleBarPaddingVertical())
        val titlePanel = activity.findViewById<ViewGroup>(R.id.titlePanel)
        // Only the first child of titlePanel gets the vertical padding; a missing or empty panel
        // is skipped.
        titlePanel?.getChildAt(0)?.let {
            it.setPadding(
                it.paddingLeft,
                titlePadding,
                it.paddingRight,
                titlePadding
            )
        }
    }

    private fun adjustNumberField(activity: Activity, shellMetrics: OneKeyLoginShellSizeMetrics?) {
        val inputHeight = activity.dp2px(shellMetrics.getInputFieldHeight())
        val numView = activity.findViewById<View>(R.id.shanyan_view_tv_per_code)
        (numView as? TextView)?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, shellMetrics.getInputTextSize().toFloat())
            gravity = Gravity.CENTER
        }
        numView?.run {
            layoutParams = layoutParams.apply { height = inputHeight }
        }

        // The clear button's parent gets the same pixel height as the number field.
        val clearButton = activity.findViewById<View>(R.id.clearButton)
        (clearButton?.parent as? View)?.run {
            layoutParams = layoutParams.apply { height = inputHeight }
        }
    }

    private fun adjustPrivacyRow(
        activity: Activity,
        privacyView: View,
        shellMetrics: OneKeyLoginShellSizeMetrics?
    ) {
        val privacyTextView =
            activity.findViewById<TextView>(R.id.shanyan_view_privacy_text)
        val privacyCheckBox =
            activity.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox)

        privacyView.run {
            layoutParams = layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
        }
        // Tapping the privacy text clicks the checkbox, so the text toggles it too. Both are made
        // focusable so focus-based input can reach them.
        privacyTextView.apply {
            setPadding(0, 0, 0, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, shellMetrics.getPrivacyTextSize().toFloat())
            // Adds 2 dp of extra spacing between lines and keeps the spacing multiplier at 1.
            setLineSpacing(activity.dp2px(2).toFloat(), 1f)
            includeFontPadding = false
            // The OpenType feature chws, which adjusts the spacing of full-width punctuation in
            // context, is turned off for this text.
            setFontFeatureSettings("chws off")
            isFocusable = true
            setOnClickListener { privacyCheckBox.performClick() }
        }
        privacyCheckBox.run {
            isFocusable = true
            val checkBoxSize = activity.dp2px(shellMetrics.getPrivacyCheckBoxSize())
            // updateLayoutParams casts to MarginLayoutParams, so the checkbox's parent must supply
            // margin-capable params or this throws.
            updateLayoutParams<ViewGroup.MarginLayoutParams> {
                width = checkBoxSize
                height = checkBoxSize
                marginEnd = activity.dp2px(shellMetrics.getPrivacyCheckBoxGap())
            }
        }
    }

    private fun adjustLoginButton(
        activity: Activity,
        loginButton: View,
        privacyView: View,
        shellMetrics: OneKeyLoginShellSizeMetrics?,
        contentWidthDp: Int,
        paddingHorizontal: Int
    ) {
        loginButton.run {
            isFocusable = true
            // The top-of-parent rule is dropped and the button is anchored below the privacy row,
            // so its position follows that row plus topMargin. With the defaults it is 310 dp wide
            // with 15 dp margins on each side.
            updateLayoutParams<RelativeLayout.LayoutParams> {
                width = activity.dp2px(contentWidthDp)
                height = activity.dp2px(shellMetrics.getButtonHeight())
                leftMargin = paddingHorizontal
                rightMargin = paddingHorizontal
                topMargin = activity.dp2px(shellMetrics.getButtonMarginTop())
                removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.BELOW, privacyView.id)
            }
        }

        (loginButton as? TextView)?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            shellMetrics.getButtonTextSize().toFloat()
        )
    }

    private fun adjustBottomPanel(
        activity: Activity,
        bottomPanel: View?,
        loginButton: View,
        shellMetrics: OneKeyLoginShellSizeMetrics?
    ) {
        // Nothing here runs if the bottom panel is absent. Otherwise both parent-alignment rules
        // are dropped and the panel sits below the login button at bottomGap, 20 dp by default.
        bottomPanel?.run {
            updateLayoutParams<RelativeLayout.LayoutParams> {
                topMargin = activity.dp2px(shellMetrics.getBottomGap())
                removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.BELOW, loginButton.id)
            }
        }

        val iconSize = activity.dp2px(shellMetrics.getThirdPartyIconSize())
        val iconMargin = activity.dp2px(shellMetrics.getThirdPartyIconMargin())
        // Icons are the children of the panel's first child. Each becomes an iconSize square with
        // iconMargin on both sides, so with the defaults 24 dp icons sit 12 dp apart.
        val buttonLayout = (bottomPanel as? ViewGroup)?.getChildAt(0) as? ViewGroup
        if (buttonLayout != null) {
            for (i in 0 until buttonLayout.childCount) {
                buttonLayout.getChildAt(i).updateLayoutParams<ViewGroup.MarginLayoutParams> {
                   width = iconSize
                   height = iconSize
                   marginStart = iconMargin
                   marginEnd = iconMargin
                }
            }
        }
    }
}
