package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

/**
 * Results a game reports at the end of a play.
 */
public interface IAppLogWhalerGameHelper {
    String UNCOMPLETED = "uncompleted";
    String SUCCESS = "success";
    String FAIL = "fail";
}
