// Stand-in for the XBridge library: the kind of container a call comes from.
package com.bytedance.ies.xbridge;

public enum XBridgePlatformType {
    WEB,
    LYNX
}
