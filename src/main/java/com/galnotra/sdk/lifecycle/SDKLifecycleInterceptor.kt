package com.galnotra.sdk.lifecycle

/**
 * Is told of the SDK lifecycle's moves to the states it observes, before and after each.
 */
interface SDKLifecycleInterceptor {
    fun getPriority(): Int = 0

    fun getObserveStates(): Array<SDKLifecycle.State>

    fun beforeStateChange(data: StateChangeData, sdkLifecycle: SDKLifecycle) {}

    fun onStateChanged(data: StateChangeData, sdkLifecycle: SDKLifecycle) {}

    /** extra: what the move carries, e.g. the Activity on which the user agreement was confirmed. */
    class StateChangeData(val oldState: SDKLifecycle.State, val newState: SDKLifecycle.State, val extra: Any?)
}
