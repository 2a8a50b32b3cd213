/*
 * download sets the bearer header and wires up its listeners, passes the request on, and then
 * reopens the saved bytes; the overridden a(InputStream) is where those bytes arrive and get
 * written under tempFileName. The listener field is set by download before the body is read, so
 * the byte-count event reaches the download listener. A recorded error turns the result into null.
 */
package com.alrero.mobile.cloud.drive.request;

import com.alrero.mobile.backup2.StorageInputStream;
import com.alrero.mobile.core.common.ApiRequest;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.g.s;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a Google Drive file into a temporary storage entry and hands it back as a stream.
 */
public class DriveDownloadRequest extends ApiRequest {
    /**
     * Set only by download; when that was given null, no byte-count event is sent.
     */
    private b_2 listener;
    private String tempFileName = "";
    private Exception error = null;

    public DriveDownloadRequest(String fileId) {
        this("https://www.googleapis.com/drive/v3/files/" + fileId + "?alt=media", false);
    }

    /** A download of the content at url. */
    protected DriveDownloadRequest(String url, boolean post) {
        super(url, post);
    }

    /**
     * Takes the place of ApiRequest's JSON reading, so no parsed reply is fired to the response
     * listeners.
     */
    @Override
    protected void a(InputStream input) throws IOException {
        // Named from the millisecond clock, as drive_temp_ followed by that count.
        tempFileName = "drive_temp_" + System.currentTimeMillis();
        OutputStream out = s.a().b(tempFileName);
        long length = 0;
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                length += read;
            }
        } finally {
            out.close();
        }
        if (listener != null) {
            // Code 4 carries the byte count as a decimal string, e.g. "2048".
            listener.a(new n(this, 4, length + ""));
        }
    }

    /** The file's bytes, or null when the download fails (the error is only printed). */
    public InputStream download(String token, b_2 downloadListener, b_2 downloadCancelListener) {
        listener = downloadListener;
        b("Authorization", "Bearer " + token);
        if (retryHandler != null) {
            c(retryHandler);
        }
        if (downloadListener != null) {
            o.g().c(downloadListener);
        }
        if (downloadCancelListener != null) {
            a(downloadCancelListener);
        }
        a(new b_2() {
            @Override
            public void a(a_2 evt) {
                n response = (n) evt;
                if (response.b() != null) {
                    response.k();
                    error = response.b();
                }
            }
        });
        o.g().a(this);
        if (error != null) {
            error.printStackTrace();
            return null;
        }
        try {
            return new StorageInputStream(tempFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
