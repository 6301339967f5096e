/*
 * Factory whose create() builds a new LuckycatSubscribeShake and returns it as an XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatSubscribeShake;

public class xbridge_Creator_luckycatSubscribeShake {

    public static XBridgeMethod create() {
        return new LuckycatSubscribeShake();
    }
}
