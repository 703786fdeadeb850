package com.bytedance.ttgame.tob.common.host.base.api.service

/** Base of the host's optional services (modules the game may leave out). */
abstract class AbsOptionalService
