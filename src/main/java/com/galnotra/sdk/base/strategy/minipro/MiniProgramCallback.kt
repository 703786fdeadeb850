package com.galnotra.sdk.base.strategy.minipro

/** WeChat's answer to a mini-program launch: its error code and the mini-program's extra message. */
fun interface MiniProgramCallback {
    fun onResult(errCode: Int, extraData: String?)
}
