package com.galnotra.sdk.base.js

import com.galnotra.sdk.base.observer.ObserverCmd
import com.galnotra.sdk.base.observer.Observables

/** Hands the commands a web page sends to the game. */
object LLHJSCommunicationManager {

    @JvmStatic
    fun notifyGame(content: String) {
        Observables.getInternal().notifyCmd(ObserverCmd.JS_COMMAND_TO_GAME, content)
    }
}
