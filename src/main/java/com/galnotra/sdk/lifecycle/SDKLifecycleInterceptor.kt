package com.galnotra.sdk.lifecycle

/**
 * Is told of the SDK lifecycle's moves to the states it observes, before and after each.
 */
interface SDKLifecycleInterceptor {
    val priority: Int
        get() = 0
    val observeStates: Array<SDKLifecycle.State>

    fun beforeStateChange(data: StateChangeData<Any?>, sdkLifecycle: SDKLifecycle) {}

    fun onStateChanged(data: StateChangeData<Any?>, sdkLifecycle: SDKLifecycle) {}

    class StateChangeData<T>(val oldState: SDKLifecycle.State, val newState: SDKLifecycle.State, val extra: T)
}
