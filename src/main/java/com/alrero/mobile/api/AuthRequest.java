/*
 * Logs a user in to the backup service with a social provider's token and returns the service's
 * user id and session key. authenticate adds the form parameters and registers a listener that
 * either copies UserID and SessionKey from the parsed response into a shared AuthSession or
 * records a failure. It then hands the request to o.g().a. The failure check and the return after
 * that call rely on the listener having already run.
 */
package com.alrero.mobile.api;

import com.alrero.mobile.core.CloudException;
import com.codename1.g.n;
import com.codename1.g.o;

import java.util.Hashtable;

public class AuthRequest extends GraphRequest {
 /**
  * Written only by the response listener. When it is non-null after the request, authenticate
  * throws CloudException with its message.
  */
 private Exception failure = null;

 /* AUTH REQUEST */
 public AuthRequest() {
  super("https://api.backup.example/authed.jsp", false);
 }

 public static class AuthSession {
  private String userId;
  private String sessionKey;

  public AuthSession(String userId, String sessionKey) {
   this.userId = userId;
   this.sessionKey = sessionKey;
  }

  public String getUserId() {
   return userId;
  }

  public void setUserId(String userId) {
   this.userId = userId;
  }

  public String getSessionKey() {
   return sessionKey;
  }

  public void setSessionKey(String sessionKey) {
   this.sessionKey = sessionKey;
  }
 }

 public AuthSession authenticate(String socialProviderKey, String accessToken, String hardwareId,
   String hardwareName, String userInfo) throws CloudException {
  // A null hardware id is sent as "NA", and a null push key below is sent as an empty string.
  if (hardwareId == null)
   hardwareId = "NA";
  addParameter("social_type", socialProviderKey);
  addParameter("access_token", accessToken);
  addParameter("hardware_id", hardwareId);
  addParameter("hardware_name", hardwareName);
  addParameter("user_info", userInfo);
  String pushKey = com.codename1.n.a_2.a();
  if (pushKey == null)
   pushKey = "";
  addParameter("pushDeviceKey", pushKey);

  // Starts with empty strings and is filled in only when the listener takes the success branch.
  final AuthSession authSession = new AuthSession("", "");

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
      String userId = (String) h.get("UserID");
      String sessionKey = (String) h.get("SessionKey");
      authSession.setUserId(userId);
      // strip backslashes from the session key
      sessionKey = com.codename1.r.h.a(sessionKey, "\\", "");
      authSession.setSessionKey(sessionKey);
     }
    } catch (Exception ex) {
     failure = ex;
     ex.printStackTrace();
    }
   }
  });

  // blocks until the request has completed
  o.g().a(this);

  if (failure != null) {
   throw new CloudException(failure.getMessage());
  }

  return authSession;
 }
}
