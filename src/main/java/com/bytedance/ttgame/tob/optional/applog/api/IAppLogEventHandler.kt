package com.bytedance.ttgame.tob.optional.applog.api

/** Sees each AppLog event before it is stored. */
interface IAppLogEventHandler
