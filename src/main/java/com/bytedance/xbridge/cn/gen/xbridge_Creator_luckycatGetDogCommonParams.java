/*
 * Factory whose create() builds a new LuckycatGetDogCommonParams and returns it as an
 * XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetDogCommonParams;

public class xbridge_Creator_luckycatGetDogCommonParams {

    public static XBridgeMethod create() {
        return new LuckycatGetDogCommonParams();
    }
}
