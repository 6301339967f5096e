// Stand-in for the outside network library: turns annotated service interfaces into Calls that run
// through an interceptor chain (the last link performs the request) and convert the bodies.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Headers;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.MimeUtil;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class Retrofit {
    private final String baseUrl;
    private final Converter.Factory factory;
    private final Supplier<List<Interceptor>> chain;

    /**
     * @param factory may be null: then only String and TypedInput bodies are handled
     * @param chain   gives, per call, the interceptors in order; the last one performs the request
     */
    public Retrofit(String baseUrl, Converter.Factory factory, Supplier<List<Interceptor>> chain) {
        this.baseUrl = baseUrl;
        this.factory = factory;
        this.chain = chain;
    }

    @SuppressWarnings("unchecked")
    public <S> S create(Class<S> service) {
        return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args) : new ServiceCall(method, args));
    }

    private final class ServiceCall implements Call<Object> {
        private final Method method;
        private final Object[] args;

        ServiceCall(Method method, Object[] args) {
            this.method = method;
            this.args = args != null ? args : new Object[0];
        }

        @Override
        @SuppressWarnings("unchecked")
        public <R> SsResponse<R> execute() throws Exception {
            SsResponse<?> response = new RealChain(chain.get(), 0, null).proceed(buildRequest());
            if (response == null || response.raw() == null) {
                return (SsResponse<R>) response;
            }
            Object body = null;
            TypedInput raw = response.raw().getBody();
            if (response.isSuccessful() && raw != null) {
                body = convertResponse(raw);
            }
            return new SsResponse<>(response.raw(), body);
        }

        private Request buildRequest() throws IOException {
            // A method with neither @GET nor @POST goes out here as a GET to the base URL, unlike
            // Retrofit, which rejects a service method that has no HTTP method annotation.
            String httpMethod = "GET";
            String path = "";
            List<Header> headers = new ArrayList<>();
            for (Annotation a : method.getAnnotations()) {
                if (a instanceof GET) {
                    path = ((GET) a).value();
                } else if (a instanceof POST) {
                    httpMethod = "POST";
                    path = ((POST) a).value();
                } else if (a instanceof Headers) {
                    for (String h : ((Headers) a).value()) {
                        int colon = h.indexOf(':');
                        headers.add(new Header(h.substring(0, colon).trim(), h.substring(colon + 1).trim()));
                    }
                }
            }
            StringBuilder query = new StringBuilder();
            TypedOutput body = null;
            Annotation[][] paramAnnotations = method.getParameterAnnotations();
            Type[] paramTypes = method.getGenericParameterTypes();
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                for (Annotation a : paramAnnotations[i]) {
                    if (a instanceof Url) {
                        path = (String) arg;
                    } else if (a instanceof Body) {
                        body = convertRequest(paramTypes[i], paramAnnotations[i], arg);
                    } else if (a instanceof Query && arg != null) {
                        query.append(query.length() == 0 ? "" : "&").append(encode(((Query) a).value()))
                                .append('=').append(encode(String.valueOf(arg)));
                    } else if (a instanceof FieldMap && arg != null) {
                        StringBuilder form = new StringBuilder();
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) arg).entrySet()) {
                            form.append(form.length() == 0 ? "" : "&").append(encode(String.valueOf(e.getKey())))
                                    .append('=').append(encode(String.valueOf(e.getValue())));
                        }
                        // @FieldMap becomes a form body here whether or not the method carries
                        // @FormUrlEncoded, unlike Retrofit, which rejects @FieldMap on a method
                        // without it.
                        body = new TypedByteArray("application/x-www-form-urlencoded; charset=UTF-8",
                                form.toString().getBytes("UTF-8"));
                    } else if (a instanceof HeaderList && arg != null) {
                        headers.addAll((List<Header>) arg);
                    }
                }
            }
            // Relative paths resolve against the base URL; absolute ones are kept as they are.
            String url = new URL(new URL(baseUrl), path).toString();
            if (query.length() > 0) {
                url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            return new Request.Builder().url(url).headers(headers).method(httpMethod, body).build();
        }

        @SuppressWarnings("unchecked")
        private TypedOutput convertRequest(Type type, Annotation[] paramAnnotations, Object arg) throws IOException {
            if (arg instanceof TypedOutput) {
                return (TypedOutput) arg;
            }
            Converter<Object, TypedOutput> converter = factory == null ? null
                    : (Converter<Object, TypedOutput>) factory.requestBodyConverter(type, paramAnnotations,
                    method.getAnnotations(), Retrofit.this);
            if (converter == null) {
                throw new IllegalArgumentException("No request body converter for " + type + " in " + method);
            }
            return converter.convert(arg);
        }

        private Object convertResponse(TypedInput raw) throws IOException {
            Type generic = method.getGenericReturnType();
            Type type = generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
            if (type == TypedInput.class) {
                return raw;
            }
            // String bodies are read as text, as a JSON converter could not turn an object into a String.
            Converter<TypedInput, ?> converter = type == String.class || factory == null ? null
                    : factory.responseBodyConverter(type, method.getAnnotations(), Retrofit.this);
            if (converter != null) {
                return converter.convert(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = raw.in()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString(MimeUtil.parseCharset(raw.mimeType(), "UTF-8"));
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Hands the request to the link at index; past the end, the chain gives null. */
    private static final class RealChain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final Request request;

        RealChain(List<Interceptor> interceptors, int index, Request request) {
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public SsResponse proceed(Request request) throws Exception {
            // Past the last interceptor this chain returns null and sends nothing itself, unlike
            // the library, which performs the HTTP request once the interceptors pass it on, so
            // here the last interceptor from the supplier must answer.
            if (index >= interceptors.size()) {
                return null;
            }
            return interceptors.get(index).intercept(new RealChain(interceptors, index + 1, request));
        }
    }
}
