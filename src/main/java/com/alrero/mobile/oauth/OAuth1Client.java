/*
 * Runs an OAuth 1 sign-in inside an authorization form. The component built by buildBrowser
 * watches for URLs that start with callbackUrl. When one of them carries an oauth_verifier, the
 * verifier and the request token are posted to accessTokenUrl. The key=value reply becomes a
 * TwitterToken, which is saved under storageKey and handed to the caller's listener.
 * hasStoredToken reads that same entry into the token field, so authorize skips the whole flow
 * once a token is stored. The BtnAuthBack button and the Back handler both return to the form the
 * flow started from.
 */
package com.alrero.mobile.oauth;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class OAuth1Client {
	/**
	 * The single key used both by saveToken for writing and by hasStoredToken for reading.
	 */
	private String storageKey;
	private b_2 errorListener;
	private Hashtable extraParams;
	private String authUrl;
	private String accessTokenUrl;
	private String callbackUrl;
	private String consumerKey;
	private String scope;
	private String consumerSecret;
	/**
	 * Set by hasStoredToken, to the stored entry or to null. Replaced when the access-token reply
	 * yields an oauth_token. Whatever it holds is what the callback receives.
	 */
	private TwitterToken token;
	/**
	 * When true, the access-token request's f() calls bN() on the form that authorize started
	 * from.
	 */
	private boolean closeWhenDone = true;
	private boolean refreshEnabled = true;
	private boolean includeGrantType = true;
	/**
	 * Reset to 1 on every authorize call, so the Back handler acts at most once per flow.
	 */
	private int backPressCount = 1;

	public void setCloseWhenDone(boolean closeWhenDone){
		this.closeWhenDone = closeWhenDone;
	}

	public OAuth1Client(String storageKey, String authUrl, String consumerKey, String callbackUrl, String scope,
			String accessTokenUrl, String consumerSecret, Hashtable extraParams, boolean includeGrantType) {
		this.storageKey = storageKey;
		this.authUrl = authUrl;
		this.consumerKey = consumerKey;
		this.callbackUrl = callbackUrl;
		this.scope = scope;
		this.accessTokenUrl = accessTokenUrl;
		this.consumerSecret = consumerSecret;
		this.extraParams = extraParams;
		this.includeGrantType = includeGrantType;
	}

	/**
	 * Returns without doing anything when a token is already stored. In that case the callback is
	 * not invoked, so callers must read getToken themselves.
	 */
	public void authorize(f finder, s currentForm, b_2 callback){
		if(!hasStoredToken()){

			// A null form is replaced by o.c().x(). The result must not be null, because bi() is
			// called on it straight away.
			if (currentForm == null) currentForm = o.c().x();
			final s returnForm = currentForm;
			s f;
			if (currentForm.bi().equals("FormWizardDestination")){
				f = finder.a("FormWizardAuthorization", (j_2) null);
			} else {
				f = finder.a("FormAuthorization", (j_2) null);
			}
			f.cL().i();

			final l cb = (l) finder.a("ContainerBrowser", f);
			// buildBrowser receives the starting form, not the authorization form f. Its bN() call
			// therefore targets the form the user came from.
			com.codename1.d.e_2 wb = (com.codename1.d.e_2) buildBrowser(cb, callback, currentForm);

			cb.b(finder.a("WebBrowserAuthorization", f), wb, null);
			f.G();

			if (errorListener != null){
			}
			d_2 validButton = (d_2) finder.a("BtnAuthBack", f);
			final l loadingBlock;
			// The search for MainConLoadingBlock runs only when the starting form has a
			// ContainerDestinationOuter. Otherwise loadingBlock stays null and is skipped below.
			if (finder.a("ContainerDestinationOuter", currentForm) != null){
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
			// The counter drops to 0 on the first press. Any later press does nothing until
			// authorize runs again and resets it.
			f.d(new j_2("Back"){
				public void a(a_2 evt) {
					if (backPressCount == 1){
						backPressCount = backPressCount - 1;

						s thisf = finder.a(returnForm.bi(), (j_2) null);
						thisf.cL().i();
						thisf.G();
					}
				}
			});

			if (loadingBlock != null){
				((l) finder.a("ContainerDestinationOuter", currentForm)).b(loadingBlock);
			}

			f.G();
		}
	}

	/**
	 * Depth-first search over r.e(0) to r.e(r.M()-1). It returns the first child whose bi() equals
	 * componentName, or null if none does. A child recurses only when it is an l with a non-null
	 * bi(). A child with a null bi() is never matched or searched.
	 */
	private k findComponent(String componentName, l r){
		for (int c = 0; c < r.M(); c++){
			if (r.e(c).bi() != null && r.e(c).bi().equals(componentName)){
				return r.e(c);
			}
			if (r.e(c).bi() != null && (r.e(c) instanceof l)){
				k componentSkimming = findComponent(componentName, (l) r.e(c));

				if (componentSkimming != null){
					return componentSkimming;
				}
			}
		}
		return null;
	}

	private k buildBrowser(final l cb, final b_2 callback, final s form){
		String fullUrl = authUrl;
		if (extraParams != null){
			Enumeration ee = extraParams.keys();
			while (ee.hasMoreElements()){
				String key = (String) ee.nextElement();
				fullUrl += (fullUrl.indexOf('?') < 0 ? "?" : "&")+key+"="+extraParams.get(key).toString();
			}
		}
		com.codename1.q.d.k.a("UTF-8");
		com.codename1.d.e_2 wb = new com.codename1.d.e_2() {
			@Override
			public void a(String url) {
				// Only URLs that begin with callbackUrl are handled. All other URLs fall through
				// this method untouched.
				if (url.startsWith(callbackUrl)) {
					d_();
					// A callback carrying oauth_verifier starts the token exchange, and one
					// carrying error_reason reports an error. Any other callback URL is only
					// printed.
					if (url.indexOf("oauth_verifier=") > -1){
						Hashtable h = parseQuery(url);

						com.codename1.g.e_2 con = new com.codename1.g.e_2() {
							//method to parse the resulting stream.
							protected void a(InputStream input) throws IOException {
								// The body is read only when T() starts with text/plain or
								// text/html. For any other type, token keeps whatever
								// hasStoredToken left in it.
								if (T().startsWith("text/plain") || T().startsWith("text/html")){
									ByteArrayOutputStream out = new ByteArrayOutputStream();
									byte[] b = new byte[1024];

									int i = -1;
									while ((i = input.read(b)) != -1){
										out.write(b, 0, i);
									}
									out.close();
									String response = new String(out.toByteArray(), "UTF-8");
									String[] pairs = t.b(response, "&");
									String oauthToken = "";
									String tokenSecret = "";
									String userId = "";
									String screenName = "";
									for (int j = 0; j < pairs.length; j++){
										// Pieces without an '=' after their first character are
										// skipped. Unknown keys are ignored, and any missing key
										// stays an empty string.
										if (pairs[j].indexOf("=") > 0){
											String[] pair = t.b(pairs[j], "=");
											if (pair[0].equals("oauth_token")){
												oauthToken = pair[1];
											} else if (pair[0].equals("oauth_token_secret")){
												tokenSecret = pair[1];
											} else if (pair[0].equals("user_id")){
												userId = pair[1];
											} else if (pair[0].equals("screen_name")){
												screenName = pair[1];
											}
										}
									}

									// Nothing is saved unless oauth_token is non-empty. In that
									// case token keeps the null that hasStoredToken returned
									// before this flow started.
									if (oauthToken != null && !oauthToken.equals("")){
										token = new TwitterToken(oauthToken, tokenSecret, screenName, userId);
										saveToken(token);
									}
								}		
							}

							protected void a(Exception err) {
								super.a(err);
							}

							// Calls bN() on the starting form only if closeWhenDone is set. It
							// then passes the current token, possibly null, to the callback
							// wrapped in an a_2.
							protected void f() {
								if (closeWhenDone){
									if (form != null) form.bN();
								}

								if (callback != null){
									callback.a(new a_2(token));
								}
							}

						};

						con.a(true);
						con.f(accessTokenUrl);

						con.b("Content-Type", "application/x-www-form-urlencoded");
						// The verifier goes into the header from TwitterOAuth.buildAuthHeader
						// together with the request token from the callback URL. It is also added
						// separately as the oauth_verifier argument through con.d below.
						String strVerifier = "oauth_verifier="+h.get("oauth_verifier");
						con.b("Authorization", TwitterOAuth.buildAuthHeader("POST",
								accessTokenUrl,
								(String) h.get("oauth_token"),
								"",
								strVerifier,
								consumerKey,
								consumerSecret));
						con.d("oauth_verifier", (String) h.get("oauth_verifier"));

						com.codename1.g.o.g().a(con);
						cb.i();
						cb.G();
					}
					else if(url.indexOf("error_reason=") > -1){
						// The callback carries an error reason
						String error = (String) parseQuery(url).get("error_reason");

						// The error reason reaches callers only as the message of an IOException.
						// It goes to errorListener, if set, and to the callback. Unlike the
						// success path, bN() runs here regardless of closeWhenDone.
						if (form != null) form.bN();

						if (errorListener != null){
							errorListener.a(new a_2(new IOException(error)));
						}

						if (callback != null) callback.a(new a_2(new IOException(error)));

					} else {
						System.out.println("? : "+url);
					}
				}
			}
		};
		wb.d(fullUrl);
		return wb;
	}

	public TwitterToken getToken(){
		return token;
	}

	private Hashtable parseQuery(String query){
		int fragment = query.indexOf('#');
		if (fragment > -1){
			query = query.substring(0, fragment);
		}
		int questionMark = query.indexOf('?');
		if (questionMark > -1){
			query = query.substring(questionMark + 1);
		}
		Hashtable out = new Hashtable();
		String[] pairs = t.b(query, "&");
		for (int i = 0; i < pairs.length; i++){
			if (pairs[i].indexOf("=") > 0){
				String[] pair = t.b(pairs[i], "=");
				out.put(pair[0], java.net.URLDecoder.decode(pair[1]));
			}
		}
		return out;
	}

	public void saveToken(Object token) throws IOException{
		TempStorage.saveObject(storageKey, token);
	}

	/**
	 * Overwrites token with the stored entry, or with null if there is none. The entry under
	 * storageKey must be a TwitterToken or absent, otherwise the cast throws ClassCastException.
	 */
	public boolean hasStoredToken(){
		token = (TwitterToken) TempStorage.loadObject(storageKey);
		if (token != null){
			return true;
		}
		return false;
	}

	public void setRefreshEnabled(boolean refreshEnabled){
		this.refreshEnabled = refreshEnabled;
	}

	static {
		// TWITTER is the same string that TwitterToken.b() returns.
		t.a("TWITTER", TwitterToken.class);
	}
}
