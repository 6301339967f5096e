/*
 * Factory whose create() returns a fresh LuckycatGetUnionInfo, typed as XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetUnionInfo;

public class xbridge_Creator_luckycatGetUnionInfo {

    public static XBridgeMethod create() {
        return new LuckycatGetUnionInfo();
    }
}
