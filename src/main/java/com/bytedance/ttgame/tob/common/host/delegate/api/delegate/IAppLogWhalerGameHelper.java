package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

/** The results an endPlay call may report. */
public interface IAppLogWhalerGameHelper {
    String UNCOMPLETED = "uncompleted";
    String SUCCESS = "success";
    String FAIL = "fail";
}
