/*
 * Wraps a string as Base64 text carrying a CRC32 checksum and unwraps it again, returning null
 * when the checksum does not match.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.api;

import android.util.Base64;

import java.util.zip.CRC32;

public class SimpleCipher {
    public static byte[] encrypt(String data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data.getBytes());
        // The checksum is appended as decimal digits after a "|" separator, so "abc" becomes
        // "abc|" followed by its CRC32 value.
        data += "|" + crc32.getValue();
        return Base64.encode(data.getBytes(), Base64.DEFAULT);
    }

    public static String decrypt(byte[] data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            String dataStr = new String(bytes);
            // lastIndexOf lets the body itself contain "|"; with no separator, substring(0, -1)
            // throws and the catch returns null.
            int index = dataStr.lastIndexOf("|");
            String body = dataStr.substring(0, index);
            String checkSum = dataStr.substring(index + 1);
            CRC32 crc32 = new CRC32();
            crc32.update(body.getBytes());
            String checkSumShould = Long.toString(crc32.getValue());
            if (checkSum.equals(checkSumShould)) {
                return body;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
