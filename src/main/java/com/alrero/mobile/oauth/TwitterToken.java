/*
 * Holds the token, token secret, screen name and user id that OAuth1Client parses from the
 * access-token reply. It writes them as four UTF strings in that order and reads them back in the
 * same order.
 */
package com.alrero.mobile.oauth;

import com.codename1.g.g;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TwitterToken implements g {

	private String token;
	private String tokenSecret;
	private String screenName;
	private String userId;

	/**
	 * Empty strings rather than null keep writeUTF from throwing NullPointerException if a default
	 * instance is written before being read.
	 */
	public TwitterToken() {
		this("", "", "", "");
	}

	public TwitterToken(String token, String tokenSecret, String screenName, String userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.screenName = screenName;
		this.userId = userId;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @return the tokenSecret
	 */
	public String getTokenSecret() {
		return tokenSecret;
	}

	/**
	 * @return the screenName
	 */
	public String getScreenName() {
		return screenName;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	@Override
	public void a(DataOutputStream d) throws IOException {
		d.writeUTF(token);
		d.writeUTF(tokenSecret);
		d.writeUTF(screenName);
		d.writeUTF(userId);
	}

	/**
	 * Reads the four strings in the order a(DataOutputStream) writes them. The version argument is
	 * not consulted.
	 */
	@Override
	public void a(int version, DataInputStream d) throws IOException {
		this.token = DataInputStream.readUTF(d);
		this.tokenSecret = DataInputStream.readUTF(d);
		this.screenName = DataInputStream.readUTF(d);
		this.userId = DataInputStream.readUTF(d);
	}

	@Override
	public int a() {
		return 1;
	}

	/**
	 * Matches the string that OAuth1Client's static block passes to t.a along with this class.
	 */
	@Override
	public String b() {
		return "TWITTER";
	}
}
