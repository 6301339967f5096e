// Stand-in for the outside network library: an HTTP request as the interceptors see it.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Request {
    private final String url;
    private final String method;
    private final List<Header> headers;
    private final TypedOutput body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers != null ? builder.headers : new ArrayList<Header>();
        this.body = builder.body;
    }

    public String getUrl() {
        return url;
    }

    /** The URL's path, e.g. "/luckycat/activity/apply_token/"; "" when the URL cannot be parsed. */
    public String getPath() {
        try {
            return new URL(url).getPath();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public String getMethod() {
        return method;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public TypedOutput getBody() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder().url(url).headers(headers).method(method, body);
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private List<Header> headers;
        private TypedOutput body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(List<Header> headers) {
            this.headers = headers;
            return this;
        }

        public Builder method(String method, TypedOutput body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
