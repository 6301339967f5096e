/*
 * Factory whose create() returns a fresh LuckycatStartLocation, typed as XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStartLocation;

public class xbridge_Creator_luckycatStartLocation {

    public static XBridgeMethod create() {
        return new LuckycatStartLocation();
    }
}
