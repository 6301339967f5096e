// Stand-in for the outside network library: a body held as bytes, usable for requests and responses.
package com.bytedance.retrofit2.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypedByteArray implements TypedInput, TypedOutput {
    private final String mimeType;
    private final byte[] bytes;

    /** The trailing strings are accepted for call compatibility and not used. */
    public TypedByteArray(String mimeType, byte[] bytes, String... unused) {
        this.mimeType = mimeType;
        this.bytes = bytes != null ? bytes : new byte[0];
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public InputStream in() throws IOException {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }
}
