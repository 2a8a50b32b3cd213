/*
 * Each operation turns a path into a Microsoft Graph URL under /me/drive with encode and hands it
 * to one request object along with the stored token; getEntry answers the empty path itself with a
 * root entry. Uploads return a pipe that the upload request was given, downloads return what the
 * download request yields, and getAccountInfo reads the drive resource directly through
 * ApiRequest. send runs the OAuth sign-in whose token the other methods later load from storage
 * under the OneDrive token key.
 */
package com.alrero.mobile.core.onedrive;

import com.alrero.mobile.backup2.PipedBufferOutputStream;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.common.ApiRequest;
import com.alrero.mobile.core.common.FileEntry;
import com.alrero.mobile.core.common.RequestSender;
import com.alrero.mobile.oauth.AccessToken;
import com.alrero.mobile.oauth.OAuth2Client;
import com.alrero.mobile.onedrive.api.OneDriveDownloadRequest;
import com.alrero.mobile.onedrive.api.OneDriveItemRequest;
import com.alrero.mobile.onedrive.api.OneDriveUploadRequest;
import com.codename1.g.t;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;
import com.codename1.q.j.f;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The OneDrive account stored for the app, reached through Microsoft Graph by path. Paths are
 * "/"-separated names from the drive root.
 */
public class OneDriveManager extends CloudManager implements RequestSender {
    public static final String AUTHORIZE_URL = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";
    public static final String TOKEN_URL = "https://login.microsoftonline.com/common/oauth2/v2.0/token";
    public static final String SCOPE = "Files.ReadWrite offline_access User.Read";
    public static final String CLIENT_ID = "alrero-mobile";
    public static final String CLIENT_SECRET = "alrero-mobile-secret";
    public static final String REDIRECT_URI = "https://alrero.example/oauth/onedrive";
    private static final String ME = "https://graph.microsoft.com/v1.0/me/drive";

    /** The stored AccessToken, or null. */
    public Object getOAuth() {
        return TempStorage.loadObject(CloudProvider.ONEDRIVE.getTokenKey());
    }

    private String token() {
        AccessToken token = (AccessToken) getOAuth();
        // With no stored token the requests go out with an empty bearer value rather than failing
        // here.
        return token == null ? "" : token.getAccessToken();
    }

    /** The path's names URL-encoded and joined with "/", empty names left out. */
    private static String encode(String path) {
        String encoded = "";
        // For example, "/Backups//db.zip" gives the names Backups and db.zip, joined as
        // Backups/db.zip, since the empty names are skipped.
        String[] names = t.b(path, "/");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0) {
                encoded += (encoded.length() == 0 ? "" : "/") + t.a(names[i]);
            }
        }
        return encoded;
    }

    @Override
    public boolean createFolder(String path) throws CloudException {
        // Each folder of the path is made in turn; one that is there already (409) is kept.
        String parent = "";
        String[] names = t.b(path, "/");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() == 0) {
                continue;
            }
            new OneDriveItemRequest(ME + (parent.length() == 0 ? "/root" : "/root:/" + parent + ":") + "/children")
                    .createFolder(names[i], token());
            parent += (parent.length() == 0 ? "" : "/") + t.a(names[i]);
        }
        // Reached whenever the loop ends without an exception; an empty path makes no request and
        // still returns true.
        return true;
    }

    @Override
    public OutputStream createOutputStream(String path) {
        return upload(ME, encode(path));
    }

    /** As createOutputStream, into the drive of the user userId (UserProfileRequest.fetchUserId). The size is not needed. */
    public OutputStream openRemoteOutput(String folder, String name, long size, String userId) {
        // An empty folder gives "/name", whose leading empty name encode drops.
        return upload("https://graph.microsoft.com/v1.0/users/" + t.a(userId) + "/drive", encode(folder + "/" + name));
    }

    private OutputStream upload(String drive, String encodedPath) {
        // The same stream object is handed to the upload request and returned, so what the caller
        // writes goes to that request.
        PipedBufferOutputStream pipe = new PipedBufferOutputStream(true);
        new OneDriveUploadRequest(drive + "/root:/" + encodedPath + ":/content").upload(pipe, token(), getListener());
        return pipe;
    }

    @Override
    public InputStream openStream(String path) {
        return new OneDriveDownloadRequest(ME + "/root:/" + encode(path) + ":/content")
                .download(token(), getListener(), getCancelListener());
    }

    @Override
    public boolean exists(String path) throws CloudException {
        return getEntry(path) != null;
    }

    @Override
    public FileEntry getEntry(String path) throws CloudException {
        String encoded = encode(path);
        // Paths such as "" or "/" encode to nothing and get a local root entry without a request.
        if (encoded.length() == 0) {
            FileEntry root = new FileEntry();
            root.setId("root");
            root.setFolder(true);
            return root;
        }
        return new OneDriveItemRequest(ME + "/root:/" + encoded).get(token());
    }

    @Override
    public void delete(String path) throws CloudException {
        new OneDriveItemRequest(ME + "/root:/" + encode(path)).delete(token());
    }

    /** The account's name and quota. */
    @Override
    public AccountInfo getAccountInfo() throws CloudException {
        Hashtable drive = new ApiRequest(ME, false).call(token());
        AccountInfo account = super.getAccountInfo();
        // A reply lacking owner, user or quota makes these casts and lookups throw
        // NullPointerException, not CloudException.
        account.setAccountId((String) ((Hashtable) ((Hashtable) drive.get("owner")).get("user")).get("displayName"));
        Hashtable quota = (Hashtable) drive.get("quota");
        // ApiRequest parses JSON numbers as Double, hence the casts.
        account.setTotalSpace(((Double) quota.get("total")).doubleValue());
        account.setUsedSpace(((Double) quota.get("used")).doubleValue());
        return account;
    }

    /** Signs in to Microsoft; callback gets an event whose source is the token (also when a valid one is stored). */
    @Override
    public void send(f ui, final b_2 callback) {
        // onTokenReady forwards the token as the event source; authorize also receives the
        // callback itself.
        new OAuth2Client(CloudProvider.ONEDRIVE.getTokenKey(), AUTHORIZE_URL, CLIENT_ID, REDIRECT_URI, SCOPE,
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
