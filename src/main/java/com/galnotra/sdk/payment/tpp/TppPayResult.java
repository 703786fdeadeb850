package com.galnotra.sdk.payment.tpp;

import com.galnotra.sdk.common.constant.PayType;

/**
 * A finished pay: its channel and the price paid, in hundredths.
 */
public class TppPayResult {
    private final PayType mType;
    private final int mPrice;

    public TppPayResult(PayType type, int price) {
        mType = type;
        mPrice = price;
    }

    public PayType getType() {
        return mType;
    }

    public int getPrice() {
        return mPrice;
    }
}
