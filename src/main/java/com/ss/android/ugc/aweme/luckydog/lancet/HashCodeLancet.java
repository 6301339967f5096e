/*
 * Supplies static hashCode replacements for each boxed primitive type, attached through Lancet
 * proxy annotations naming the target class and method. Each computes its result with plain
 * arithmetic, matching the formulas the standard wrapper classes define.
 */
package com.ss.android.ugc.aweme.luckydog.lancet;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

public class HashCodeLancet {

    @Proxy("hashCode")
    @TargetClass("java.lang.Byte")
    public static int hashCode(byte i) {
        return i;
    }

    @Proxy("hashCode")
    @TargetClass("java.lang.Short")
    public static int hashCode(short i) {
        return i;
    }

    @Proxy("hashCode")
    @TargetClass("java.lang.Integer")
    public static int hashCode(int i) {
        return i;
    }

    @Proxy("hashCode")
    @TargetClass("java.lang.Character")
    public static int hashCode(char i) {
        return i;
    }

    @Proxy("hashCode")
    @TargetClass("java.lang.Boolean")
    public static int hashCode(boolean i) {
        // The fixed values 1231 for true and 1237 for false are the same ones Boolean uses.
        return i ? 1231 : 1237;
    }

    @Proxy("hashCode")
    @TargetClass("java.lang.Float")
    public static int hashCode(float i) {
        // Uses the raw bit pattern, so 0.0f and -0.0f hash differently.
        return Float.floatToIntBits(i);
    }

    @Proxy("hashCode")
    @TargetClass("java.lang.Long")
    public static int hashCode(long longValue) {
        // Folds the high 32 bits into the low ones, so 1L << 32 gives 1.
        return (int) (longValue ^ (longValue >>> 32));
    }

    @Proxy("hashCode")
    @TargetClass("java.lang.Double")
    public static int hashCode(double i) {
        long doubleValue = Double.doubleToLongBits(i);
        return (int) (doubleValue ^ (doubleValue >>> 32));
    }
}
