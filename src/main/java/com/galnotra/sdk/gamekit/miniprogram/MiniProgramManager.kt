package com.galnotra.sdk.gamekit.miniprogram

import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback

object MiniProgramManager {
    fun startMiniProgram(req: MiniProReq, callback: MiniProgramCallback) {
    }
}
