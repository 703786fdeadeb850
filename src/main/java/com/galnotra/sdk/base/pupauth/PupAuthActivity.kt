/*
 * Shows the message passed in EXTRA_MESSAGE and closes when the confirm view is tapped.
 */
package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.galnotra.sdk.R

/** The minor-protection screen: the server's message and a button that closes it. */
class PupAuthActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lilith_sdk_pup_auth_activity)
        // A missing or empty message leaves the layout's own text in place.
        intent.getStringExtra(EXTRA_MESSAGE)?.takeIf { it.isNotEmpty() }?.let {
            findViewById<TextView>(R.id.lilith_sdk_pup_auth_message)!!.text = it
        }
        findViewById<TextView>(R.id.lilith_sdk_pup_auth_confirm)!!.setOnClickListener { finish() }
    }

    companion object {
        /**
         * The key under which PupAuthManager passes the server's message.
         */
        const val EXTRA_MESSAGE = "pup_auth_message"
    }
}
