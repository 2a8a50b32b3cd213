/*
 * Runs an OAuth 2 authorization-code sign-in and keeps the result as an AccessToken stored under
 * storageKey. authorize first calls checkToken, which reloads the stored token. checkToken accepts
 * a token that expires at least ten minutes from now or has no expiry, and otherwise tries a
 * RefreshRequest when a refresh token exists. Only when checkToken returns false does authorize
 * load an authorization form and place the component from buildBrowser in it. When that component
 * sees redirectUri with a code, the code is posted to tokenUrl and the reply becomes the saved
 * token passed to the callback. The token field is shared by all these paths and is rewritten by
 * every checkToken call.
 */
package com.alrero.mobile.oauth;

import app.backup.BackupStateMachine;

import com.alrero.mobile.backup2.TempStorage;
import com.codename1.g.t;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;
import com.codename1.q.d_2;
import com.codename1.q.j.f;
import com.codename1.q.j_2;
import com.codename1.q.k;
import com.codename1.q.l;
import com.codename1.q.o;
import com.codename1.q.s;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class OAuth2Client {

    /**
     * The key that saveToken writes and checkToken reads. The entry under it must be an
     * AccessToken or absent, because checkToken casts it.
     */
    private String storageKey;
    private b_2 errorListener;
    private Hashtable extraParams;
    private String authUrl;
    private String redirectUri;
    private String clientId;
    private String scope;
    private String clientSecret;
    private String tokenUrl;
    /**
     * Rewritten by every checkToken call and by each reply that carries a non-empty access_token.
     * RefreshRequest falls back on its refresh token when a reply omits one.
     */
    private AccessToken token;
    private boolean closeWhenDone = true;
    /**
     * Gates only the calls to onTokenReady in checkToken and RefreshRequest. Refresh requests are
     * sent whether it is set or not.
     */
    private boolean refreshEnabled = true;
    /**
     * When true, the code exchange adds grant_type=authorization_code. Refresh requests always
     * send grant_type=refresh_token.
     */
    private boolean includeGrantType = true;
    /**
     * Reset to 1 by each authorize call, so the Back handler acts once per flow.
     */
    private int backPressCount = 1;

    public void setCloseWhenDone(boolean closeWhenDone) {
        this.closeWhenDone = closeWhenDone;
    }

    /**
     * Same as the full constructor with includeGrantType set to true.
     */
    public OAuth2Client(String storageKey, String authUrl, String clientId, String redirectUri, String scope, String tokenUrl, String clientSecret, Hashtable extraParams) {
        this(storageKey, authUrl, clientId, redirectUri, scope, tokenUrl, clientSecret, extraParams, true);
    }

    public OAuth2Client(String storageKey, String authUrl, String clientId, String redirectUri, String scope, String tokenUrl, String clientSecret, Hashtable extraParams, boolean includeGrantType) {
        this.storageKey = storageKey;
        this.authUrl = authUrl;
        this.redirectUri = redirectUri;
        this.clientId = clientId;
        this.scope = scope;
        this.clientSecret = clientSecret;
        this.tokenUrl = tokenUrl;
        this.extraParams = extraParams;
        this.includeGrantType = includeGrantType;

    }

    /**
     * Returns without doing anything when checkToken succeeds, so the callback is not called for a
     * usable stored token. checkToken may itself call onTokenReady or hand off a refresh request
     * before that decision.
     */
    public void authorize(f finder, s currentForm, b_2 callback) {
        if (!checkToken()) {

            if (currentForm == null) {
                // The fallback form must not be null, because bi() is called on it next.
                currentForm = o.c().x();
            }
            final s returnForm = currentForm;
            s f;
            if (currentForm.bi().equals("FormWizardDestination")) {
                f = finder.a("FormWizardAuthorization", (j_2) null);
            } else {
                f = finder.a("FormAuthorization", (j_2) null);
            }
            f.cL().i();

            final l cb = (l) finder.a("ContainerBrowser", f);
            // buildBrowser gets the starting form, so both the success and the error paths call
            // bN() on the form the user came from.
            com.codename1.d.e_2 wb = (com.codename1.d.e_2) buildBrowser(cb, callback, currentForm);

            cb.b(finder.a("WebBrowserAuthorization", f), wb, null);
            f.G();

            if (errorListener != null) {
            }
            d_2 validButton = (d_2) finder.a("BtnAuthBack", f);
            final l loadingBlock;
            // The MainConLoadingBlock search runs only when the starting form has a
            // ContainerDestinationOuter.
            if (finder.a("ContainerDestinationOuter", currentForm) != null) {
                loadingBlock = (l) findComponent("MainConLoadingBlock", (l) finder.a("ContainerDestinationOuter", currentForm));
            } else {
                loadingBlock = null;
            }
            validButton.a(new b_2() {
                public void a(a_2 evt) {
                    finder.a(returnForm.bi(), (j_2) null).cL().i();
                }
            });

            // Set "Back" as overriding keyboard key
            backPressCount = 1;
            // The first press drops the counter to 0 and returns to the starting form. Later
            // presses do nothing until authorize runs again.
            f.d(new j_2("Back") {
                public void a(a_2 evt) {
                    if (backPressCount == 1) {
                        backPressCount = backPressCount - 1;

                        s thisf = finder.a(returnForm.bi(), (j_2) null);
                        thisf.cL().i();
                        thisf.G();
                    }
                }
            });

            if (loadingBlock != null) {
                ((l) finder.a("ContainerDestinationOuter", currentForm)).b(loadingBlock);
            }

            // A second listener on BtnAuthBack. When the starting form's bi() is FormSocial, it
            // calls u(true) on six buttons fetched through finder. In that case finder must be a
            // BackupStateMachine, otherwise the cast throws ClassCastException.
            validButton.a(new b_2() {
                public void a(a_2 evt) {
                    if (returnForm.bi().equals("FormSocial")) {
                        ((BackupStateMachine) finder).getBtnFacebook(returnForm).u(true);
                        ((BackupStateMachine) finder).getBtnGooglePlus(returnForm).u(true);
                        ((BackupStateMachine) finder).getBtnMicrosoft(returnForm).u(true);
                        ((BackupStateMachine) finder).getBtnTwitter(returnForm).u(true);
                        ((BackupStateMachine) finder).getBtnSinaWeibo(returnForm).u(true);
                        ((BackupStateMachine) finder).getBtnTencentWeibo(returnForm).u(true);
                    }
                }
            });

            f.G();
        }
    }

    /**
     * Depth-first search that returns the first child whose bi() equals componentName, or null if
     * none does. It recurses only into l children whose bi() is non-null.
     */
    private k findComponent(String componentName, l r) {
        for (int c = 0; c < r.M(); c++) {
            if (r.e(c).bi() != null && r.e(c).bi().equals(componentName)) {
                return r.e(c);
            }
            if (r.e(c).bi() != null && (r.e(c) instanceof l)) {
                k componentSkimming = findComponent(componentName, (l) r.e(c));

                if (componentSkimming != null) {
                    return componentSkimming;
                }
            }
        }
        return null;
    }

    // Leaves out the query and fragment, which may carry an authorization code
    private static String withoutQuery(String url) {
        int end = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (fragment > -1 && (end == -1 || fragment < end)) {
            end = fragment;
        }
        return end > -1 ? url.substring(0, end) : url;
    }

    private k buildBrowser(final l cb, final b_2 callback, final s form) {
        // The parameters are built in a fixed order: client_id, redirect_uri, scope, then
        // response_type=code. redirectUri and scope go through t.a, while clientId is inserted
        // unchanged.
        String fullUrl = authUrl + "?client_id=" + clientId + "&redirect_uri=" + t.a(redirectUri) + "&scope=" + t.a(scope);
        fullUrl += "&response_type=code";
        if (extraParams != null) {
            Enumeration ee = extraParams.keys();
            while (ee.hasMoreElements()) {
                String key = (String) ee.nextElement();
                // Extra parameters always follow with '&', because the URL above already contains
                // its '?'. For example, {prompt=consent} appends &prompt=consent.
                fullUrl += "&" + key + "=" + extraParams.get(key).toString();
            }
        }
        com.codename1.q.d.k.a("UTF-8");
        com.codename1.d.e_2 wb = new com.codename1.d.e_2() {
            @Override
            public void a(String url) {
                // URLs under this fixed prefix only get d_() and never reach handleUrl.
                if (url.startsWith("http://www.vendor.example/")) {
                    d_();
                } else {
                    handleUrl(url);
                }
            }

            public void handleUrl(String url) {
                System.out.println("visit " + withoutQuery(url));
                // The code and error handling below apply only to URLs that start with
                // redirectUri. Every URL is printed first without its query.
                if (url.startsWith(redirectUri)) {
                    d_();
                    // We're either getting a token or an error.
                    checkToken();
                    // The checkToken call above has just reloaded token from storage, and its
                    // result is ignored. A code is exchanged only when storage holds no entry, or
                    // an entry with an empty access token. A stored but expired token therefore
                    // blocks the exchange, and the URL drops to the error_reason test or the final
                    // print.
                    if (url.indexOf("code=") > -1 && (token == null || token.getAccessToken() == null || token.getAccessToken().equals(""))) {
                        System.out.println("code " + withoutQuery(url));
                        Hashtable h = parseQuery(url);

                        com.codename1.g.e_2 con = new com.codename1.g.e_2() {
                            //method to parse the resulting stream.
                            protected void a(InputStream input) throws IOException {
                                // Buffers the whole reply 1024 bytes per read before deciding how
                                // to parse it, because the '&' test needs the full text.
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                byte[] b = new byte[1024];

                                int i = -1;
                                while ((i = input.read(b)) != -1) {
                                    out.write(b, 0, i);
                                }
                                out.close();
                                String response = new String(out.toByteArray(), "UTF-8");

                                // The form-encoded branch needs both a text T() and at least one
                                // '&' in the body. A single-pair reply such as access_token=x goes
                                // to the map branch instead.
                                if ((T().startsWith("text/plain") || T().startsWith("text/html")) && response.indexOf("&") > -1) {
                                    String[] pairs = t.b(response, "&");
                                    String refreshToken = "";
                                    String accessToken = "";
                                    long expiryTime = -1;

                                    for (int j = 0; j < pairs.length; j++) {
                                        if (pairs[j].indexOf("=") > 0) {
                                            String[] pair = t.b(pairs[j], "=");
                                            if (pair[0].equals("access_token")) {
                                                accessToken = pair[1];
                                            } else if (pair[0].equals("expires")) {
                                                String strLifetime = String.valueOf(pair[1]);
                                                if (strLifetime != null && !"null".equals(strLifetime)) {
                                                    double lifetime = Double.parseDouble(strLifetime);
                                                    // expires is taken as seconds, possibly fractional,
                                                    // and converted to an absolute time in milliseconds.
                                                    // For example, 3600 gives the current time plus
                                                    // 3,600,000 ms. Without expires, expiryTime stays
                                                    // -1, which checkToken treats as never expiring.
                                                    expiryTime = System.currentTimeMillis() + (long) (lifetime * 1000.0);
                                                }
                                            } else if (pair[0].equals("refresh_token")) {
                                                refreshToken = pair[1];
                                            }
                                        }
                                    }

                                    // A reply with no non-empty access_token saves nothing and
                                    // leaves token as checkToken set it.
                                    if (accessToken != null && !accessToken.equals("")) {
                                        token = new AccessToken(accessToken, refreshToken, expiryTime);
                                        saveToken(token);
                                    }
                                } else {
                                    InputStreamReader jsonText = new InputStreamReader(new ByteArrayInputStream(response.getBytes("UTF-8")), "UTF-8");
                                    Map<String, Object> result = new com.codename1.g.k().a(jsonText);
                                    // A missing access_token becomes null rather than the string
                                    // null, so the check below skips saving it.
                                    String accessToken = result.get("access_token") == null ? null : String.valueOf(result.get("access_token"));

                                    String refreshToken = "";
                                    if (result.get("refresh_token") != null) {
                                        refreshToken = String.valueOf(result.get("refresh_token"));
                                    }
                                    String expires = null;
                                    if (result.get("expires_in") != null) {
                                        expires = String.valueOf(result.get("expires_in"));
                                    }

                                    long expiryTime = -1;
                                    // An absent expires_in, or the literal string null, leaves
                                    // expiryTime at -1. For example, 5400 gives the current time
                                    // plus 5,400,000 ms.
                                    if (expires != null && !"null".equals(expires)) {
                                        double lifetime = Double.parseDouble(expires);
                                        expiryTime = System.currentTimeMillis() + (long) (lifetime * 1000.0);
                                    }

                                    if (accessToken != null && !accessToken.equals("")) {
                                        token = new AccessToken(accessToken, refreshToken, expiryTime);
                                        saveToken(token);
                                    }

                                }
                            }

                            protected void a(Exception err) {
                                super.a(err);
                            }

                            // Calls bN() on the starting form when closeWhenDone is set, then
                            // wraps the current token in an a_2 for the callback. That token may
                            // be null, or the earlier stored entry if the reply yielded no access
                            // token.
                            protected void f() {
                                if (closeWhenDone) {
                                    if (form != null) {
                                        form.bN();
                                    }
                                }

                                if (callback != null) {
                                    callback.a(new a_2(token));
                                }
                            }

                        };

                        con.a(true);
                        con.f(tokenUrl);

                        // The exchange sends client_id, redirect_uri, client_secret and the code
                        // taken from the redirect URL through con.d. grant_type is added only when
                        // includeGrantType is set.
                        con.d("client_id", clientId);
                        con.d("redirect_uri", redirectUri);
                        con.d("client_secret", clientSecret);
                        con.d("code", (String) h.get("code"));
                        if (includeGrantType) {
                            con.d("grant_type", "authorization_code");
                        }
                        com.codename1.g.o.g().a(con);
                        cb.i();
                        cb.G();
                    } else if (url.indexOf("error_reason=") > -1) {
                        // The redirect carries an error reason
                        String error = (String) parseQuery(url).get("error_reason");

                        // The error reason reaches callers only as an IOException message, for
                        // errorListener if set and for the callback. Unlike the success path, bN()
                        // runs here whether or not closeWhenDone is set.
                        if (form != null) {
                            form.bN();
                        }

                        if (errorListener != null) {
                            errorListener.a(new a_2(new IOException(error)));
                        }

                        if (callback != null) {
                            callback.a(new a_2(new IOException(error)));
                        }

                    } else {
                        System.out.println("? : " + url);
                    }
                }
            }
        };
        wb.d(fullUrl);
        return wb;
    }

    public AccessToken getToken() {
        return token;
    }

    private Hashtable parseQuery(String query) {
        int fragment = query.indexOf('#');
        if (fragment > -1) {
            query = query.substring(0, fragment);
        }
        int questionMark = query.indexOf('?');
        if (questionMark > -1) {
            query = query.substring(questionMark + 1);
        }
        Hashtable out = new Hashtable();
        String[] pairs = t.b(query, "&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].indexOf("=") > 0) {
                String[] pair = t.b(pairs[i], "=");
                out.put(pair[0], java.net.URLDecoder.decode(pair[1]));
            }
        }
        return out;
    }

    public void saveToken(Object token) throws IOException {
        TempStorage.saveObject(storageKey, token);
    }

    /**
     * Reloads token from storage on every call and reports whether a usable token is available.
     */
    public boolean checkToken() {
        token = (AccessToken) TempStorage.loadObject(storageKey);
        if (token != null) {
            // Valid means an expiry at least 600,000 ms (ten minutes) beyond now, or -1. For
            // example, an expiry 15 minutes ahead returns true at once, while one 5 minutes ahead
            // goes to the refresh branch.
            if (token.getExpiry() >= (System.currentTimeMillis() + (1000 * 60 * 10)) || token.getExpiry() == -1) {
                // Token is still valid
                if (refreshEnabled) {
                    onTokenReady();
                }
                return true;
            } else {
                // Token has expired.  Try to refresh it.
                if (token.getRefreshToken() == null || token.getRefreshToken().equals("")) {
                    // If there's no refresh token available, then we're done.
                    return false;
                } else {
                    // Posts clientId, redirectUri, clientSecret, the stored refresh token and
                    // grant_type=refresh_token to tokenUrl. RefreshRequest.a parses the reply
                    // stream.
                    RefreshRequest rr = new RefreshRequest();
                    rr.f(this.tokenUrl);
                    rr.a(true);
                    rr.d("application/x-www-form-urlencoded");

                    rr.d("client_id", clientId);
                    rr.d("redirect_uri", redirectUri);
                    rr.d("client_secret", clientSecret);
                    rr.d("refresh_token", token.getRefreshToken());
                    rr.d("grant_type", "refresh_token");
                    rr.d(true);
                    rr.e(true);
                    com.codename1.g.o.g().a(rr);
                    // This test reads token after rr has been handed off. A stored expiry 5
                    // minutes ahead fails the ten-minute test above but passes this one, returning
                    // true while token still holds that entry. An expiry already in the past
                    // returns false unless token has been replaced by then.
                    if (token.getAccessToken() != null && (token.getExpiry() >= System.currentTimeMillis() || token.getExpiry() == -1)) {
                        // Token refresh successful
                        return true;
                    }

                }

            }

        }
        return false;
    }

    /**
     * Empty here. checkToken and RefreshRequest call it when refreshEnabled is set, so a subclass
     * can override it to react to a ready token.
     */
    public void onTokenReady() {
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    static {
        // access_token20 is the same string that AccessToken.b() returns.
        t.a("access_token20", AccessToken.class);
    }

    /**
     * Inner class, so its reply handler reads and replaces the outer token and calls the outer
     * saveToken and onTokenReady.
     */
    public class RefreshRequest extends com.codename1.g.e_2 {

        @Override
        //method to parse the resulting stream.
        protected void a(InputStream input) throws IOException {
            // The whole reply is read into a Map with no content-type check, unlike the code
            // exchange.
            InputStreamReader jsonText = new InputStreamReader(input, "UTF-8");
            Map<String, Object> result = new com.codename1.g.k().a(jsonText);

            String accessToken = result.get("access_token") == null ? null : String.valueOf(result.get("access_token"));

            String refreshToken = null;
            if (result.get("refresh_token") != null) {
                refreshToken = String.valueOf(result.get("refresh_token"));
            }
            // A reply without refresh_token, or with the literal null, keeps the old refresh
            // token. This relies on token being non-null, which holds when checkToken creates this
            // request.
            if (refreshToken == null || refreshToken.equals("null")) {
                refreshToken = token.getRefreshToken();
            }

            String expires = null;
            if (result.get("expires_in") != null) {
                expires = String.valueOf(result.get("expires_in"));
            }

            // An absent expires_in leaves -1, which checkToken treats as never expiring. For
            // example, 7200 gives the current time plus 7,200,000 ms.
            long expiryTime = -1;
            if (expires != null) {
                double lifetime = Double.parseDouble(expires);
                expiryTime = System.currentTimeMillis() + (long) (lifetime * 1000.0);
            }

            // Only a non-empty access_token replaces and saves token. Otherwise the stored entry
            // and the field stay as they were, and onTokenReady is not called.
            if (accessToken != null && !accessToken.equals("")) {
                token = new AccessToken(accessToken, refreshToken, expiryTime);
                saveToken(token);

                if (refreshEnabled) {
                    onTokenReady();
                }
            }

        }

    }
}
