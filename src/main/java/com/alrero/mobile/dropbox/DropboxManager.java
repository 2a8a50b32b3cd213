/*
 * Carries out file and account calls on a Dropbox account for the cloud layer. Each call builds
 * one Dropbox API request and passes it a path made absolute by path() and the token read fresh by
 * token(), then returns or adapts the reply. Uploads and downloads hand back streams whose
 * transfer runs inside the request, reporting to the manager's progress and cancel listeners.
 * send() obtains that token through an OAuth2 sign-in stored under the same Dropbox token key that
 * token() reads.
 */
package com.alrero.mobile.dropbox;

import com.alrero.mobile.backup2.PipedBufferOutputStream;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.common.FileEntry;
import com.alrero.mobile.core.common.RequestSender;
import com.alrero.mobile.dropbox.model.DropboxEntry;
import com.alrero.mobile.dropbox.request.DownloadFileRequest;
import com.alrero.mobile.dropbox.request.FileOperationRequest;
import com.alrero.mobile.dropbox.request.GetCurrentAccountRequest;
import com.alrero.mobile.dropbox.request.GetMetadataRequest;
import com.alrero.mobile.dropbox.request.GetSpaceUsageRequest;
import com.alrero.mobile.dropbox.request.UploadRequest;
import com.alrero.mobile.oauth.AccessToken;
import com.alrero.mobile.oauth.OAuth2Client;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;
import com.codename1.q.j.f;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Dropbox account stored for the app, reached through the Dropbox API requests with the stored
 * OAuth token. Dropbox paths start with "/".
 */
public class DropboxManager extends CloudManager implements RequestSender {

    /**
     * The OAuth endpoints and client settings below are used only by send() to build its
     * OAuth2Client.
     */
    public static final String AUTHORIZE_URL = "https://www.dropbox.com/oauth2/authorize";
    public static final String TOKEN_URL = "https://api.dropboxapi.com/oauth2/token";
    public static final String CLIENT_ID = "alrero-mobile";
    public static final String CLIENT_SECRET = "alrero-mobile-secret";
    public static final String REDIRECT_URI = "https://alrero.example/oauth/dropbox";

    /**
     * Prefixes a slash when it is missing: "a/b" becomes "/a/b", "/a/b" stays as it is, and ""
     * becomes "/".
     */
    private static String path(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    /**
     * Reads the token on every call rather than caching it, so a token stored by a later sign-in
     * is used at once; with nothing stored it returns an empty string instead of null.
     */
    private static String token() {
        AccessToken token = (AccessToken) TempStorage.loadObject(CloudProvider.DROPBOX.getTokenKey());
        return token == null ? "" : token.getAccessToken();
    }

    @Override
    public boolean createFolder(String path) throws CloudException {
        // Success is judged only by the request returning a non-null reply.
        return new FileOperationRequest(FileOperationRequest.Operation.create_folder_v2).execute(path(path), token()) != null;
    }

    @Override
    public OutputStream createOutputStream(String path) {
        // The upload is started on the pipe before the pipe is returned, so the bytes the caller
        // writes are read by the running upload.
        PipedBufferOutputStream pipe = new PipedBufferOutputStream(true);
        new UploadRequest().upload(pipe, token(), path(path), getListener(), getCancelListener());
        return pipe;
    }

    @Override
    public InputStream openStream(String path) {
        return new DownloadFileRequest().download(path(path), token(), getListener(), getCancelListener());
    }

    @Override
    public boolean exists(String path) throws CloudException {
        // Follows getEntry, so an entry without a name counts as absent.
        return getEntry(path) != null;
    }

    @Override
    public FileEntry getEntry(String path) throws CloudException {
        DropboxEntry entry = new GetMetadataRequest().getMetadata(path(path), token());
        // A reply whose name is null or empty is taken as no entry, which callers see as null.
        return entry.getName() == null || entry.getName().equals("") ? null : entry;
    }

    @Override
    public void delete(String path) throws CloudException {
        new FileOperationRequest(FileOperationRequest.Operation.delete_v2).execute(path(path), token());
    }

    /** The account's name and quota. */
    @Override
    public AccountInfo getAccountInfo() throws CloudException {
        // Two separate calls are made: the name comes from the current-account reply, and the
        // total and used space are copied onto it from the space-usage reply.
        AccountInfo account = new GetCurrentAccountRequest().fetchAccount(token());
        AccountInfo usage = new GetSpaceUsageRequest().getSpaceUsage(token());
        account.setTotalSpace(usage.getTotalSpace());
        account.setUsedSpace(usage.getUsedSpace());
        return account;
    }

    /** Signs in to Dropbox, or takes the stored token when it is still valid; the callback's source is the token. */
    @Override
    public void send(f ui, final b_2 callback) {
        // The anonymous client's onTokenReady fires the caller's callback itself, and the same
        // callback is also handed to authorize.
        new OAuth2Client(CloudProvider.DROPBOX.getTokenKey(), AUTHORIZE_URL, CLIENT_ID, REDIRECT_URI, "",
                TOKEN_URL, CLIENT_SECRET, null) {
            @Override
            public void onTokenReady() {
                callback.a(new a_2(getToken()));
            }
        }.authorize(ui, null, callback);
    }
}
