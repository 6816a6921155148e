/*
 * Stores a money amount as a BigDecimal count of fen and converts to and from yuan by a factor of
 * 100. Every arithmetic method returns a new object and leaves this one unchanged.
 */
package com.pelritec.sdk.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

public class PelriTecMoney implements Serializable {
    // 金额，单位为分
    private BigDecimal value;

    private PelriTecMoney(BigDecimal initFenValue) {
        value = initFenValue;
    }

    /**
     * 从分的金额来初始化
     */
    public static PelriTecMoney createFromRMBFen(BigDecimal fen) {
        return new PelriTecMoney(fen);
    }

    /**
     * 从元的金额来初始化
     */
    public static PelriTecMoney createFromRMBYuan(BigDecimal yuan) {
        // 1.5 yuan becomes 150.0 fen, because the scale of the input is kept.
        return new PelriTecMoney(yuan.multiply(new BigDecimal(100)));
    }

    /**
     * 返回缩小n倍后的值
     */
    public PelriTecMoney divide(BigDecimal divisor) {
        // Rounded to 16 significant digits when the quotient has no exact decimal form, for
        // example 100 / 3.
        return new PelriTecMoney(value.divide(divisor, MathContext.DECIMAL64));
    }

    /**
     * 返回两个金额的比值，保留两位有效数字
     */
    public BigDecimal divide(PelriTecMoney divisor) {
        // Two significant digits, with exact ties rounded toward zero: 1 fen / 8 fen = 0.125 gives
        // 0.12, and 100 / 300 gives 0.33.
        MathContext mc = new MathContext(2, RoundingMode.HALF_DOWN);
        return value.divide(divisor.value, mc);
    }
    
    /**
     * 放大n倍后的值
     */
    public PelriTecMoney multiply(BigDecimal factor) {
        return new PelriTecMoney(value.multiply(factor));
    }

    /**
     * 返回减去n后的值
     */
    public PelriTecMoney substract(BigDecimal reduce) {
        return new PelriTecMoney(value.subtract(reduce));
    }

    /**
     * 取得当前用户的分单位金额值
     */
    public BigDecimal valueOfRMBFen() {
        return value;
    }

    /**
     * 取得当前用户的元单位金额值
     */
    public BigDecimal valueOfRMBYuan() {
        // Dividing by 100 always terminates, so no MathContext is needed: 1999 fen gives 19.99.
        return value.divide(new BigDecimal(100));
    }

    /**
     * 将当前元单位的值转换为Float值传回来
     */
    public String valueOfRMBYuanAsFloatString() {
        // Converts through float and then formats with two decimals, so 1999 fen gives "19.99".
        return String.format(Locale.CHINA, "%.2f", valueOfRMBYuan().floatValue());
    }
}
