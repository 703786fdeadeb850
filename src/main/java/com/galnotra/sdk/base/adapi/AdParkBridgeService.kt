package com.galnotra.sdk.base.adapi

/**
 * The AdKit as the host sees it.
 */
interface AdParkBridgeService {
    /** Suspends until the AdKit's init params have arrived from the SDK server. */
    suspend fun awaitInitParamsReady()
}
