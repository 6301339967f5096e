/*
 * Factory whose create() returns a fresh LuckycatStartScanTask, typed as XBridgeMethod.
 */
package com.bytedance.xbridge.cn.gen;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStartScanTask;

public class xbridge_Creator_luckycatStartScanTask {

    public static XBridgeMethod create() {
        return new LuckycatStartScanTask();
    }
}
