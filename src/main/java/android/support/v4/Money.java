/*
 * Wraps a payment amount as a BigDecimal; instances come only from of, but value stays public and
 * writable.
 */
package android.support.v4;

import java.math.BigDecimal;

/**
 * 用于表达金额
 *
 */
public final class Money {

    public BigDecimal value;

    private Money(BigDecimal value) {
        this.value = value;
    }

    public static Money of(BigDecimal value) {
        return new Money(value);
    }
}
