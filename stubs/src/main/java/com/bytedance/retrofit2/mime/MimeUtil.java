// Stand-in for the outside network library: mime type helpers.
package com.bytedance.retrofit2.mime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MimeUtil {
    private static final Pattern CHARSET = Pattern.compile("\\bcharset=\\s*\"?([^\\s;\"]+)\"?", Pattern.CASE_INSENSITIVE);

    private MimeUtil() {
    }

    /** The charset parameter of the mime type, else the given default. */
    public static String parseCharset(String mimeType, String defaultCharset) {
        if (mimeType != null) {
            Matcher m = CHARSET.matcher(mimeType);
            if (m.find()) {
                return m.group(1);
            }
        }
        return defaultCharset;
    }
}
