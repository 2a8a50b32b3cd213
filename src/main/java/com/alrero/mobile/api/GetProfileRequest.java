/*
 * Downloads the profile stored for one user and hardware id and returns it as the string held in
 * the response's Profile field. fetchProfile sets the request fields, hashing a custom encryption
 * key when one is given. It registers a listener that either records a failure or replaces
 * profileData, then submits the request. writeRequestBody serialises the fields as JSON when the
 * request is sent.
 */
package com.alrero.mobile.api;

import com.alrero.mobile.core.CloudException;
import com.codename1.g.n;
import com.codename1.q.o;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class GetProfileRequest extends GraphRequest {
	private String userId;
	private String sessionKey;
	private String hardwareId;
	private String hardwareDisplayName;
	private String customEncrypt;
	private Exception failure = null;
	
	/**
	 * Starts with empty strings and is replaced only by a successful response.
	 */
	private ProfileData profileData = new ProfileData("", "");
	
	/* GET USER GROUP PROFILE REQUEST */
	public GetProfileRequest() {
		super("https://api.backup.example/cbf/GetProfile", true);
	}
	
	@Override
	protected void writeRequestBody(OutputStream os) throws IOException {
		OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8"); //$NON-NLS-1$
		
		JSONObject body = new JSONObject();
	  	
		try {
			body.put("Version", "cbm dev");
			body.put("UserID", userId);
			body.put("SessionKey", sessionKey);
			body.put("ClientOS", o.c().V());
			body.put("HardwareID", hardwareId);
			body.put("HardwareDisplayName", hardwareDisplayName);
			body.put("CustomEncrypt", customEncrypt);
	
			osw.write(body.toString());
			osw.flush();
			osw.close();
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}
	}
	
	public static class ProfileData {
		private String profile;
		private String customEncrypt;
		
		private ProfileData(String profile, String customEncrypt) {
			this.profile = profile;
			this.customEncrypt = customEncrypt;
		}
	}
	
	public String fetchProfile(String userId, String sessionKey, String hardwareId, String hardwareDisplayName, String destCustomEncrypt) throws CloudException {
		this.userId = userId;
		this.sessionKey = sessionKey;
		this.hardwareId = hardwareId;
		this.hardwareDisplayName = hardwareDisplayName;
		// destCustomEncrypt must be non-null. "N" is sent unchanged; any other key becomes the
		// Base64 of its 16-byte MD5 digest, a 24-character string, computed over the platform
		// default charset.
		if (!destCustomEncrypt.equals("N")) {
			// send an encoded digest of the custom encryption key instead of the key itself
			byte plainPassword[] = destCustomEncrypt.getBytes();
			MD5Digest md5 = new MD5Digest();
			
			byte hash[] = new byte[md5.getDigestSize()];
			md5.update(plainPassword, 0, plainPassword.length);
			md5.doFinal(hash, 0);
			destCustomEncrypt = new String(Base64.encode(hash));
		}
		this.customEncrypt = destCustomEncrypt;
	
		addResponseListener(new com.codename1.q.b.b_2() {
			@Override
			public void a(com.codename1.q.b.a_2 evt) {
				try {
					n r = (n) evt;
					
					if (r.b() != null) {
						r.k();
						failure = r.b();
					} else {
						// r.e() is cast to Hashtable; any other type throws ClassCastException,
						// which the catch stores as failure.
						Hashtable h = (Hashtable) r.e();
						Double responseCode = (Double)h.get("ResponseCode");
						String profileBase64 = (String)h.get("Profile");
						String customEncryptOut = (String)h.get("CustomEncrypt");
						String errorMsg = (String)h.get("ErrorMessage");
						// A missing ResponseCode counts as success. Any nonzero code, for example
						// 2.0 with ErrorMessage "x", throws "2.0: x", which the catch turns into
						// failure.
						if (responseCode != null && responseCode.intValue() != 0) {
							throw new CloudException(responseCode + ": " + errorMsg);
						}
						profileData = new ProfileData(profileBase64, customEncryptOut);
					}
				} catch (Exception ex) {
					failure = ex;
					ex.printStackTrace();
				}
			}
		});

		com.codename1.g.o.g().a(this);
	
		if (failure != null)
			throw new CloudException(failure.getMessage());
		
		// The profile string is returned as received, without decoding. It is null if a successful
		// response had no Profile key.
		return profileData.profile;
	}
}
