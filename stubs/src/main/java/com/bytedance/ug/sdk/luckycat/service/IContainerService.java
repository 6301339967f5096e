// Stand-in for the host's web/Lynx container service: takes XBridge method classes to offer to pages; implemented by the host.
package com.bytedance.ug.sdk.luckycat.service;

import com.bytedance.ies.xbridge.XBridgeMethod;

import java.util.List;

public interface IContainerService {
    /** Each class has a public no-arg constructor. */
    void registerXBridges(List<Class<? extends XBridgeMethod>> bridges);
}
