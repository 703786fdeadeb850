// Stand-in for the ByteDance game SDK's DataLink attribution service (not served).
package com.bytedance.ttgame.tob.optional.datalink.api;

public interface IDataLinkService {
    boolean onGameActive();

    boolean onAccountRegister(String id);

    boolean onAccountLogin(String id, long lastLoginTime);
}
