package com.galnotra.sdk.payment.tpp;

/**
 * Whether the user has signed the deduct agreement.
 */
public enum TppPaymentAgreementSignStatus {
    SIGNED,
    UNSIGNED
}
