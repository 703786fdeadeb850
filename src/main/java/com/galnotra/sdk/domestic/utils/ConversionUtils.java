package com.galnotra.sdk.domestic.utils;

import java.util.Currency;
import java.util.Locale;

/**
 * Conversions for showing amounts.
 */
public class ConversionUtils {

    /**
     * The symbol of an ISO 4217 currency code as shown in China (CNY is ¥); an unknown code is
     * shown as it is.
     */
    public static String getCurrencySymbol(String currency) {
        if (currency == null) {
            return "";
        }
        if ("CNY".equals(currency)) {
            return "¥";
        }
        try {
            return Currency.getInstance(currency).getSymbol(Locale.CHINA);
        } catch (IllegalArgumentException e) {
            return currency;
        }
    }
}
