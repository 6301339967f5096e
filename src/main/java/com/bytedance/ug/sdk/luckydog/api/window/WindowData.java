package com.bytedance.ug.sdk.luckydog.api.window;

/**
 * A pushed window message: data holds the JSON {msg_id, msg_type, data} as bytes.
 */
public class WindowData {
    public byte[] data;
    public String did;
    public String uid;

    public WindowData() {
    }

    @Override
    public String toString() {
        // new String(data) decodes the bytes with the platform default charset, which is UTF-8 on
        // Android.
        return "WindowData{" +
                "data=" + (data == null ? null : new String(data)) +
                ", did='" + did + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
