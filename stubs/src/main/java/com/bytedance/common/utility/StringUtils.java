// Stand-in for the common utility StringUtils: string checks.
package com.bytedance.common.utility;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
