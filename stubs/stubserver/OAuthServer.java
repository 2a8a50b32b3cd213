// Stand-in server: sign-in pages and token endpoints of the OAuth 2 providers and Twitter's OAuth 1.0a.
package stubserver;

import static stubserver.Call.obj;

import java.io.IOException;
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
    /** The lifetime in seconds of OAuth 2 access tokens. */
    private static final long EXPIRES_IN = 3600;

    private final Map<String, Grant> codes = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    /** Twitter request token to its verifier. */
    private final Map<String, String> verifiers = new HashMap<>();
    private boolean autoApprove = true, denyNext;

    /** The account id of the one person who signs in with a provider. */
    static String accountFor(String provider) {
        return provider + "-user";
    }

    /** When false, OAuth 2 authorize pages show a sign-in page and do not redirect. */
    public synchronized void setAutoApprove(boolean approve) {
        autoApprove = approve;
    }

    /** Makes the next OAuth 2 authorize page answer that the person declined. */
    public synchronized void denyNext() {
        denyNext = true;
    }

    /** Issues a fresh access token for a provider's account, as a completed sign-in would. */
    public synchronized String issueToken(String provider) {
        String token = Call.random(20);
        long expires = provider.equals("twitter") ? Long.MAX_VALUE : System.currentTimeMillis() + EXPIRES_IN * 1000;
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
        c.redirect(redirect + "?" + answer);
    }

    private void token(Call c, String provider) throws IOException {
        Map<String, String> f = c.params();
        String type = f.get("grant_type"), refresh = f.get("refresh_token");
        boolean byCode = "authorization_code".equals(type);
        if (!byCode && !"refresh_token".equals(type)) throw new Call.Reply(400, obj("error", "unsupported_grant_type"));
        Grant g = byCode ? codes.remove(f.get("code")) : refreshTokens.get(refresh);
        if (g == null || !g.provider().equals(provider) || !g.clientId().equals(f.get("client_id"))
                || byCode && !g.redirectUri().equals(f.get("redirect_uri"))) {
            throw new Call.Reply(400, obj("error", "invalid_grant"));
        }
        if (byCode) refreshTokens.put(refresh = Call.random(20), g);
        c.json(200, obj("access_token", issueToken(provider), "expires_in", EXPIRES_IN, "refresh_token", refresh));
    }

    /** Twitter's authorize page approves at once with a request token and its verifier; access_token trades them. */
    private void twitter(Call c, String step) throws IOException {
        switch (step) {
            case "authorize" -> {
                String token = Call.random(16), verifier = Call.random(8);
                verifiers.put(token, verifier);
                c.redirect(c.query.get("oauth_callback") + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            }
            case "access_token" -> {
                String token = oauthHeader(c.header("Authorization")).get("oauth_token");
                String verifier = c.params().get("oauth_verifier");
                if (token == null || verifier == null || !verifier.equals(verifiers.remove(token))) {
                    throw new Call.Reply(401, "text/plain", "Invalid request token or verifier.");
                }
                c.send(200, "text/plain", "oauth_token=" + issueToken("twitter") + "&oauth_token_secret="
                        + Call.random(20) + "&user_id=" + TWITTER_ID + "&screen_name=twitter_user");
            }
            default -> c.send(404, "text/plain", "Not found");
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
