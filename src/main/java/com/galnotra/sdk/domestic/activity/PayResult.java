/*
 * Holds a closed cashier's outcome as immutable fields: success, item id, price and channel. Only
 * the channel is converted when read, to its integer code.
 */
package com.galnotra.sdk.domestic.activity;

import com.galnotra.sdk.common.constant.PayType;

/**
 * The result the cashier broadcasts when it closes.
 */
class PayResult {
    private final boolean mSuccess;
    private final String mItemId;
    private final int mPrice;
    private final PayType mPayType;

    PayResult(boolean success, String itemId, int price, PayType payType) {
        mSuccess = success;
        mItemId = itemId;
        mPrice = price;
        mPayType = payType;
    }

    boolean getSuccess() {
        return mSuccess;
    }

    String getItemId() {
        return mItemId;
    }

    int getPrice() {
        return mPrice;
    }

    /**
     * The channel's code, as {@link PayType#getPayType()}.
     */
    int getPayType() {
        // Throws NullPointerException if the result was built with a null payType.
        return mPayType.getPayType();
    }
}
