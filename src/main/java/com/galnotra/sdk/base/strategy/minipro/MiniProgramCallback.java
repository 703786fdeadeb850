package com.galnotra.sdk.base.strategy.minipro;

public interface MiniProgramCallback {
    void onResult(int errCode, String extMsg);
}
