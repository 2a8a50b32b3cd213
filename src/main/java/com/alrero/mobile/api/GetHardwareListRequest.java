/*
 * Fetches the backup destinations registered for a user and returns them as BackupDestination
 * objects. getHardwareList stores the credentials in fields, which writeRequestBody sends as JSON.
 * It registers a listener that either fills a shared list from the response's HardwareResponse
 * entries or records a failure, then submits the request. The list is read back only after that
 * submission returns.
 */
package com.alrero.mobile.api;

import com.alrero.mobile.backup2.BackupDestination;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.dialog.NetworkRetry;
import com.codename1.g.n;
import com.codename1.q.o;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class GetHardwareListRequest extends GraphRequest {
	
	private String userId;
	private String sessionKey;
	private String hardwareId;
	private Exception failure = null;
	
	/* GET HARDWARE LIST REQUEST */
	public GetHardwareListRequest() {
		super("https://api.backup.example/cbf/GetHardwareList", true);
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
	
			osw.write(body.toString());
			osw.flush();
			osw.close();
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}
	}
	
	public ArrayList<BackupDestination> getHardwareList(String userId, String sessionKey, String hardwareId) throws CloudException {
		this.userId = userId;
		this.sessionKey = sessionKey;
		this.hardwareId = hardwareId;
		// Filled by the listener. It is returned empty when HardwareResponse is null or has no
		// entries.
		final ArrayList<BackupDestination> hardwareList = new ArrayList<BackupDestination>();
	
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
						Double responseCode = (Double)h.get("ResponseCode");
						String errorMsg = (String)h.get("ErrorMessage");
						
						// a plain string instead of a list means the server reported an error
						if (h.get("HardwareResponse") instanceof String) {
							throw new CloudException(responseCode + ": " + errorMsg);
						}
						
						Vector hardwareResponse = (Vector)h.get("HardwareResponse");

						if (hardwareResponse != null && hardwareResponse.size() > 0) {
							for (int i = 0; i < hardwareResponse.size(); i++) {
								Hashtable item = (Hashtable)hardwareResponse.get(i);
								String itemHardwareId = (String)item.get("HardwareID");
								String hardwareDisplayName = (String)item.get("HardwareDisplayName");
								String destKey = (String)item.get("CustomEncrypt");
								// Each entry passes HardwareID, HardwareDisplayName and
								// CustomEncrypt, in that order, to the BackupDestination
								// constructor.
								hardwareList.add(
									
									new BackupDestination(
										itemHardwareId,
										hardwareDisplayName,
										destKey
										)
									);
								
							}
						}
					}
				} catch (Exception ex) {
					failure = ex;
					// Besides recording the failure, this shows an error dialog before
					// getHardwareList rethrows the failure as CloudException.
					NetworkRetry.showInForeground("Error", "[CBFGetHardwareList].getHardwareList.actionListener.actionPerformed - " + ex.getMessage(), "OK", null);
					ex.printStackTrace();
				}
			}
		});

		com.codename1.g.o.g().a(this);
	
		if (failure != null)
			throw new CloudException(failure.getMessage());
		
		return hardwareList;
	}
}
