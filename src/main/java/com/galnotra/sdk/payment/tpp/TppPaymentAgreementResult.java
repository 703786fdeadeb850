package com.galnotra.sdk.payment.tpp;

/**
 * The user's deduct agreement: its status and its cap, in hundredths.
 */
public class TppPaymentAgreementResult {
    private final TppPaymentAgreementSignStatus mStatus;
    private final long mAmount;

    public TppPaymentAgreementResult(TppPaymentAgreementSignStatus status, long amount) {
        mStatus = status;
        mAmount = amount;
    }

    public TppPaymentAgreementSignStatus getStatus() {
        return mStatus;
    }

    public long getAmount() {
        return mAmount;
    }
}
