// Stand-in server: sign-in pages and token endpoints of the OAuth 2 providers and Twitter's OAuth 1.0a.
package stubserver;

import static stubserver.Call.obj;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class OAuthServer {
    /** An issued access token: its provider, the account it signs in, and when it runs out (epoch millis). */
    record Token(String provider, String account, long expires) {
        boolean live() {
            return System.currentTimeMillis() < expires;
        }
    }

    private record Grant(String provider, String clientId, String redirectUri) {
    }

    /** Provider, authorize URL and token URL (host and path) of each OAuth 2 provider. */
    private static final String[][] OAUTH2 = {
        {"facebook", "www.facebook.com/dialog/oauth", "graph.facebook.com/oauth/access_token"},
        {"google", "accounts.google.com/o/oauth2/auth", "oauth2.googleapis.com/token"},
        {"microsoft", "login.live.com/oauth20_authorize.srf", "login.live.com/oauth20_token.srf"},
        {"sinaweibo", "api.weibo.com/oauth2/authorize", "api.weibo.com/oauth2/access_token"},
        {"tencentweibo", "open.t.qq.com/cgi-bin/oauth2/authorize", "open.t.qq.com/cgi-bin/oauth2/access_token"},
        {"dropbox", "www.dropbox.com/oauth2/authorize", "api.dropboxapi.com/oauth2/token"},
        {"onedrive", "login.microsoftonline.com/common/oauth2/v2.0/authorize",
            "login.microsoftonline.com/common/oauth2/v2.0/token"}};
    private static final String TWITTER = "api.twitter.com/oauth/", TWITTER_ID = "1000000001";

    private final Map<String, Grant> codes = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    /** Twitter request token to its callback URL ("" if none), and to its verifier once approved. */
    private final Map<String, String> requestTokens = new HashMap<>(), verifiers = new HashMap<>();
    private boolean autoApprove = true, denyNext;
    private long expiresIn = 3600;

    /** The account id of the one person who signs in with a provider. */
    static String accountFor(String provider) {
        return provider + "-user";
    }

    /** When false, authorize pages show a sign-in page and do not redirect. */
    public synchronized void setAutoApprove(boolean approve) {
        autoApprove = approve;
    }

    /** Makes the next authorize page answer that the person declined. */
    public synchronized void denyNext() {
        denyNext = true;
    }

    /** Sets the lifetime in seconds of OAuth 2 access tokens issued from now on (default 3600). */
    public synchronized void setExpiresIn(long seconds) {
        expiresIn = seconds;
    }

    /** Issues a fresh access token for a provider's account, as a completed sign-in would. */
    public synchronized String issueToken(String provider) {
        String token = Call.random(20);
        long expires = provider.equals("twitter") ? Long.MAX_VALUE : System.currentTimeMillis() + expiresIn * 1000;
        tokens.put(token, new Token(provider, accountFor(provider), expires));
        return token;
    }

    /** The account a live access token signs in, or null. */
    public synchronized String accountOf(String accessToken) {
        Token t = token(accessToken);
        return t != null && t.live() ? t.account() : null;
    }

    synchronized Token token(String accessToken) {
        return accessToken == null ? null : tokens.get(accessToken);
    }

    boolean handles(Call c) {
        String at = c.host + c.path;
        if (at.startsWith(TWITTER)) return true;
        for (String[] p : OAUTH2) if (at.equals(p[1]) || at.equals(p[2])) return true;
        return false;
    }

    synchronized void handle(Call c) throws IOException {
        String at = c.host + c.path;
        if (at.startsWith(TWITTER)) twitter(c, at.substring(TWITTER.length()));
        else for (String[] p : OAUTH2) {
            if (at.equals(p[1])) authorize(c, p[0]);
            else if (at.equals(p[2])) token(c, p[0]);
        }
    }

    private void authorize(Call c, String provider) throws IOException {
        String clientId = c.query.get("client_id"), redirect = c.query.get("redirect_uri");
        String state = c.query.get("state");
        if (clientId == null || redirect == null) throw page(400, "Error", "client_id and redirect_uri are required.");
        if (!autoApprove) throw page(200, "Sign in", "Sign in to " + provider + " to continue.");
        String answer;
        if (denyNext) {
            denyNext = false;
            answer = "error_reason=user_denied&error=access_denied";
        } else {
            String code = Call.random(16);
            codes.put(code, new Grant(provider, clientId, redirect));
            answer = "code=" + code;
        }
        if (state != null) answer += "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
        c.redirect(redirect + (redirect.contains("?") ? "&" : "?") + answer);
    }

    private void token(Call c, String provider) throws IOException {
        Map<String, String> f = c.params();
        String type = f.getOrDefault("grant_type", "authorization_code"), refresh = f.get("refresh_token");
        boolean byCode = type.equals("authorization_code");
        if (!byCode && !type.equals("refresh_token")) throw new Call.Reply(400, obj("error", "unsupported_grant_type"));
        Grant g = byCode ? codes.remove(f.getOrDefault("code", "")) : refreshTokens.get(refresh == null ? "" : refresh);
        if (g == null || !g.provider().equals(provider) || !matches(f.get("client_id"), g.clientId())
                || byCode && !matches(f.get("redirect_uri"), g.redirectUri())) {
            throw new Call.Reply(400, obj("error", "invalid_grant"));
        }
        if (byCode) refreshTokens.put(refresh = Call.random(20), g);
        c.json(200, obj("access_token", issueToken(provider), "token_type", "bearer", "expires_in", expiresIn,
                "refresh_token", refresh));
    }

    private static boolean matches(String given, String expected) {
        return given == null || given.equals(expected);
    }

    private void twitter(Call c, String step) throws IOException {
        Map<String, String> auth = oauthHeader(c.header("Authorization"));
        switch (step) {
            case "request_token" -> {
                String token = Call.random(16);
                requestTokens.put(token, auth.getOrDefault("oauth_callback", ""));
                c.send(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + Call.random(20)
                        + "&oauth_callback_confirmed=true");
            }
            case "authorize", "authenticate" -> twitterAuthorize(c);
            case "access_token" -> {
                Map<String, String> f = c.params();
                String token = auth.getOrDefault("oauth_token", f.get("oauth_token"));
                String verifier = f.getOrDefault("oauth_verifier", auth.get("oauth_verifier"));
                if (token == null || verifier == null || !verifier.equals(verifiers.get(token))) {
                    throw new Call.Reply(401, "text/plain", "Invalid request token or verifier.");
                }
                verifiers.remove(token);
                requestTokens.remove(token);
                c.send(200, "text/plain", "oauth_token=" + issueToken("twitter") + "&oauth_token_secret="
                        + Call.random(20) + "&user_id=" + TWITTER_ID + "&screen_name=twitter_user");
            }
            default -> c.send(404, "text/plain", "Not found");
        }
    }

    private void twitterAuthorize(Call c) throws IOException {
        String token = c.query.get("oauth_token");
        if (token == null || !requestTokens.containsKey(token)) {
            if (token == null) token = Call.random(16);
            requestTokens.put(token, "");
        }
        String callback = c.query.getOrDefault("oauth_callback", requestTokens.get(token));
        boolean url = !callback.isEmpty() && !callback.equals("oob");
        String sep = callback.contains("?") ? "&" : "?";
        if (!autoApprove) throw page(200, "Sign in", "Sign in to twitter to continue.");
        if (denyNext) {
            denyNext = false;
            if (!url) throw page(200, "Denied", "The app was not authorized.");
            c.redirect(callback + sep + "denied=" + token);
        } else {
            String verifier = Call.random(8);
            verifiers.put(token, verifier);
            if (!url) throw page(200, "PIN", "Enter this PIN in the app: <code>" + verifier + "</code>");
            c.redirect(callback + sep + "oauth_token=" + token + "&oauth_verifier=" + verifier);
        }
    }

    /** The parameters of an "Authorization: OAuth k="v", ..." header, decoded. */
    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> map = new HashMap<>();
        if (header == null || !header.regionMatches(true, 0, "OAuth ", 0, 6)) return map;
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String v = part.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            map.put(part.substring(0, eq).trim(), Call.decode(v));
        }
        return map;
    }

    /** An HTML page as an answer. */
    private static Call.Reply page(int code, String title, String text) {
        return new Call.Reply(code, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>");
    }
}
