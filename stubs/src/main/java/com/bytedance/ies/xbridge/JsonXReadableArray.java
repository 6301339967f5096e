// Stand-in for the XBridge library: XReadableArray over a JSONArray.
package com.bytedance.ies.xbridge;

import org.json.JSONArray;

public class JsonXReadableArray implements XReadableArray {
    private final JSONArray json;

    public JsonXReadableArray(JSONArray json) {
        this.json = json;
    }

    @Override
    public int size() {
        return json.length();
    }

    @Override
    public Object get(int index) {
        return json.opt(index);
    }
}
