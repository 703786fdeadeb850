/*
 * Holds one pay for TppServiceFactory. Every field is final except the agreement cap, which stays
 * 0 until setMaxAgreementPrice is called. Its fields become either the server's order params or
 * the pay info of an app strategy.
 */
package com.galnotra.sdk.payment.tpp;

import com.galnotra.sdk.common.constant.PayType;

import java.util.Map;

/**
 * One pay of the cashier: the channel, the amount in hundredths and the goods.
 */
public class TppPaymentRequest {
    private final PayType mType;
    /**
     * Sent as total_fee for server orders and as pay_value to strategies. It is also copied into
     * TppPayResult as the price paid.
     */
    private final int mPayValue;
    private final String mCurrency;
    private final String mName;
    private final String mDesc;
    private final String mExt;
    private final String mNotifyArea;
    private final String mGoodsId;
    /**
     * Extra pay info handed to the channel as it is, such as call_id and call_pay_type.
     */
    private final Map<String, String> mExtraPayInfo;
    private long mMaxAgreementPrice;

    public TppPaymentRequest(PayType type, int payValue, String currency, String name, String desc,
                             String ext, String notifyArea, String goodsId, Map<String, String> extraPayInfo) {
        mType = type;
        mPayValue = payValue;
        mCurrency = currency;
        mName = name;
        mDesc = desc;
        mExt = ext;
        mNotifyArea = notifyArea;
        mGoodsId = goodsId;
        // The map is kept by reference. TppServiceFactory copies its entries into the pay info
        // before its own keys, so a same-named key there replaces the extra entry.
        mExtraPayInfo = extraPayInfo;
    }

    /**
     * When never called, max_agreement_price goes out as "0".
     */
    public void setMaxAgreementPrice(long maxAgreementPrice) {
        mMaxAgreementPrice = maxAgreementPrice;
    }

    public PayType getType() {
        return mType;
    }

    public int getPayValue() {
        return mPayValue;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getName() {
        return mName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getExt() {
        return mExt;
    }

    public String getNotifyArea() {
        return mNotifyArea;
    }

    public String getGoodsId() {
        return mGoodsId;
    }

    public Map<String, String> getExtraPayInfo() {
        return mExtraPayInfo;
    }

    public long getMaxAgreementPrice() {
        return mMaxAgreementPrice;
    }
}
