package com.alrero.mobile.backup2;

import com.codename1.io.Externalizable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Three parts written one after another with no field markers, so externalize and internalize must
 * keep the same order.
 */
public class HardwareBackup extends Object implements Externalizable {
	private BackupConfig deviceInfo = new BackupConfig();
	private com.alrero.mobile.core.common.AccountInfo appSettings = new com.alrero.mobile.core.common.AccountInfo();
	private com.alrero.mobile.oauth.AccessToken mediaSettings = new com.alrero.mobile.oauth.AccessToken();
	
	public HardwareBackup(){
		super();
	}
	
	@Override
	public void externalize(DataOutputStream out) throws IOException {
		deviceInfo.a(out);
		appSettings.a(out);
		mediaSettings.a(out);
	}

	@Override
	public void internalize(int version, DataInputStream in) throws IOException {
		// The version argument is ignored. Each part is read with its own current version, so data
		// from an older part version is read as the current one.
		this.deviceInfo.a(this.deviceInfo.a(), in);
		this.appSettings.a(this.appSettings.a(), in);
		this.mediaSettings.a(this.mediaSettings.a(), in);
	}
	
	@Override
	public int getVersion() {
		// Version of this wrapper only; each part carries its own.
		return 1;
	}

	@Override
	public String getObjectId() {
		// Fixed id for this object type; stored data is tied to this string.
		return "HardwareBackupProfile";
	}


	public BackupConfig getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(BackupConfig deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public com.alrero.mobile.core.common.AccountInfo getAppSettings() {
		return appSettings;
	}

	public void setAppSettings(com.alrero.mobile.core.common.AccountInfo appSettings) {
		this.appSettings = appSettings;
	}

	public com.alrero.mobile.oauth.AccessToken getMediaSettings() {
		return mediaSettings;
	}

	public void setMediaSettings(
			com.alrero.mobile.oauth.AccessToken mediaSettings) {
		this.mediaSettings = mediaSettings;
	}

}
