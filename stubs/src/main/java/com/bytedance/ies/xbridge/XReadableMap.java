// Stand-in for the XBridge library: read-only view of a call's parameter object.
package com.bytedance.ies.xbridge;

public interface XReadableMap {
    /** The number under name, 0 when absent or not a number. */
    int getInt(String name);

    /** The string under name, null when absent. */
    String getString(String name);

    /** The array under name, null when absent or not an array. */
    XReadableArray getArray(String name);
}
