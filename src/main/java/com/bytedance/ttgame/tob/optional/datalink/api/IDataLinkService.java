package com.bytedance.ttgame.tob.optional.datalink.api;

/** Reports the game's activation and account events to the DouYin data link. */
public interface IDataLinkService {
    boolean onGameActive();

    boolean onAccountRegister(String id);

    boolean onAccountLogin(String id, long lastLoginTime);
}
