/*
 * Turns a response body into T by reading it as JSON with the Gson TypeAdapter given at
 * construction. When the declared target type resolves to a class assignable to BaseResp, the
 * parsed object is also passed to NetworkManager.handleResponse before it is returned. The type is
 * fixed per converter, so each instance makes the same check on every call.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.mime.MimeUtil;
import com.bytedance.retrofit2.mime.TypedInput;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ResponseBodyConverter<T> implements Converter<TypedInput, T>
{
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final Type type;

    ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type)
    {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public T convert(TypedInput typedInput) throws IOException
    {
        // With no MIME type the body is read as UTF-8. parseCharset also falls back to UTF-8 when
        // the MIME type names no charset.
        String charset = "UTF-8";
        if (typedInput.mimeType() != null) {
            charset = MimeUtil.parseCharset(typedInput.mimeType(), "UTF-8");
        }
        InputStreamReader isr = new InputStreamReader(typedInput.in(), charset);
        JsonReader jsonReader = gson.newJsonReader(isr);

        T result = null;
        try {
            // An exception from read propagates after the finally block closes the reader. A null
            // result skips the BaseResp handling.
            result = adapter.read(jsonReader);
            if (result != null) {
                // A parameterized target type is checked by its raw class, a plain class type as it
                // is.
                if (type instanceof ParameterizedType || type instanceof Class) {
                    // For a target such as SomeResp<Data>, the raw class SomeResp is tested.
                    // Wildcard and generic-array types match neither branch and are never passed
                    // to the handler.
                    Type rawType = type instanceof Class ? type : ((ParameterizedType) type).getRawType();
                    if (rawType instanceof Class) {
                        Class rawClass = (Class) rawType;
                        if (BaseResp.class.isAssignableFrom(rawClass)) {
                            NetworkManager.getInstance().handleResponse((BaseResp) result);
                        }
                    }
                }
            }

            return result;
        } finally {
            // A failure while closing is swallowed, so it cannot replace the parsed result or an
            // exception thrown while reading.
            try {
                isr.close();
            } catch (IOException ignored) {
            }
        }
    }
}
