/*
 * Implements the tag-header dependency for the token-union module by passing every request
 * straight to the LuckyDogSDKConfigManager singleton, which builds the header pair; both overloads
 * call the same single-flag manager method and keep no state.
 */
package com.bytedance.ug.sdk.luckydog.base.device.depend;

import android.util.Pair;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITagHeaderDepend;

public class TagHeaderDepend implements ITagHeaderDepend {

    @Override
    public Pair<String, String> getRequestTagHeader(boolean containHeader) {
        return LuckyDogSDKConfigManager.getInstance().getRequestTagHeader(containHeader);
    }

    @Override
    public Pair<String, String> getRequestTagHeader(boolean containHeader, boolean containOldHeader) {
        return LuckyDogSDKConfigManager.getInstance().getRequestTagHeader(containHeader);
    }
}
