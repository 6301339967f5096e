/*
 * Turns a request value into UTF-8 JSON bytes through the supplied Gson TypeAdapter and wraps them
 * with a JSON content type. The Gson instance adds only its writer settings, through
 * newJsonWriter.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Gson converter that writes a request body as UTF-8 JSON; the counterpart of
 * ResponseBodyConverter.
 */
public class RequestBodyConverter<T> implements Converter<T, TypedOutput>
{
    private static final String MIME_TYPE = "application/json; charset=UTF-8";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    /**
     * Package-private, so instances are made only from within this package.
     */
    RequestBodyConverter(Gson gson, TypeAdapter<T> adapter)
    {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public TypedOutput convert(T value) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(out, UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter also closes the OutputStreamWriter, which flushes its buffered
        // characters into out; reading the bytes before this could miss them.
        jsonWriter.close();
        return new TypedByteArray(MIME_TYPE, out.toByteArray());
    }
}
