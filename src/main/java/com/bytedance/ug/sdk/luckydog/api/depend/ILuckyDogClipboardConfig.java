/*
 * Lets the SDK read clipboard texts as a list and write labelled text through the host.
 */
package com.bytedance.ug.sdk.luckydog.api.depend;

import java.util.List;

/**
 * Host clipboard access.
 */
public interface ILuckyDogClipboardConfig {
    List<String> getClipBoardText();

    boolean setClipBoardText(CharSequence label, CharSequence text, boolean notify);
}
