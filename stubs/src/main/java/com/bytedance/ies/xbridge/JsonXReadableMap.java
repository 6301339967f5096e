// Stand-in for the XBridge library: XReadableMap over a JSONObject, as the container builds from a page's parameters.
package com.bytedance.ies.xbridge;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonXReadableMap implements XReadableMap {
    private final JSONObject json;

    public JsonXReadableMap(JSONObject json) {
        this.json = json;
    }

    @Override
    public int getInt(String name) {
        return json.optInt(name);
    }

    @Override
    public String getString(String name) {
        return json.has(name) && !json.isNull(name) ? json.optString(name) : null;
    }

    @Override
    public XReadableArray getArray(String name) {
        JSONArray array = json.optJSONArray(name);
        return array == null ? null : new JsonXReadableArray(array);
    }
}
