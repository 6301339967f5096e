// Stand-in for the JS bridge library: the answer to a page's bridge call ({code, msg, data}; code 1 = success, 0 = error).
package com.bytedance.sdk.bridge.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeResult {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_ERROR = 0;

    private final int code;
    private final String msg;
    private final JSONObject data;

    private BridgeResult(int code, String msg, JSONObject data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static BridgeResult createSuccessResult(JSONObject data, String msg) {
        return new BridgeResult(CODE_SUCCESS, msg, data);
    }

    public static BridgeResult createErrorResult(String msg, JSONObject data) {
        return new BridgeResult(CODE_ERROR, msg, data);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getData() {
        return data;
    }

    /** The JSON handed to the page. */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg == null ? "" : msg);
            json.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
