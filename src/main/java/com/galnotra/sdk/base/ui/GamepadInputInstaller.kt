/*
 * Wraps an activity's window callback to translate gamepad buttons. install swaps the wrapper in,
 * and every event it does not consume goes on to the previous callback. uninstall restores that
 * callback only while this wrapper is still the window's callback.
 */
package com.galnotra.sdk.base.ui

import android.app.Activity
import android.view.KeyEvent
import android.view.Window

/**
 * 手柄输入：在页面上把 A 键当作点击当前焦点、B 键当作返回，方向键照常移动焦点；uninstall 还原
 */
class GamepadInputInstaller private constructor(
    private val activity: Activity,
    private val original: Window.Callback
) : Window.Callback by original {

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-up is acted on; the matching key-down events pass through unchanged.
        if (event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                // With no focused view, the A press falls through to the original callback.
                KeyEvent.KEYCODE_BUTTON_A -> activity.currentFocus?.let { return it.performClick() }
                KeyEvent.KEYCODE_BUTTON_B -> {
                    activity.onBackPressed()
                    return true
                }
            }
        }
        return original.dispatchKeyEvent(event)
    }

    fun uninstall() {
        if (activity.window.callback === this) {
            activity.window.callback = original
        }
    }

    companion object {
        @JvmStatic
        fun install(activity: Activity): GamepadInputInstaller =
            GamepadInputInstaller(activity, activity.window.callback).also { activity.window.callback = it }
    }
}
