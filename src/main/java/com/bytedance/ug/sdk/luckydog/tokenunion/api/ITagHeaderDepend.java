/*
 * Supplies a request tag header as a name/value Pair, with two overloads controlling cache refresh
 * and token use.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.api;

import android.util.Pair;

public interface ITagHeaderDepend {

    /**
     * x-tt-token,交给上层网络库拼装, 如果tokenID为空, 表示还没从工具侧取到token.
     * */
    Pair<String,String> getRequestTagHeader(boolean shouldRefreshCertCache);

    Pair<String,String> getRequestTagHeader(boolean clearCache,boolean disabledToken);
}
