// Stand-in for the campaign backend that can't be had (the code's "*.example" hosts): a small HTTP
// server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port, that answers the
// paths the code calls from the state it keeps, and sends its own clock in X-Bdn-Timestamp.
package com.bytedance.ug.sdk.luckydog.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LuckyDogBackendStandIn {

    /** The header LuckyDogTimeInterceptor reads: the server's clock in epoch milliseconds. */
    public static final String TIME_HEADER = "X-Bdn-Timestamp";

    private static final int ERR_SUCCESS = 0;
    private static final int ERR_SYSTEM = 1;
    private static final int ERR_PARAM = 2;
    private static final int ERR_SETTINGS_NO_CHANGE = 300;

    private final SecureRandom random = new SecureRandom();

    private HttpServer server;
    private String baseUrl;

    private JSONObject settings = new JSONObject();
    private int settingsVersion = 0;
    private long clockOffsetMs = 0;
    private JSONObject interactiveLetter;
    private int usageInterval = 60;
    private int readInterval = 30;
    private final Set<String> expiredCrossTokens = new HashSet<>();
    private final Map<String, JSONObject> coldPopups = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Deque<Integer>> failures = new LinkedHashMap<>();

    private final Map<String, Issued> issued = new LinkedHashMap<>();
    private final List<JSONObject> installAcks = new ArrayList<>();
    private final List<JSONObject> reackInstalls = new ArrayList<>();
    private final Map<String, Long> sceneSeconds = new LinkedHashMap<>();
    private long usageSeconds;
    private long readSeconds;
    private final List<Received> callbacks = new ArrayList<>();
    private final Map<String, Received> lastRequests = new LinkedHashMap<>();
    private final List<Received> received = new ArrayList<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();

    /** One request as the backend received it. */
    public static final class Received {
        public final String method;
        public final String path;
        /** Decoded query parameters, first value of each name. */
        public final Map<String, String> params;
        /** Header names in lower case, first value of each. */
        public final Map<String, String> headers;
        public final String body;
        /** The body as JSON, or the form fields of a form body as a JSON object; never null. */
        public final JSONObject json;

        Received(String method, String path, Map<String, String> params, Map<String, String> headers,
                 String body, JSONObject json) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
            this.json = json;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + " " + body;
        }
    }

    /** What apply_token issued for one token. */
    private static final class Issued {
        final String actBase;
        final String actData;
        final Map<String, String> hashes = new LinkedHashMap<>();

        Issued(String actBase, String actData) {
            this.actBase = actBase;
            this.actData = actData;
        }
    }

    // ---- life cycle ----

    /** Binds 127.0.0.1 on a free port and returns the base url, e.g. "http://127.0.0.1:41234". */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    public synchronized String baseUrl() {
        return baseUrl;
    }

    /** Stops outside the lock: HttpServer.stop waits for a request that may be waiting for it. */
    public void stop() {
        HttpServer stopping;
        synchronized (this) {
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    // ---- state a test sets ----

    /**
     * The settings document get_settings answers with. The backend keeps its "version": a document
     * that differs from the current one raises it by one.
     */
    public synchronized void setSettings(JSONObject document) {
        JSONObject copy = copy(document == null ? new JSONObject() : document);
        copy.remove("version");
        JSONObject current = copy(settings);
        current.remove("version");
        if (settingsVersion == 0 || !current.toString().equals(copy.toString())) {
            settingsVersion++;
        }
        try {
            copy.put("version", settingsVersion);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        settings = copy;
    }

    public void setSettings(String document) {
        setSettings(parse(document));
    }

    public synchronized int settingsVersion() {
        return settingsVersion;
    }

    /**
     * The next request whose path ends with pathSuffix fails: with that HTTP code and an empty body,
     * or, for 200, with err_no 1. Calls queue up.
     */
    public synchronized void failNext(String pathSuffix, int httpCode) {
        Deque<Integer> queue = failures.get(pathSuffix);
        if (queue == null) {
            queue = new ArrayDeque<>();
            failures.put(pathSuffix, queue);
        }
        queue.add(httpCode);
    }

    /** Moves the backend's clock (sent in X-Bdn-Timestamp) by this many ms from the system clock. */
    public synchronized void setClockOffset(long ms) {
        clockOffsetMs = ms;
    }

    /** The backend's clock in epoch ms. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    /** The letter_data interactive/get_data answers with; null for none. */
    public synchronized void setInteractiveLetter(JSONObject letterData) {
        interactiveLetter = letterData == null ? null : copy(letterData);
    }

    /** usage_interval and read_interval that ack_time answers with (seconds). */
    public synchronized void setAckTimeIntervals(int usageIntervalSec, int readIntervalSec) {
        usageInterval = usageIntervalSec;
        readInterval = readIntervalSec;
    }

    /** ack_time answers this cross token in expired_cross_tokens when a request carries it. */
    public synchronized void expireCrossToken(String crossToken) {
        expiredCrossTokens.add(crossToken);
    }

    /** The popup the cold-popup activity url with this path answers with (settings cold_popup). */
    public synchronized void setColdPopup(String path, JSONObject popup) {
        coldPopups.put(path, copy(popup));
    }

    /** A file (an image the code downloads) that GET path answers with as it is. */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content.clone());
    }

    // ---- state a test reads ----

    public synchronized List<String> issuedTokens() {
        return new ArrayList<>(issued.keySet());
    }

    /** activity_id to act_hash issued for this token; empty for a token never issued. */
    public synchronized Map<String, String> issuedHashes(String token) {
        Issued item = issued.get(token);
        return item == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(item.hashes);
    }

    /** Bodies of the ack_install requests received. */
    public synchronized List<JSONObject> installAcks() {
        return new ArrayList<>(installAcks);
    }

    /** Bodies of the reack_install requests received (each carries cross_token). */
    public synchronized List<JSONObject> reackInstalls() {
        return new ArrayList<>(reackInstalls);
    }

    /** scene_id to the sum of scene_time received by ack_time. */
    public synchronized Map<String, Long> sceneSeconds() {
        return new LinkedHashMap<>(sceneSeconds);
    }

    public synchronized long usageSeconds() {
        return usageSeconds;
    }

    public synchronized long readSeconds() {
        return readSeconds;
    }

    /** Popup callback requests received. */
    public synchronized List<Received> callbacks() {
        return new ArrayList<>(callbacks);
    }

    /** The last request whose path ends with pathSuffix, or null. */
    public synchronized Received lastRequest(String pathSuffix) {
        Received found = null;
        for (Map.Entry<String, Received> entry : lastRequests.entrySet()) {
            if (entry.getKey().endsWith(pathSuffix)) {
                found = entry.getValue();
            }
        }
        return found;
    }

    /** The requests whose path ends with pathSuffix, in the order received. */
    public synchronized List<Received> requests(String pathSuffix) {
        List<Received> found = new ArrayList<>();
        for (Received request : received) {
            if (request.path.endsWith(pathSuffix)) {
                found.add(request);
            }
        }
        return found;
    }

    /** How many requests with a path ending with pathSuffix were received. */
    public synchronized int requestCount(String pathSuffix) {
        int count = 0;
        for (Map.Entry<String, Integer> entry : requestCounts.entrySet()) {
            if (entry.getKey().endsWith(pathSuffix)) {
                count += entry.getValue();
            }
        }
        return count;
    }

    // ---- serving ----

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        String answer;
        byte[] file = null;
        try {
            Received request = read(exchange);
            synchronized (this) {
                lastRequests.put(request.path, request);
                received.add(request);
                Integer count = requestCounts.get(request.path);
                requestCounts.put(request.path, count == null ? 1 : count + 1);
                Integer failure = takeFailure(request.path);
                if (failure != null && failure != 200) {
                    code = failure;
                    answer = "";
                } else if (failure != null) {
                    code = 200;
                    answer = error(ERR_SYSTEM, "failed on request", request).toString();
                } else if (files.containsKey(request.path)) {
                    code = 200;
                    answer = "";
                    file = files.get(request.path);
                } else {
                    JSONObject json = answer(request);
                    code = json == null ? 404 : 200;
                    answer = json == null ? "" : json.toString();
                }
            }
        } catch (Exception e) {
            code = 500;
            answer = "";
        }
        byte[] bytes = file != null ? file : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set(TIME_HEADER, String.valueOf(now()));
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private Integer takeFailure(String path) {
        for (Map.Entry<String, Deque<Integer>> entry : failures.entrySet()) {
            if (path.endsWith(entry.getKey()) && !entry.getValue().isEmpty()) {
                return entry.getValue().poll();
            }
        }
        return null;
    }

    /** The answer for a request, or null for a path this backend does not serve. */
    private JSONObject answer(Received request) throws JSONException {
        String path = request.path;
        if (path.endsWith("/settings/get_settings/")) {
            return getSettings(request);
        } else if (path.endsWith("/activity/apply_token/")) {
            return applyToken(request);
        } else if (path.endsWith("/activity/refresh_act_id/")) {
            return refreshActId(request);
        } else if (path.endsWith("/reack_install/")) {
            reackInstalls.add(request.json);
            return success(request);
        } else if (path.endsWith("/ack_install/")) {
            installAcks.add(request.json);
            return success(request);
        } else if (path.endsWith("/ack_time/")) {
            return ackTime(request);
        } else if (path.endsWith("/interactive/get_data/")) {
            JSONObject data = new JSONObject();
            if (interactiveLetter != null) {
                data.put("letter_data", copy(interactiveLetter));
            }
            return success(request).put("data", data);
        } else if (coldPopups.containsKey(path)) {
            return success(request).put("data", copy(coldPopups.get(path)));
        } else if (callbackPaths().contains(path)) {
            callbacks.add(request);
            return success(request);
        }
        return null;
    }

    private JSONObject getSettings(Received request) throws JSONException {
        JSONObject actCommon = request.json.optJSONObject("act_common");
        int clientVersion = actCommon == null ? 0 : actCommon.optInt("settings_version", 0);
        if (settingsVersion > 0 && clientVersion == settingsVersion) {
            return error(ERR_SETTINGS_NO_CHANGE, "settings not changed", request);
        }
        return success(request).put("data", copy(settings));
    }

    private JSONObject applyToken(Received request) throws JSONException {
        String validKey = request.params.get("valid_key");
        if (validKey == null || validKey.isEmpty()) {
            return error(ERR_PARAM, "valid_key is empty", request);
        }
        String token = randomHex(16);
        Issued item = new Issued(randomHex(12), randomHex(12));
        issued.put(token, item);
        issueHashes(item);
        JSONObject data = new JSONObject();
        data.put("act_token", token);
        JSONObject result = success(request).put("data", data);
        result.put("act_common", actCommon(token));
        return result;
    }

    private JSONObject refreshActId(Received request) throws JSONException {
        String token = tokenOf(request);
        Issued item = token == null ? null : issued.get(token);
        if (item == null) {
            return error(ERR_PARAM, "unknown act_token", request);
        }
        issueHashes(item);
        return success(request);
    }

    private JSONObject ackTime(Received request) throws JSONException {
        JSONObject body = request.json;
        usageSeconds += body.optLong("usage_time", 0);
        readSeconds += body.optLong("read_time", 0);
        JSONArray scenes = body.optJSONArray("scenes");
        if (scenes != null) {
            for (int i = 0; i < scenes.length(); i++) {
                JSONObject scene = scenes.optJSONObject(i);
                if (scene == null) {
                    continue;
                }
                String sceneId = scene.optString("scene_id");
                Long had = sceneSeconds.get(sceneId);
                sceneSeconds.put(sceneId, (had == null ? 0 : had) + scene.optLong("scene_time", 0));
            }
        }
        JSONArray expired = new JSONArray();
        JSONArray crossTokens = body.optJSONArray("cross_tokens");
        if (crossTokens != null) {
            for (int i = 0; i < crossTokens.length(); i++) {
                String crossToken = crossTokens.optString(i);
                if (expiredCrossTokens.contains(crossToken)) {
                    expired.put(crossToken);
                }
            }
        }
        JSONObject data = new JSONObject();
        data.put("usage_interval", usageInterval);
        data.put("read_interval", readInterval);
        data.put("expired_cross_tokens", expired);
        return success(request).put("data", data);
    }

    /** Gives every activity the settings name, and that has none yet, a new act hash. */
    private void issueHashes(Issued item) {
        for (String activityId : activityIds()) {
            if (!item.hashes.containsKey(activityId)) {
                item.hashes.put(activityId, randomHex(16));
            }
        }
    }

    /** Activity ids named by passport_data.activity_id_list and activity_data[].activity_id. */
    private Set<String> activityIds() {
        Set<String> ids = new LinkedHashSet<>();
        Object passport = asJson(settings.opt("passport_data"));
        if (passport instanceof JSONObject) {
            JSONArray list = ((JSONObject) passport).optJSONArray("activity_id_list");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (!list.optString(i).isEmpty()) {
                    ids.add(list.optString(i));
                }
            }
        }
        Object activityData = asJson(settings.opt("activity_data"));
        if (activityData instanceof JSONArray) {
            JSONArray list = (JSONArray) activityData;
            for (int i = 0; i < list.length(); i++) {
                JSONObject activity = list.optJSONObject(i);
                if (activity != null && !activity.optString("activity_id").isEmpty()) {
                    ids.add(activity.optString("activity_id"));
                }
            }
        }
        return ids;
    }

    /** Paths of every callback_url the backend handed out: in its settings, letter and cold popups. */
    private Set<String> callbackPaths() {
        Set<String> urls = new HashSet<>();
        collectCallbackUrls(settings, urls);
        collectCallbackUrls(interactiveLetter, urls);
        for (JSONObject popup : coldPopups.values()) {
            collectCallbackUrls(popup, urls);
        }
        Set<String> paths = new HashSet<>();
        for (String url : urls) {
            try {
                String path = URI.create(url).getPath();
                if (path != null && !path.isEmpty()) {
                    paths.add(path);
                }
            } catch (IllegalArgumentException ignored) {
                // not a url: nothing the code could call
            }
        }
        return paths;
    }

    private static void collectCallbackUrls(Object node, Set<String> urls) {
        Object json = asJson(node);
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                if ("callback_url".equals(key) && value instanceof String) {
                    urls.add((String) value);
                } else {
                    collectCallbackUrls(value, urls);
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                collectCallbackUrls(array.opt(i), urls);
            }
        }
    }

    // ---- envelopes ----

    private JSONObject success(Received request) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("err_no", ERR_SUCCESS);
        result.put("act_common", actCommon(tokenOf(request)));
        return result;
    }

    private JSONObject error(int errNo, String tips, Received request) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("err_no", errNo);
        result.put("err_tips", tips);
        result.put("act_common", actCommon(tokenOf(request)));
        return result;
    }

    /** settings_version always; act_base, act_data and activity_infos for a token it issued. */
    private JSONObject actCommon(String token) throws JSONException {
        JSONObject common = new JSONObject();
        common.put("settings_version", settingsVersion);
        Issued item = token == null ? null : issued.get(token);
        if (item != null) {
            common.put("act_base", item.actBase);
            common.put("act_data", item.actData);
            JSONArray infos = new JSONArray();
            for (Map.Entry<String, String> entry : item.hashes.entrySet()) {
                JSONObject info = new JSONObject();
                info.put("activity_id", entry.getKey());
                info.put("act_hash", entry.getValue());
                info.put("is_union_login", false);
                infos.put(info);
            }
            common.put("activity_infos", infos);
        }
        return common;
    }

    /** The act token a request carries: query luckydog_token, else body act_common.act_token. */
    private static String tokenOf(Received request) {
        String token = request.params.get("luckydog_token");
        if (token == null || token.isEmpty()) {
            JSONObject actCommon = request.json.optJSONObject("act_common");
            token = actCommon == null ? null : actCommon.optString("act_token", null);
        }
        return token == null || token.isEmpty() ? null : token;
    }

    // ---- reading requests ----

    private static Received read(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            if (!entry.getValue().isEmpty()) {
                headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
            }
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        JSONObject json = new JSONObject();
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            try {
                json = new JSONObject(trimmed);
            } catch (JSONException ignored) {
                // left empty: the body is kept as text
            }
        } else if (!trimmed.isEmpty()) {
            for (Map.Entry<String, String> field : form(trimmed).entrySet()) {
                try {
                    json.put(field.getKey(), field.getValue());
                } catch (JSONException ignored) {
                    // a null name cannot come out of form()
                }
            }
        }
        return new Received(exchange.getRequestMethod(), uri.getPath(), form(uri.getRawQuery()),
                headers, body, json);
    }

    /** Decodes "a=1&b=2" into a map, first value of each name. */
    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!map.containsKey(name)) {
                map.put(name, value);
            }
        }
        return map;
    }

    // ---- small helpers ----

    /** A JSON value given as its text (as settings values may be) parsed; anything else as is. */
    private static Object asJson(Object value) {
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                if (text.startsWith("{")) {
                    return new JSONObject(text);
                } else if (text.startsWith("[")) {
                    return new JSONArray(text);
                }
            } catch (JSONException ignored) {
                // plain text
            }
        }
        return value;
    }

    private static JSONObject copy(JSONObject object) {
        return parse(object.toString());
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + text, e);
        }
    }

    private String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
