// Stand-in for the XBridge library: read-only view of an array in a call's parameters.
package com.bytedance.ies.xbridge;

public interface XReadableArray {
    int size();

    /** The element at index as a JSON value (String, Number, Boolean, JSONObject, JSONArray or JSONObject.NULL). */
    Object get(int index);
}
