/*
 * Looks up a string in the private preferences file sp_luckydog_union, returning null for an empty
 * key or an absent entry.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TokenUtils {
    public static String getUnionValue(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(DataUnionConstants.SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }
}
