// Stand-in for the XBridge library: base of named bridge methods; the container finds a method by getName().
package com.bytedance.ies.xbridge.bridgeInterfaces;

import com.bytedance.ies.xbridge.XBridgeMethod;

public abstract class XCoreBridgeMethod implements XBridgeMethod {
    public abstract String getName();
}
