// Stand-in for the outside network library: an HTTP response with its converted body.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Response;

import java.util.List;

public class SsResponse<T> {
    private final Response raw;
    private final Object body;

    public SsResponse(Response raw, Object body) {
        this.raw = raw;
        this.body = body;
    }

    @SuppressWarnings("unchecked")
    public <B> B body() {
        return (B) body;
    }

    public boolean isSuccessful() {
        return raw.getStatus() >= 200 && raw.getStatus() < 300;
    }

    public int code() {
        return raw.getStatus();
    }

    public List<Header> headers() {
        return raw.getHeaders();
    }

    public Response raw() {
        return raw;
    }
}
