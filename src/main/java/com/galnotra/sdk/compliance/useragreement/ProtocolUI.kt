/*
 * Builds the agreement dialog's message from a formatted string resource and makes its two link
 * words clickable; a tap opens the configured URL in the SDK's browser activity. The dialog cannot
 * be cancelled and has agree and disagree buttons. Only agree has an action. Disagree just closes
 * the dialog and leaves the lifecycle as it was.
 */
package com.galnotra.sdk.compliance.useragreement

import android.app.Activity
import android.app.AlertDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.lifecycle.SDKLifecycle

/**
 * The user agreement screen: links to the agreement and privacy pages; agreeing moves the SDK
 * lifecycle to AgreementConfirmed.
 */
object ProtocolUI {

    fun showProtocolByUser(activity: Activity) {
        val agreement = activity.getString(R.string.lilith_sdk_protocol_user_agreement)
        val privacy = activity.getString(R.string.lilith_sdk_protocol_privacy)
        val message = SpannableString(activity.getString(R.string.lilith_sdk_protocol_message, agreement, privacy))
        // A word becomes a link only if it appears in the message and its URL is set; otherwise it
        // stays plain text.
        link(activity, message, agreement, SDKConfig.getConfigParams().getUserAgreementUrl())
        link(activity, message, privacy, SDKConfig.getConfigParams().getPrivacyPolicyUrl())
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.lilith_sdk_protocol_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.lilith_sdk_protocol_agree) { _, _ -> confirm(activity) }
            .setNegativeButton(R.string.lilith_sdk_protocol_disagree, null)
            .show()
        // Set after show() because the message view exists only once the dialog is shown; without
        // a movement method the spans do not react to taps.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun link(activity: Activity, text: SpannableString, word: String, url: String?) {
        // Only the first occurrence of the word is linked.
        val start = text.indexOf(word)
        if (start < 0 || url.isNullOrEmpty()) return
        text.setSpan(object : ClickableSpan() {
            // The span holds the activity and passes it with the URL and the word when the link is
            // tapped.
            override fun onClick(widget: View) = LilithSDK.getInstance().startBrowserActivity(activity, url, word)
        }, start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun confirm(activity: Activity) {
        val lifecycle = SDKContext.instance.lifecycle
        // The guard keeps a repeated agreement from moving the lifecycle to the state it is
        // already in.
        if (lifecycle.state != SDKLifecycle.State.AgreementConfirmed) {
            lifecycle.moveTo(SDKLifecycle.State.AgreementConfirmed, activity)
        }
    }
}
