/*
 * Factory whose create() builds a new LuckycatSyncTokenToClipboard and returns it as an
 * XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatSyncTokenToClipboard;

public class xbridge_Creator_luckycatSyncTokenToClipboard {

    public static XBridgeMethod create() {
        return new LuckycatSyncTokenToClipboard();
    }
}
