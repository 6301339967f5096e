/*
 * Factory whose create() returns a fresh LuckycatStartVibrate, typed as XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStartVibrate;

public class xbridge_Creator_luckycatStartVibrate {

    public static XBridgeMethod create() {
        return new LuckycatStartVibrate();
    }
}
