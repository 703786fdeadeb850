package com.bytedance.ttgame.tob.common.host.framework.annotation

/** Marks a function for the build's code protection; nothing at run time. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class DexVmp(val value: Boolean)
