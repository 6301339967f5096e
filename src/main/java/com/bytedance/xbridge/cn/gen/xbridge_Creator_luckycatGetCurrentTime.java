/*
 * Factory whose create() returns a new LuckycatServerTimeStamp as the XBridgeMethod for
 * luckycatGetCurrentTime.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatServerTimeStamp;

public class xbridge_Creator_luckycatGetCurrentTime {

    public static XBridgeMethod create() {
        return new LuckycatServerTimeStamp();
    }
}
