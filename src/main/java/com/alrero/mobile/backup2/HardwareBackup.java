/*
 * Bundles a backup configuration, account info and access token into one object that Codename One
 * storage can persist through Externalizable. externalize and internalize pass the stream to the
 * three members in the same fixed order: backupConfig, accountInfo, then accessToken. Because the
 * order is shared, the two methods must be changed together.
 */
package com.alrero.mobile.backup2;

import com.codename1.io.Externalizable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HardwareBackup extends Object implements Externalizable {
	/**
	 * Each member starts as a fresh instance, so the getters return non-null unless a setter is
	 * given null.
	 */
	private BackupConfig backupConfig = new BackupConfig();
	private com.alrero.mobile.core.common.AccountInfo accountInfo = new com.alrero.mobile.core.common.AccountInfo();
	private com.alrero.mobile.oauth.AccessToken accessToken = new com.alrero.mobile.oauth.AccessToken();
	
	public HardwareBackup(){
		super();
	}
	
	@Override
	public void externalize(DataOutputStream out) throws IOException {
		backupConfig.a(out);
		accountInfo.a(out);
		accessToken.a(out);
	}

	@Override
	public void internalize(int version, DataInputStream in) throws IOException {
		// The version argument is not consulted here, and getVersion always returns 1.
		this.backupConfig.a(this.backupConfig.a(), in);
		this.accountInfo.a(this.accountInfo.a(), in);
		this.accessToken.a(this.accessToken.a(), in);
	}
	
	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getObjectId() {
		return "HardwareBackupProfile";
	}


	public BackupConfig getBackupConfig() {
		return backupConfig;
	}

	public void setBackupConfig(BackupConfig backupConfig) {
		this.backupConfig = backupConfig;
	}

	public com.alrero.mobile.core.common.AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(com.alrero.mobile.core.common.AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}

	public com.alrero.mobile.oauth.AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(
			com.alrero.mobile.oauth.AccessToken accessToken) {
		this.accessToken = accessToken;
	}

}
