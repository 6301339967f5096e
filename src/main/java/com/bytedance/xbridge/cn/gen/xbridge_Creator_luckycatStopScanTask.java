/*
 * Factory whose create() returns a fresh LuckycatStopScanTask, typed as XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStopScanTask;

public class xbridge_Creator_luckycatStopScanTask {

    public static XBridgeMethod create() {
        return new LuckycatStopScanTask();
    }
}
