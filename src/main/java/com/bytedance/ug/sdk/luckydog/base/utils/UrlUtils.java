/*
 * Provides string helpers for URLs. replace rewrites a query parameter's value with a regex,
 * format builds a form-encoded query string from name/value pairs, and verifyHost matches a host
 * against a domain or its subdomains.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlUtils {
    private static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";
    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    public static String replace(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        // For example, replace("a?x=1&y=2", "x", "9") gives "a?x=9&y=2". Every occurrence of "x="
        // is rewritten, and a URL without it is returned unchanged.
        String regex = "(" + key + "=[^&]*)";
        return url.replaceAll(regex, key + NAME_VALUE_SEPARATOR + value);
    }

    /**
     * For example, [("a","1 2"), ("b",null)] with "UTF-8" gives "a=1+2&b=". A null value becomes
     * an empty value, and a null charset falls back to ISO-8859-1.
     */
    public static String format(final List<Pair<String, String>> parameters, final String charset) {
        StringBuilder buffer = new StringBuilder();
        for (Pair<String, String> parameter : parameters) {
            String name = encode(parameter.first, charset);
            String value = parameter.second != null ? encode(parameter.second, charset) : "";
            if (buffer.length() > 0) {
                buffer.append(PARAMETER_SEPARATOR);
            }
            buffer.append(name).append(NAME_VALUE_SEPARATOR).append(value);
        }
        return buffer.toString();
    }

    private static String encode(final String content, String charset) {
        try {
            return URLEncoder.encode(content, charset == null ? DEFAULT_CONTENT_CHARSET : charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String replaceBoeHost(String url) {
        if (!LuckyDogSDKConfigManager.getInstance().isBoe()) {
            return url;
        }
        return url;
    }

    public static boolean verifyHost(String sourceHost, String targetHost) {
        if (TextUtils.isEmpty(sourceHost)) {
            return false;
        }
        // The leading dot keeps lookalike domains out. For "example.com", "m.example.com" passes
        // but "badexample.com" fails, and an empty source host always fails.
        return TextUtils.equals(sourceHost, targetHost) || sourceHost.endsWith("." + targetHost);
    }
}
