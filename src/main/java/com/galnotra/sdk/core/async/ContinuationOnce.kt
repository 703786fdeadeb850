package com.galnotra.sdk.core.async

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * A continuation that hands on only its first result; later ones are dropped.
 */
class ContinuationOnce<T>(private val delegate: Continuation<T>) : Continuation<T> {
    private val resumed = AtomicBoolean(false)

    override val context: CoroutineContext
        get() = delegate.context

    override fun resumeWith(result: Result<T>) {
        if (resumed.compareAndSet(false, true)) {
            delegate.resumeWith(result)
        }
    }
}
