/*
 * Holds one social login with its provider, id, tokens, user info and login credentials, and
 * writes and reads them as a fixed sequence of data-stream fields. a(DataOutputStream) always
 * writes seven fields, and a(int, DataInputStream) must read them back in the same order. The
 * reader reads the last two fields only when the given version is above 1.
 */
package com.alrero.mobile.api;

import com.alrero.mobile.backup2.AppConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SocialAccountInfo implements com.codename1.g.g {
 private AppConstants.SocialProvider socialType;
 private String socialId = "";
 private boolean enabled = true;
 private String accessToken = "";
 private String userInfo = "";
 private String loginName = "";
 private String loginToken = "";

 @Override
 public int a() {
  // Returns 2. The reader below reads loginName and loginToken only for a version above 1, so for
  // version 1 those two keep their empty defaults.
  return 2;
 }

 @Override
 public void a(DataOutputStream d) throws IOException {
  // writeUTF throws NullPointerException on null and UTFDataFormatException above 65535 encoded
  // bytes, so every string set through the setters must be non-null and within that size.
  d.writeUTF(socialId);
  d.writeBoolean(enabled);
  // A null socialType is written as an empty key, so each record keeps the same field count.
  d.writeUTF(socialType != null ? socialType.getKey() : "");
  d.writeUTF(accessToken);
  d.writeUTF(userInfo);
  d.writeUTF(loginName);
  d.writeUTF(loginToken);
 }


 @Override
 public void a(int version, DataInputStream d) throws IOException {
  this.socialId = d.readUTF();
  this.enabled = d.readBoolean();
  socialType = AppConstants.SocialProvider.fromKey(d.readUTF());
  this.accessToken = d.readUTF();
  this.userInfo = d.readUTF();
  if (version > 1) {
   this.loginName = d.readUTF();
   this.loginToken = d.readUTF();
  }
 }

 @Override
 public String b() {
  return "SocialAccountInfo";
 }

 public String getSocialId() {
  return socialId;
 }

 public void setSocialId(String socialId) {
  this.socialId = socialId;
 }

 public boolean isEnabled() {
  return enabled;
 }

 public void setEnabled(boolean enabled) {
  this.enabled = enabled;
 }

 public AppConstants.SocialProvider getSocialType() {
  return socialType;
 }

 public void setSocialType(AppConstants.SocialProvider socialType) {
  this.socialType = socialType;
 }

 public String getAccessToken() {
  return accessToken;
 }

 public void setAccessToken(String accessToken) {
  this.accessToken = accessToken;
 }

 public String getUserInfo() {
  return userInfo;
 }

 public void setUserInfo(String userInfo) {
  this.userInfo = userInfo;
 }

 /** The backup service's user id, from AuthRequest. */
 public String getLoginName() {
  return loginName;
 }

 public void setLoginName(String loginName) {
  this.loginName = loginName;
 }

 /** The backup service's session key, from AuthRequest. */
 public String getLoginToken() {
  return loginToken;
 }

 public void setLoginToken(String loginToken) {
  this.loginToken = loginToken;
 }
}
