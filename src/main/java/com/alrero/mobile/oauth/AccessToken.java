/*
 * Holds the access token, refresh token and expiry that OAuth2Client saves and reloads, and writes
 * them as two UTF strings followed by a long, which are read back in the same order.
 */
package com.alrero.mobile.oauth;

import com.codename1.g.g;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AccessToken implements g {

	private String accessToken;
	private String refreshToken;
	/**
	 * Milliseconds as OAuth2Client computes it: the current time plus the lifetime. A value of -1
	 * means the reply gave no lifetime. The no-argument constructor leaves 0.
	 */
	private long expiry;

	public AccessToken() {
		this("", "", 0);
	}

	public AccessToken(String accessToken, String refreshToken, long expiry) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiry = expiry;
	}

	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * @return the expiry
	 */
	public long getExpiry() {
		return expiry;
	}

	@Override
	public void a(DataOutputStream d) throws IOException {
		d.writeUTF(accessToken);
		d.writeUTF(refreshToken);
		d.writeLong(expiry);
	}

	/**
	 * Must read the fields in the order a(DataOutputStream) writes them. The version argument is
	 * not consulted.
	 */
	@Override
	public void a(int version, DataInputStream d) throws IOException {
		this.accessToken = DataInputStream.readUTF(d);
		this.refreshToken = DataInputStream.readUTF(d);
		this.expiry = d.readLong();
	}

	@Override
	public int a() {
		return 1;
	}

	/**
	 * Matches the string that OAuth2Client's static block passes to t.a along with this class.
	 */
	@Override
	public String b() {
		return "access_token20";
	}

	/**
	 * @return the refreshToken
	 */
	public String getRefreshToken() {
		return refreshToken;
	}
}
