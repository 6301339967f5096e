/*
 * Plugs Gson into the retrofit2 converter chain: for each declared request or response type, the
 * factory asks the shared Gson instance for a TypeAdapter and hands it to ResponseBodyConverter or
 * RequestBodyConverter, which do the encoding and decoding.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class LuckyDogConverterFactory extends Converter.Factory {
    private final Gson gson;

    /**
     * The no-argument form uses a default Gson, so custom type adapters apply only when a
     * configured Gson is passed to create(Gson).
     */
    public static LuckyDogConverterFactory create() {
        return create(new Gson());
    }

    public static LuckyDogConverterFactory create(Gson gson) {
        return new LuckyDogConverterFactory(gson);
    }

    private LuckyDogConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<TypedInput, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up for each declared type whenever retrofit2 asks for a converter;
        // the response converter also receives the type itself.
        TypeAdapter typeAdapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(this.gson, typeAdapter,type);
    }

    @Override
    public Converter<?, TypedOutput> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter typeAdapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(this.gson, typeAdapter);
    }
}
