package com.alrero.mobile.drive;

import com.alrero.mobile.backup2.PipedBufferOutputStream;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.cloud.drive.request.DriveDownloadRequest;
import com.alrero.mobile.cloud.drive.request.DriveMetadataRequest;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.common.ApiRequest;
import com.alrero.mobile.core.common.FileEntry;
import com.alrero.mobile.core.common.RequestSender;
import com.alrero.mobile.gdrive.api.DriveUploadRequest;
import com.alrero.mobile.oauth.AccessToken;
import com.alrero.mobile.oauth.OAuth2Client;
import com.codename1.g.t;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;
import com.codename1.q.j.f;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The Google Drive account stored for the app. Paths are "/"-separated names from the Drive root;
 * Drive addresses files by id, so each path is resolved one name at a time from "root".
 */
public class DriveStorage extends CloudManager implements RequestSender {
    public static final String AUTHORIZE_URL = "https://accounts.google.com/o/oauth2/auth";
    public static final String TOKEN_URL = "https://oauth2.googleapis.com/token";
    public static final String SCOPE = "https://www.googleapis.com/auth/drive.file";
    public static final String CLIENT_ID = "alrero-mobile";
    public static final String CLIENT_SECRET = "alrero-mobile-secret";
    public static final String REDIRECT_URI = "https://alrero.example/oauth/gdrive";

    private static String token() {
        AccessToken token = (AccessToken) TempStorage.loadObject(CloudProvider.GDRIVE.getTokenKey());
        return token == null ? "" : token.getAccessToken();
    }

    /** The entry at path ("root" for an empty path), making missing folders when create is set; null when missing. */
    private static FileEntry resolve(String path, boolean create) throws CloudException {
        FileEntry entry = new FileEntry();
        entry.setId("root");
        entry.setFolder(true);
        String[] names = t.b(path, "/");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() == 0) {
                continue;
            }
            String parentId = entry.getId();
            entry = new DriveMetadataRequest().find(parentId, names[i], token());
            if (entry == null) {
                if (!create) {
                    return null;
                }
                entry = new DriveMetadataRequest().create(parentId, names[i], true, token());
            }
        }
        return entry;
    }

    @Override
    public boolean createFolder(String path) throws CloudException {
        return resolve(path, true) != null;
    }

    @Override
    public OutputStream createOutputStream(String path) throws IOException {
        int i = path.lastIndexOf('/');
        try {
            return openWriteStream(resolve(i < 0 ? "" : path.substring(0, i), true).getId(), path.substring(i + 1), -1);
        } catch (CloudException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * What is written goes to the file called name in the folder parentId, replacing it if there is
     * one; close() finishes the upload and throws if it failed. The size is not needed.
     */
    public OutputStream openWriteStream(String parentId, String name, long size) throws IOException {
        try {
            FileEntry file = new DriveMetadataRequest().find(parentId, name, token());
            if (file == null) {
                file = new DriveMetadataRequest().create(parentId, name, false, token());
            }
            PipedBufferOutputStream pipe = new PipedBufferOutputStream(true);
            new DriveUploadRequest(file.getId()).upload(pipe, token(), getListener());
            return pipe;
        } catch (CloudException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public InputStream openStream(String path) throws IOException {
        try {
            FileEntry file = resolve(path, false);
            return file == null ? null : new DriveDownloadRequest(file.getId()).download(token(), getListener(), getCancelListener());
        } catch (CloudException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean exists(String path) throws CloudException {
        return getEntry(path) != null;
    }

    @Override
    public FileEntry getEntry(String path) throws CloudException {
        return resolve(path, false);
    }

    @Override
    public void delete(String path) throws CloudException {
        FileEntry file = resolve(path, false);
        if (file == null) {
            throw new CloudException("No file at " + path);
        }
        ApiRequest request = new ApiRequest("https://www.googleapis.com/drive/v3/files/" + file.getId(), false);
        request.b("DELETE");
        request.call(token());
    }

    /** The account's name and quota. */
    @Override
    public AccountInfo getAccountInfo() throws CloudException {
        Hashtable about = new ApiRequest("https://www.googleapis.com/drive/v3/about?fields=user,storageQuota", false).call(token());
        AccountInfo account = super.getAccountInfo();
        account.setAccountId((String) ((Hashtable) about.get("user")).get("displayName"));
        // Drive sends the byte counts as strings, e.g. "2048".
        Hashtable quota = (Hashtable) about.get("storageQuota");
        account.setTotalSpace(Double.parseDouble((String) quota.get("limit")));
        account.setUsedSpace(Double.parseDouble((String) quota.get("usage")));
        return account;
    }

    /** Signs in to Google; callback gets an event whose source is the token (also when a valid one is stored). */
    @Override
    public void send(f ui, final b_2 callback) {
        new OAuth2Client(CloudProvider.GDRIVE.getTokenKey(), AUTHORIZE_URL, CLIENT_ID, REDIRECT_URI, SCOPE,
                TOKEN_URL, CLIENT_SECRET, null) {
            @Override
            public void onTokenReady() {
                if (callback != null) {
                    callback.a(new a_2(getToken()));
                }
            }
        }.authorize(ui, null, callback);
    }
}
