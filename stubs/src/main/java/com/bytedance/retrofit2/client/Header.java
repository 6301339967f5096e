// Stand-in for the outside network library: one HTTP header.
package com.bytedance.retrofit2.client;

public class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
