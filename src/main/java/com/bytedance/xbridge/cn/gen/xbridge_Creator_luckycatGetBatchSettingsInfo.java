/*
 * Factory whose create() builds a new LuckycatGetBatchSettingsInfo and returns it as an
 * XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetBatchSettingsInfo;

public class xbridge_Creator_luckycatGetBatchSettingsInfo {

    public static XBridgeMethod create() {
        return new LuckycatGetBatchSettingsInfo();
    }
}
