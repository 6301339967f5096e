/*
 * Factory whose create() builds a new LuckycatGetSettingsInfo and returns it as an XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetSettingsInfo;

public class xbridge_Creator_luckycatGetSettingsInfo {

    public static XBridgeMethod create() {
        return new LuckycatGetSettingsInfo();
    }
}
