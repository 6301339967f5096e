/*
 * Factory whose create() builds a new LuckycatDeleteUnionInfo and returns it as an XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatDeleteUnionInfo;

public class xbridge_Creator_luckycatDeleteUnionInfo {

    public static XBridgeMethod create() {
        return new LuckycatDeleteUnionInfo();
    }
}
