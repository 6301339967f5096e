package com.bytedance.ug.sdk.luckydog.api.view;

/**
 * Marks the SDK's own dialog activities so hosts can recognise them.
 */
public interface NoViewActivity {
}
