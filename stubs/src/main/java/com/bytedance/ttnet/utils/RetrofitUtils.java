// Stand-in for the outside network library's entry points: the global interceptor chain, Retrofit
// instances doing real HTTP over java.net.HttpURLConnection, GZIP compression and file download.
// With the system property "stub.backend" set (e.g. "http://127.0.0.1:8080"), requests to hosts
// ending in ".example" go to that address instead (path and query kept).
package com.bytedance.ttnet.utils;

import android.util.Pair;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public class RetrofitUtils {
    public enum CompressType {
        GZIP
    }

    public static final String BACKEND_PROPERTY = "stub.backend";
    private static final List<Interceptor> sInterceptors = new CopyOnWriteArrayList<>();

    /** The last link of every chain: performs the request; a blocked (null) request gives null. */
    private static final Interceptor NETWORK = chain -> {
        Request request = chain.request();
        return request == null ? null : perform(request);
    };

    /** Adds to the chain that runs, in order, before every call of every Retrofit made here. */
    public static void addInterceptor(Interceptor interceptor) {
        sInterceptors.add(interceptor);
    }

    /** Per call, the chain is: global interceptors, then the given ones (may be null), then the request. */
    public static Retrofit createSsRetrofit(String baseUrl, List<Interceptor> interceptors, Converter.Factory factory) {
        return new Retrofit(baseUrl, factory, () -> {
            List<Interceptor> chain = new ArrayList<>(sInterceptors);
            if (interceptors != null) {
                chain.addAll(interceptors);
            }
            chain.add(NETWORK);
            return chain;
        });
    }

    /** A Retrofit without converter factory: bodies come out as String. */
    public static Retrofit getSsRetrofit(String baseUrl) {
        return createSsRetrofit(baseUrl, null, null);
    }

    /** The compressed data and the type used; null on failure. */
    public static Pair<byte[], CompressType> tryCompressData(byte[] data, CompressType type) {
        if (data == null || type != CompressType.GZIP) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            return null;
        }
        return new Pair<>(out.toByteArray(), type);
    }

    /**
     * Blocking download of url to dir/fileName, through a temporary file named after key. Fails
     * (false, nothing left behind) on a non-2xx status or when the body exceeds maxLength bytes.
     * The Object parameters are unused.
     */
    public static boolean downloadFile(int maxLength, String url, String dir, Object unused3, String fileName,
                                       Object unused5, String key, Object unused7, Object unused8,
                                       Object unused9, Object unused10) throws Exception {
        HttpURLConnection conn = open(url);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300 || conn.getContentLengthLong() > maxLength) {
                return false;
            }
            File target = new File(dir, fileName);
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            File tmp = new File(parent, fileName + "." + key + ".tmp");
            long total = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    total += n;
                    if (total > maxLength) {
                        break;
                    }
                    out.write(buf, 0, n);
                }
            }
            if (total > maxLength || (target.exists() && !target.delete()) || !tmp.renameTo(target)) {
                tmp.delete();
                return false;
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    private static SsResponse<Object> perform(Request request) throws IOException {
        HttpURLConnection conn = open(request.getUrl());
        try {
            conn.setRequestMethod(request.getMethod().toUpperCase());
            boolean hasContentType = false;
            for (Header h : request.getHeaders()) {
                if (h != null && h.getName() != null && h.getValue() != null) {
                    conn.addRequestProperty(h.getName(), h.getValue());
                    hasContentType |= "Content-Type".equalsIgnoreCase(h.getName());
                }
            }
            if (request.getBody() != null && !"GET".equalsIgnoreCase(request.getMethod())) {
                if (!hasContentType && request.getBody().mimeType() != null) {
                    conn.setRequestProperty("Content-Type", request.getBody().mimeType());
                }
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    request.getBody().writeTo(out);
                }
            }
            int code = conn.getResponseCode();
            List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    for (String v : e.getValue()) {
                        headers.add(new Header(e.getKey(), v));
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                if (in != null) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        bytes.write(buf, 0, n);
                    }
                }
            }
            TypedByteArray body = new TypedByteArray(conn.getContentType(), bytes.toByteArray());
            return new SsResponse<>(new Response(code, headers, body), body);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(redirect(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /** Sends hosts ending in ".example" to the address in the "stub.backend" property, if set. */
    private static String redirect(String url) throws IOException {
        String backend = System.getProperty(BACKEND_PROPERTY);
        URL u = new URL(url);
        if (backend == null || backend.isEmpty() || !u.getHost().toLowerCase().endsWith(".example")) {
            return url;
        }
        URL b = new URL(backend);
        return b.getProtocol() + "://" + b.getAuthority() + u.getFile();
    }
}
