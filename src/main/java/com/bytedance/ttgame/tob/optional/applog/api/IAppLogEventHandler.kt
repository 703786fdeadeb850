package com.bytedance.ttgame.tob.optional.applog.api

/**
 * The handler AppLog's events pass through.
 */
interface IAppLogEventHandler
