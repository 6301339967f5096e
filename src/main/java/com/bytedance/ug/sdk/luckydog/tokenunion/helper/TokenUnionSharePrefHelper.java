package com.bytedance.ug.sdk.luckydog.tokenunion.helper;

import com.bytedance.ug.sdk.luckydog.api.util.SharePrefHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionManager;

/**
 * The token union's preferences: SharePrefHelper with the token union's context and file. Until
 * that context exists, writes are dropped and reads return the given default.
 */
public class TokenUnionSharePrefHelper {

    private static final String DEFAULT_PREFS_FILE = "token_union_sdk_config.prefs";

    public static SharePrefHelper getInstance() {
        return getInstance(DEFAULT_PREFS_FILE);
    }

    public static SharePrefHelper getInstance(String prefsFile) {
        return SharePrefHelper.getInstance(TokenUnionManager.getInstance().getContext(), prefsFile);
    }
}
