/*
 * An immutable pair of amount and currency code, so 2.50 is held as 2500000 micros.
 */
package com.calldorado.doralytics.sdk.base;

/**
 * An event's value, in millionths of the currency unit.
 */
public final class DoraEventValue {
    public final long valueMicros;
    public final String currencyCode;

    public DoraEventValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }
}
