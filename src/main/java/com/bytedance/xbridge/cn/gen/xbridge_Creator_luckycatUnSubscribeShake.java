/*
 * Factory whose create() builds a new LuckycatUnSubscribeShake and returns it as an XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatUnSubscribeShake;

public class xbridge_Creator_luckycatUnSubscribeShake {

    public static XBridgeMethod create() {
        return new LuckycatUnSubscribeShake();
    }
}
