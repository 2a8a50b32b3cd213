package com.alrero.mobile.core;

import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.common.FileEntry;
import com.alrero.mobile.core.onedrive.OneDriveManager;
import com.alrero.mobile.drive.DriveStorage;
import com.alrero.mobile.dropbox.DropboxManager;
import com.codename1.q.b.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The cloud storage a backup goes to: folders, files written through streams and read back through
 * streams. Status and progress events go to the listener, the per-file "done" events to the cancel
 * listener.
 */
public abstract class CloudManager {

    /**
     * The clouds the app can back up to. The key is what BackupConfig stores; the token key names
     * the storage entry of the provider's OAuth token.
     */
    public enum CloudProvider {
        DROPBOX("dropbox"),
        GDRIVE("gdrive"),
        ONEDRIVE("onedrive");

        private final String key;

        CloudProvider(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String getTokenKey() {
            return key + "_token";
        }

        /** The provider stored under this key, or null for an unknown or empty key. */
        public static CloudProvider fromKey(String key) {
            for (CloudProvider p : values()) {
                if (p.key.equals(key)) {
                    return p;
                }
            }
            return null;
        }
    }

    private CloudProvider provider;
    private b_2 listener;
    private b_2 cancelListener;

    /** A manager of the account stored for the provider, working with the provider's stored token. */
    public static CloudManager create(CloudProvider provider) throws CloudException {
        CloudManager manager;
        if (provider == CloudProvider.DROPBOX) {
            manager = new DropboxManager();
        } else if (provider == CloudProvider.GDRIVE) {
            manager = new DriveStorage();
        } else if (provider == CloudProvider.ONEDRIVE) {
            manager = new OneDriveManager();
        } else {
            throw new CloudException("No cloud provider " + provider);
        }
        manager.provider = provider;
        return manager;
    }

    /** True when the folder was made. */
    public abstract boolean createFolder(String path) throws CloudException;

    /** What is written goes to the file at path, replacing it; close() finishes the upload and throws if it failed. */
    public abstract OutputStream createOutputStream(String path) throws IOException;

    public OutputStream createOutputStream(String folder, String name) throws IOException {
        return createOutputStream(folder + getSeparator() + name);
    }

    /** The file's bytes, or null when it cannot be read. */
    public abstract InputStream openStream(String path) throws IOException;

    public InputStream openStream(String folder, String name) throws IOException {
        return openStream(folder + getSeparator() + name);
    }

    /** Whether a file or folder is at path. */
    public abstract boolean exists(String path) throws CloudException;

    public boolean exists(String folder, String name) throws CloudException {
        return exists(folder + getSeparator() + name);
    }

    /** The file or folder at path, or null when there is none. */
    public abstract FileEntry getEntry(String path) throws CloudException;

    /** Deletes the file or folder at path; throws when there is none or it cannot be deleted. */
    public abstract void delete(String path) throws CloudException;

    /** The account as the provider describes it; here only its provider. */
    public AccountInfo getAccountInfo() throws CloudException {
        AccountInfo info = new AccountInfo();
        info.setAccountType(provider);
        return info;
    }

    public String getSeparator() {
        return "/";
    }

    public int getBufferSize() {
        return 32 * 1024;
    }

    public b_2 getListener() {
        return listener;
    }

    public void setListener(b_2 listener) {
        this.listener = listener;
    }

    public b_2 getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(b_2 cancelListener) {
        this.cancelListener = cancelListener;
    }
}
