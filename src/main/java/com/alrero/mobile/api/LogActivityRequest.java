package com.alrero.mobile.api;

import a.a.a.a.b_2;
import a.a.a.a.c_2;
import com.alrero.mobile.core.CloudException;
import com.codename1.g.n;
import com.codename1.g.o;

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

  c_2 mime = new c_2();

  try {
   mime.a("Version", "cbm dev");
   mime.a("UserID", userId);
   mime.a("SessionKey", sessionKey);
   mime.a("HardwareID", hardwareId);

   if (activityType == LogActivityType.BACKUP) {
    mime.a("LogBackup", "true");
   } else {
    mime.a("LogRestore", "true");
   }

   mime.a(osw);
   osw.flush();
   osw.close();
  } catch (b_2 ex) {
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
