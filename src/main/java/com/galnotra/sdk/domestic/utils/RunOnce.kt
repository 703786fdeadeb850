package com.galnotra.sdk.domestic.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 在多协程中只会被执行一次的逻辑, 并且有的协程中的第N次可能会在第一次执行完成之后。
 */
class RunOnce<T> {

    private var deferred: Deferred<T>? = null

    /**
     * Every caller awaits the same Deferred. The task runs at most once, and its result or
     * exception is returned to all callers, including later ones.
     */
    suspend operator fun invoke(task: suspend () -> T): T {
        return coroutineScope {
            // The lock only covers creating the Deferred; awaiting happens outside it. The task runs
            // outside the first caller's job, so cancelling that caller does not cancel it for the
            // others.
            synchronized(this@RunOnce) {
                deferred ?: CoroutineScope(coroutineContext.minusKey(Job)).async(start = CoroutineStart.LAZY) {
                    task()
                }.also {
                    deferred = it
                }
            }.await()
        }
    }

}
