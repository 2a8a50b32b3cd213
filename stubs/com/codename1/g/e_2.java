// Stand-in for the framework's ConnectionRequest: one HTTP request over HttpURLConnection. The URL's
// host is sent to this machine when the system property "stubs.server" is set (see resolve).
// Progress events (1 start, 2 bytes sent, 3 reply coming, 4 done) go to the NetworkManager's progress
// listeners; the reply, or the error, goes to the response listeners.
package com.codename1.g;

import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class e_2 {
    private String url;
    private boolean post;
    private String method;
    private String contentType;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> arguments = new LinkedHashMap<>();
    private final Vector<b_2> responseListeners = new Vector<>();
    private final Vector<b_2> responseCodeListeners = new Vector<>();
    private int connectTimeout;
    private int readTimeout;
    private int silentRetryCount;
    private boolean readResponseForErrors;
    private volatile boolean killed;
    private volatile boolean retry;
    private volatile HttpURLConnection connection;
    private int responseCode;
    private String responseContentType = "";

    public e_2() {
    }

    /** The address the request really goes to: https://HOST/PATH becomes ${stubs.server}/HOST/PATH when that property is set */
    public static String resolve(String url) {
        String server = System.getProperty("stubs.server");
        if (server != null && url.startsWith("https://")) {
            return server + "/" + url.substring("https://".length());
        }
        return url;
    }

    /** setPost */
    public void a(boolean post) {
        this.post = post;
    }

    /** setUrl */
    public void f(String url) {
        this.url = url;
    }

    /** getUrl */
    public String J() {
        return url;
    }

    /** addArgument */
    public void d(String key, String value) {
        arguments.put(key, value);
    }

    /** addRequestHeader */
    public void b(String name, String value) {
        headers.put(name, value);
    }

    /** setContentType */
    public void d(String contentType) {
        this.contentType = contentType;
    }

    /** setHttpMethod */
    public void b(String method) {
        this.method = method;
    }

    /** setFailSilently: the stand-in never shows error dialogs */
    public void d(boolean failSilently) {
    }

    /** setReadResponseForErrors: the request handles its own error replies */
    public void e(boolean readResponseForErrors) {
        this.readResponseForErrors = readResponseForErrors;
    }

    /** isReadResponseForErrors */
    public boolean R() {
        return readResponseForErrors;
    }

    /** setTimeout */
    public void a(int millis) {
        connectTimeout = millis;
    }

    /** setSilentRetryCount */
    public void b(int count) {
        silentRetryCount = count;
    }

    /** getSilentRetryCount */
    public int Q() {
        return silentRetryCount;
    }

    /** setReadTimeout */
    public void c(int millis) {
        readTimeout = millis;
    }

    /** setPriority: one request per thread, so there is nothing to order */
    public void a(byte priority) {
    }

    /** addResponseListener: gets the reply, or the error, of each run */
    public void a(b_2 l) {
        responseListeners.addElement(l);
    }

    /** addResponseCodeListener: told of each reply with an error code before it is reported; may retry or kill */
    public void c(b_2 l) {
        responseCodeListeners.addElement(l);
    }

    /** getResponseContentType */
    public String T() {
        return responseContentType;
    }

    /** getResponseCode */
    public int n() {
        return responseCode;
    }

    /** retry: run the request again once the current reply is handled */
    public void r() {
        retry = true;
    }

    /** kill */
    public void g() {
        killed = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /** isKilled */
    protected boolean C() {
        return killed;
    }

    /** buildRequestBody: by default the arguments, form-encoded */
    protected void a(OutputStream os) throws IOException {
        os.write(query().getBytes(StandardCharsets.UTF_8));
    }

    /** readResponse: by default the reply's bytes go to the response listeners */
    protected void a(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        in.transferTo(data);
        fireResponseListener(new n(this, data.toByteArray()));
    }

    /** handleException: the error goes to the response listeners */
    protected void a(Exception err) {
        fireResponseListener(new n(this, err, responseCode > 0 ? String.valueOf(responseCode) : null));
    }

    /** postResponse */
    protected void f() {
    }

    /** shouldAutoCloseResponse */
    protected boolean b_() {
        return true;
    }

    protected void fireResponseListener(a_2 evt) {
        for (b_2 l : new Vector<>(responseListeners)) {
            l.a(evt);
        }
    }

    private String query() {
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : arguments.entrySet()) {
            if (q.length() > 0) {
                q.append('&');
            }
            q.append(t.a(e.getKey())).append('=').append(t.a(e.getValue() == null ? "" : e.getValue()));
        }
        return q.toString();
    }

    /** Runs the request on the calling thread: the reply, its listeners and postResponse, or the error */
    void perform() {
        o network = o.g();
        do {
            retry = false;
            responseCode = 0;
            try {
                network.fireProgress(new n(this, 1));
                String target = url;
                if (!post && !arguments.isEmpty()) {
                    target += (target.contains("?") ? "&" : "?") + query();
                }
                HttpURLConnection c = (HttpURLConnection) new URL(resolve(target)).openConnection();
                connection = c;
                if (killed) {
                    throw new IOException("Request killed");
                }
                c.setConnectTimeout(connectTimeout);
                c.setReadTimeout(readTimeout);
                c.setRequestMethod(method != null ? method : post ? "POST" : "GET");
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
                if (post || "PUT".equals(method)) {
                    c.setRequestProperty("Content-Type", contentType != null ? contentType
                            : "application/x-www-form-urlencoded");
                    c.setDoOutput(true);
                    c.setChunkedStreamingMode(8192);
                    try (OutputStream os = new Progress(c.getOutputStream())) {
                        a(os);
                    }
                }
                responseCode = c.getResponseCode();
                responseContentType = c.getContentType() == null ? "" : c.getContentType();
                if (responseCode >= 400) {
                    InputStream err = c.getErrorStream();
                    String body = err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8);
                    for (b_2 l : new Vector<>(responseCodeListeners)) {
                        l.a(new n(this, responseCode, body));
                    }
                    if (retry && !killed) {
                        continue;
                    }
                    throw new IOException("HTTP " + responseCode + ": " + body);
                }
                network.fireProgress(new n(this, 3));
                InputStream in = c.getInputStream();
                a(in);
                if (b_()) {
                    in.close();
                }
                f();
                network.fireProgress(new n(this, 4));
            } catch (IOException | RuntimeException e) {
                a(killed && responseCode < 400 ? new IOException("Request killed", e) : e);
            } finally {
                connection = null;
            }
        } while (retry && !killed);
    }

    /** Counts the body bytes as they are sent and reports them as progress */
    private class Progress extends FilterOutputStream {
        private long sent;

        Progress(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (killed) {
                throw new IOException("Request killed");
            }
            out.write(b, off, len);
            sent += len;
            o.g().fireProgress(new n(e_2.this, 2, String.valueOf(sent)));
        }
    }
}
