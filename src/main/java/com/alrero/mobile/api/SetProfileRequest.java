/*
 * Uploads a user's profile bytes for one hardware id to the backup service and returns the
 * service's response code. setProfile normalises its arguments into fields: a hashed custom key, a
 * Base64 profile, and an empty push key in place of null. It registers a listener that either
 * copies ResponseCode or records a failure, then submits the request. writeRequestBody sends all
 * ten fields as one JSON object.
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

public class SetProfileRequest extends GraphRequest {
 private String userId;
 private String sessionKey;
 private String hardwareId;
 private String hardwareDisplayName;
 private String customEncrypt;
 private String profile;
 private String countryId;
 private String pushDeviceKey;
 private String errorMessage = "";
 private Exception failure = null;
 private int responseCode;

 /* SET PROFILE REQ */
 public SetProfileRequest() {
  super("https://api.backup.example/cbf/SetProfile", true);
 }

 @Override
 protected void writeRequestBody(OutputStream os) throws IOException {
  OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8"); //$NON-NLS-1$

  JSONObject body = new JSONObject();

  // org.json's put removes the key when the value is null, so a null userId, countryId or other
  // field is left out of the body rather than sent as null.
  try {
   body.put("Version", "cbm dev");
   body.put("UserID", userId);
   body.put("SessionKey", sessionKey);
   body.put("ClientOS", o.c().V());
   body.put("HardwareID", hardwareId);
   body.put("HardwareDisplayName", hardwareDisplayName);
   body.put("CustomEncrypt", customEncrypt);
   body.put("Profile", profile);
   body.put("CountryID", countryId);
   body.put("PushDeviceKey", pushDeviceKey);

   osw.write(body.toString());
   osw.flush();
   osw.close();
  } catch (JSONException ex) {
   ex.printStackTrace();
   throw new IOException(ex.getMessage());
  }
 }

 public int setProfile(String userId, String sessionKey, String hardwareId,
   String hardwareDisplayName, byte[] profileBytes, String destCustomEncrypt, String countryId,
   String pushDeviceKey) throws CloudException {
  this.userId = userId;
  this.sessionKey = sessionKey;
  this.hardwareId = hardwareId;
  this.hardwareDisplayName = hardwareDisplayName;
  // destCustomEncrypt must be non-null. "N" is sent unchanged; any other value becomes the
  // 24-character Base64 of its 16-byte MD5 digest, computed over the platform default charset.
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
  this.countryId = countryId;
  // The profile travels as Base64 text inside the JSON. Every 3 bytes become 4 characters, so a
  // 300-byte profile is sent as 400 characters.
  this.profile = new String(Base64.encode(profileBytes));
  if (pushDeviceKey == null)
   pushDeviceKey = "";
  this.pushDeviceKey = pushDeviceKey;

  addResponseListener(new com.codename1.q.b.b_2() {
   @Override
   public void a(com.codename1.q.b.a_2 evt) {
    try {
     n r = (n) evt;

     if (r.b() != null) {
      r.k();
      failure = r.b();
     } else {
      Hashtable h = (Hashtable) r.e();
      Double responseCode = (Double) h.get("ResponseCode");
      String errorMsg = (String) h.get("ErrorMessage");
      // A missing ResponseCode makes intValue throw, which the catch turns into failure, so
      // setProfile throws instead of returning.
      SetProfileRequest.this.responseCode = responseCode.intValue();
      SetProfileRequest.this.errorMessage = errorMsg;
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

  return responseCode;
 }
}
