// Stand-in for the outside network library: the raw HTTP response (status, headers, unconverted body).
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedInput;

import java.util.List;

public class Response {
    private final int status;
    private final List<Header> headers;
    private final TypedInput body;

    public Response(int status, List<Header> headers, TypedInput body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public TypedInput getBody() {
        return body;
    }
}
