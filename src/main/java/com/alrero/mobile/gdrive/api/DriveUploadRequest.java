package com.alrero.mobile.gdrive.api;

import com.alrero.mobile.backup2.PipedBufferOutputStream;
import com.alrero.mobile.core.common.ApiRequest;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads the bytes of a PipedBufferOutputStream as the content of an existing Google Drive file,
 * replacing it. The pipe's close() returns when the upload finished and throws its error if it failed.
 */
public class DriveUploadRequest extends ApiRequest {
    private PipedBufferOutputStream source;
    private b_2 listener;
    private long bytesWritten = 0;

    public DriveUploadRequest(String fileId) {
        this("https://www.googleapis.com/upload/drive/v3/files/" + fileId + "?uploadType=media", "POST");
        // The content update is a PATCH, which HttpURLConnection cannot send.
        b("X-HTTP-Method-Override", "PATCH");
    }

    /** An upload of the content to url with the given HTTP method. */
    protected DriveUploadRequest(String url, String method) {
        super(url, true);
        b(method);
        a(30000);
        b(0);
        c(0);
    }

    /** Starts the upload on the network thread; progress events go to listener. */
    public void upload(PipedBufferOutputStream source, String token, b_2 listener) {
        this.source = source;
        this.listener = listener;
        b("Authorization", "Bearer " + token);
        d("application/octet-stream");
        if (retryHandler != null) {
            c(retryHandler);
        }
        if (listener != null) {
            o.g().c(listener);
        }
        a(new b_2() {
            @Override
            public void a(a_2 evt) {
                n response = (n) evt;
                if (response.b() != null) {
                    response.k();
                    // The writer sees the error in write() or close().
                    DriveUploadRequest.this.source.setError(new IOException(response.b().getMessage()));
                    release();
                }
            }
        });
        o.g().b(this);
    }

    @Override
    protected void a(OutputStream os) throws IOException {
        InputStream input = source.getInputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            if (C()) {
                break;
            }
            os.write(buffer, 0, read);
            os.flush();
            bytesWritten += read;
        }
    }

    @Override
    protected void f() {
        if (listener != null) {
            listener.a(new n(this, 4, bytesWritten + ""));
        }
        super.f();
        release();
    }

    /** Closing the reading side lets the writer's close() return. */
    private void release() {
        try {
            source.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
