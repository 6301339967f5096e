// Stand-in for the host router's Request: the route being opened.
package com.bytedance.ug.sdk.route;

public class Request {
    private final String mUrl;

    public Request(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
