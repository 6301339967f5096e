/*
 * Scans a list of copied texts, newest last, for one that starts and ends with the upper-cased
 * key, and returns the decrypted text between the two copies of the key, or null when nothing
 * matches.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.utils;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.api.SimpleCipher;

import java.util.List;

public class DataUnionClipboardUtils {
    private static final String TAG = "DataUnionClipboardUtils";

    public static String extractUnionValue(List<String> arrayList, String key) {
        DataUnionLogger.i(TAG, "extractUnionValue()");
        if (arrayList == null || arrayList.size() <= 0 || TextUtils.isEmpty(key)) {
            DataUnionLogger.i(TAG, "extractUnionValue() array is empty return null;");
            return null;
        }

        // Only the key is upper-cased, not the content, so only text that carries the key in
        // capitals matches. Example: key "ab" with content "ABxyzAB" gives the middle "xyz".
        key = key.toUpperCase();
        for (int i = arrayList.size() - 1; i >= 0; i--) { //从尾部开始遍历（最新copy的部分）
            String content = arrayList.get(i);
            if (TextUtils.isEmpty(content)) {
                continue;
            }

            // 检索条件：内容前后都以大写的key包围
            if (content.length() < key.length() * 2 || !content.startsWith(key) || !content.endsWith(key)) {
                continue;
            }

            String res = content.substring(key.length(), content.length() - key.length());
            DataUnionLogger.i(TAG, "extractUnionValue() res = " + res);
            if (!TextUtils.isEmpty(res)) {
                // The newest non-empty match is returned decoded; older matches are not looked at.
                return SimpleCipher.decrypt(res.getBytes());
            }
        }

        return null;
    }
}
