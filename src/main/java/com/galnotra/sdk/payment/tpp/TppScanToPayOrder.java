package com.galnotra.sdk.payment.tpp;

/**
 * A scan-to-pay order: the content of its QR code, its number and how long the code is valid, in
 * milliseconds.
 */
public class TppScanToPayOrder {
    private final String mQrCode;
    private final String mOrderNo;
    private final long mTtl;

    public TppScanToPayOrder(String qrCode, String orderNo, long ttl) {
        mQrCode = qrCode;
        mOrderNo = orderNo;
        mTtl = ttl;
    }

    public String getQrCode() {
        return mQrCode;
    }

    public String getOrderNo() {
        return mOrderNo;
    }

    public long getTtl() {
        return mTtl;
    }
}
