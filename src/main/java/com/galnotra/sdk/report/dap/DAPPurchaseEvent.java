package com.galnotra.sdk.report.dap;

/**
 * A purchase, reported with its product, price and currency.
 */
public class DAPPurchaseEvent extends DAPEvent {
    private final double mPrice;
    private final String mCurrency;

    public DAPPurchaseEvent(String productId, double price, String currency) {
        super(productId);
        mPrice = price;
        mCurrency = currency;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
