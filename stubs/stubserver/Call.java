// Stand-in server: one HTTP call as the stand-in services see it, with helpers to read it and to answer it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

final class Call {
    /** An answer given by throwing it; the server sends it unless the call has been answered. */
    static final class Reply extends RuntimeException {
        final int code;
        final String type, body;

        Reply(int code, String type, String body) {
            super(body, null, false, false);
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply(int code, JSONObject json) {
            this(code, "application/json", format(json));
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final HttpExchange ex;
    /** Method (X-HTTP-Method-Override wins), the host the app named, and the decoded path after it. */
    final String method, host, path;
    final Map<String, String> query;
    boolean answered;

    Call(HttpExchange ex) {
        this.ex = ex;
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        method = (override != null ? override : ex.getRequestMethod()).toUpperCase(Locale.ROOT);
        String p = ex.getRequestURI().getPath();
        int slash = p.indexOf('/', 1);
        host = (slash < 0 ? p.substring(1) : p.substring(1, slash)).toLowerCase(Locale.ROOT);
        path = slash < 0 ? "" : p.substring(slash);
        query = form(ex.getRequestURI().getRawQuery());
    }

    /** Decodes k=v&k=v (URL-encoded) into an ordered map. */
    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) map.put(decode(k), decode(v));
        }
        return map;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The token of an "Authorization: Bearer" header, or null. */
    String bearer() {
        String h = header("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    InputStream in() {
        return ex.getRequestBody();
    }

    String body() throws IOException {
        return new String(in().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty body or "null" gives an empty object. */
    JSONObject json() throws IOException, JSONException {
        return json(body());
    }

    static JSONObject json(String text) throws JSONException {
        String t = text == null ? "" : text.trim();
        return t.isEmpty() || t.equals("null") ? new JSONObject() : new JSONObject(t);
    }

    /** Query parameters and form-encoded body parameters together (the body wins). */
    Map<String, String> params() throws IOException {
        Map<String, String> map = new LinkedHashMap<>(query);
        map.putAll(form(body()));
        return map;
    }

    void setHeader(String name, String value) {
        ex.getResponseHeaders().set(name, value);
    }

    void send(int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        answered = true;
        setHeader("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    void json(int code, JSONObject json) throws IOException {
        send(code, "application/json", format(json));
    }

    /** JSON text, with org.json's "\/" escapes written as plain "/". */
    static String format(JSONObject json) {
        return json.toString().replace("\\/", "/");
    }

    void redirect(String location) throws IOException {
        setHeader("Location", location);
        send(302, "text/plain", "Redirecting");
    }

    /** Answers with length bytes read from in, which is closed afterwards. */
    void stream(int code, String type, InputStream in, long length) throws IOException {
        answered = true;
        setHeader("Content-Type", type);
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (in) {
            if (length > 0) try (OutputStream out = ex.getResponseBody()) {
                in.transferTo(out);
            }
        }
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject set(JSONObject o, String key, Object value) {
        try {
            return value == null ? o : o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A fresh random hex string of the given number of bytes. */
    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** A person's name made from an account id, e.g. "dropbox-user" gives "Dropbox User". */
    static String displayName(String account) {
        StringBuilder sb = new StringBuilder();
        for (String w : account.split("-")) {
            if (w.isEmpty()) continue;
            sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }
}
