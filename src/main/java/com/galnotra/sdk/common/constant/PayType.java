/*
 * Pairs each pay channel with its numeric code. Both parseValue overloads fall back to TYPE_NONE
 * instead of throwing.
 */
package com.galnotra.sdk.common.constant;

/**
 * The pay channels, each with the code the SDK server knows it by.
 */
public enum PayType {
    TYPE_NONE(0),
    TYPE_WECHAT(1),
    TYPE_WECHAT_SCAN(2),
    TYPE_ALI(3),
    TYPE_ALI_SCAN(4),
    TYPE_VIRTUAL(5),
    TYPE_ALI_ACL(101),
    TYPE_ALI_SIGN_CONTRACT(102);

    private final int mPayType;

    PayType(int payType) {
        mPayType = payType;
    }

    public int getPayType() {
        return mPayType;
    }

    /**
     * The values are scanned in order. An unknown code such as 6 gives TYPE_NONE.
     */
    public static PayType parseValue(int payType) {
        for (PayType type : values()) {
            if (type.mPayType == payType) {
                return type;
            }
        }
        return TYPE_NONE;
    }

    /**
     * Text that is not a number, such as "wx", and also null make parseInt throw, and the result
     * is TYPE_NONE.
     */
    public static PayType parseValue(String payType) {
        try {
            return parseValue(Integer.parseInt(payType));
        } catch (NumberFormatException e) {
            return TYPE_NONE;
        }
    }
}
