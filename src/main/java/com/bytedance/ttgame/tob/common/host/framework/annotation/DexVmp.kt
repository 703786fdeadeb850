package com.bytedance.ttgame.tob.common.host.framework.annotation

/**
 * Marks a function for build-time code protection; it has no effect at run time.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class DexVmp(val value: Boolean)
