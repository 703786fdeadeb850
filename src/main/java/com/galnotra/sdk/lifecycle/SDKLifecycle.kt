/*
 * Holds the SDK's current state and tells interceptors of each move to a state they observe.
 * Interceptors are kept sorted by descending priority. On each move, every observer's
 * beforeStateChange runs while the old state is still current, then the state changes, then every
 * onStateChanged runs, all on the caller's thread.
 */
package com.galnotra.sdk.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's states, from its creation through init to the user's agreement; interceptors with a
 * higher priority are told first.
 */
class SDKLifecycle {
    enum class State { Created, Initialized, AgreementConfirmed }

    val lifecycleScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    var state = State.Created
        private set
    private val interceptors = mutableListOf<SDKLifecycleInterceptor>()

    @Synchronized
    fun addLifecycleInterceptor(interceptor: SDKLifecycleInterceptor) {
        interceptors.add(interceptor)
        interceptors.sortByDescending { it.getPriority() }
    }

    fun moveTo(newState: State, extra: Any? = null) {
        val data = SDKLifecycleInterceptor.StateChangeData(state, newState, extra)
        // This is a snapshot, so an interceptor added during the callbacks is first told of the
        // next move.
        val observing = synchronized(this) { interceptors.filter { newState in it.getObserveStates() } }
        observing.forEach { it.beforeStateChange(data, this) }
        state = newState
        observing.forEach { it.onStateChanged(data, this) }
    }
}
