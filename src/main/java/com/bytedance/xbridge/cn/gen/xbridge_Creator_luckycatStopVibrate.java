/*
 * Factory whose create() returns a fresh LuckycatStopVibrate, typed as XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStopVibrate;

public class xbridge_Creator_luckycatStopVibrate {

    public static XBridgeMethod create() {
        return new LuckycatStopVibrate();
    }
}
