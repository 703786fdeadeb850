package com.bytedance.ttgame.tob.optional.datalink.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Game-side events of the DataLink channel: each returns whether the event was sent.
 */
public interface IDataLinkService extends IService {
    boolean onGameActive();

    boolean onAccountRegister(String id);

    boolean onAccountLogin(String id, long lastLoginTime);
}
