/*
 * Records a backup or restore event for a user's hardware id with the backup service and returns
 * the service's response code. logActivity stores its arguments in fields, registers a listener
 * that either copies ResponseCode or records a failure, and submits the request. writeRequestBody
 * then turns the fields into a JSON body that, unlike the profile requests, carries no ClientOS.
 */
package com.alrero.mobile.api;

import com.alrero.mobile.core.CloudException;
import com.codename1.g.n;
import com.codename1.g.o;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class LogActivityRequest extends GraphRequest {
 private LogActivityType activityType;
 private String userId;
 private String sessionKey;
 private String hardwareId;
 private String errorMessage = "";
 private Exception failure = null;
 /**
  * Stays 0 until a successful response sets it.
  */
 private int responseCode;

 /* LOG ACTIVITY REQUEST */
 public LogActivityRequest() {
  super("https://api.backup.example/cbf/LogActivity", true);
 }


 public enum LogActivityType {
  BACKUP, RESTORE
 }


 @Override
 protected void writeRequestBody(OutputStream os) throws IOException {
  OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8"); //$NON-NLS-1$

  JSONObject body = new JSONObject();

  try {
   body.put("Version", "cbm dev");
   body.put("UserID", userId);
   body.put("SessionKey", sessionKey);
   body.put("HardwareID", hardwareId);

   // Only BACKUP adds LogBackup; RESTORE and a null activityType both add LogRestore. Each flag is
   // the string "true", not a JSON boolean.
   if (activityType == LogActivityType.BACKUP) {
    body.put("LogBackup", "true");
   } else {
    body.put("LogRestore", "true");
   }

   osw.write(body.toString());
   osw.flush();
   osw.close();
  } catch (JSONException ex) {
   ex.printStackTrace();
   throw new IOException(ex.getMessage());
  }
 }


 public int logActivity(String userId, String sessionKey, String hardwareId,
   LogActivityType activityType) throws CloudException {
  this.userId = userId;
  this.sessionKey = sessionKey;
  this.hardwareId = hardwareId;
  this.activityType = activityType;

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
      // A missing ResponseCode makes intValue throw. The catch stores that as failure, so
      // logActivity throws rather than returning 0.
      LogActivityRequest.this.responseCode = responseCode.intValue();
      LogActivityRequest.this.errorMessage = errorMsg;
     }
    } catch (Exception ex) {
     failure = ex;
     ex.printStackTrace();
    }
   }
  });

  o.g().a(this);

  if (failure != null)
   throw new CloudException(failure.getMessage());

  return responseCode;
 }
}
