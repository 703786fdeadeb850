/*
 * onReceive ignores the intent's contents and re-queries ConnectivityManager, passing the current
 * state to the single listener.
 */
package com.bytedance.ttgame.tob.common.host.base.api.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Tells its listener whether the network is up each time connectivity changes.
 */
class NetworkChangeReceiver(private val listener: INetworkAvailable) : BroadcastReceiver() {

    interface INetworkAvailable {
        fun isAvailable(isAvailable: Boolean)
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener.isAvailable(isNetworkAvailable(context))
    }

    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return manager?.activeNetworkInfo?.isConnected == true
        }
    }
}
