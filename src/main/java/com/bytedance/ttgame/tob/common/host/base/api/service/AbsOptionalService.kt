package com.bytedance.ttgame.tob.common.host.base.api.service

import com.bytedance.ttgame.tob.framework.service.annotation.IService

/**
 * Base of the optional services GBCommonSDK registers.
 */
abstract class AbsOptionalService : IService
