/*
 * Process-wide registry that gives each listener its own NetworkChangeReceiver for
 * CONNECTIVITY_ACTION, registered on the application context. Both methods are synchronized on the
 * singleton, so the map and the registrations stay in step across threads.
 */
package com.bytedance.ttgame.tob.common.host.base.api.utils

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Registers one connectivity receiver per listener.
 */
class NetworkChangeManager private constructor() {
    private val receivers = HashMap<NetworkChangeReceiver.INetworkAvailable, NetworkChangeReceiver>()

    @Suppress("DEPRECATION")
    @Synchronized
    fun register(context: Context, listener: NetworkChangeReceiver.INetworkAvailable) {
        // A listener already in the map is skipped, so a second register adds no second receiver
        // or duplicate callbacks. Its equals and hashCode decide what counts as the same listener.
        if (!receivers.containsKey(listener)) {
            val receiver = NetworkChangeReceiver(listener)
            receivers[listener] = receiver
            context.applicationContext.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    @Synchronized
    fun unRegisterNetworkChangeReceiver(context: Context, listener: NetworkChangeReceiver.INetworkAvailable) {
        // Only a listener with a stored receiver is unregistered. An unknown one is a no-op, so
        // unregisterReceiver never sees a receiver it lacks.
        receivers.remove(listener)?.let { context.applicationContext.unregisterReceiver(it) }
    }

    companion object {
        private val instance = NetworkChangeManager()

        @JvmStatic
        fun getInstance(): NetworkChangeManager = instance
    }
}
