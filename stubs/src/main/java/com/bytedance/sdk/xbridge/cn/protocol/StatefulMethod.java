// Stand-in for the XBridge library: marker for a bridge method that keeps state between calls.
package com.bytedance.sdk.xbridge.cn.protocol;

public interface StatefulMethod {
}
