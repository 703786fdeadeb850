package com.bytedance.ttgame.tob.common.host.api.config;

/** The cloud-game run a game is started in. */
public class CloudGameInfo {
    public String cloudGameId;
    public String cloudGameChannel;
}
