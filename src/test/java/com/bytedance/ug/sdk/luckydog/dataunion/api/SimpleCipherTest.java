/*
 * Checks that SimpleCipher.encrypt output decrypts back to the same string. It also checks that
 * decrypt returns null for a Base64 payload whose embedded text was edited, and for bytes that are
 * not Base64 at all.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.api;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SimpleCipherTest {

    @Test
    public void valueSurvivesEncryptAndDecrypt() {
        String token = "act_token|with|bars=1&b=2";
        assertEquals(token, SimpleCipher.decrypt(SimpleCipher.encrypt(token)));
    }

    @Test
    public void damagedValueIsRefused() {
        // The decoded payload still holds the plaintext, so replace finds and swaps it.
        String encoded = new String(Base64.decode(SimpleCipher.encrypt("token-1"), Base64.DEFAULT));
        String damaged = encoded.replace("token-1", "token-2");
        assertNull(SimpleCipher.decrypt(Base64.encode(damaged.getBytes(), Base64.DEFAULT)));
        assertNull(SimpleCipher.decrypt("not base64 without checksum".getBytes()));
    }
}
