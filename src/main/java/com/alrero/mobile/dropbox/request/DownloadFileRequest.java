/*
 * Downloads one file into a storage entry named from the current time and returns it as a
 * StorageInputStream. download calls downloadToTemp, which sets the Authorization and
 * Dropbox-API-Arg headers, registers the caller's listeners and an error-recording listener, and
 * submits the request through o.g().a(this). The a(InputStream) override copies the stream it is
 * given to storage in 1 KB blocks and sends the byte count to the stored listener. The listener,
 * tempFileName and error fields carry state between these steps, and error is read only after
 * o.g().a returns.
 */
package com.alrero.mobile.dropbox.request;

import com.alrero.mobile.backup2.StorageInputStream;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.common.ApiRequest;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.g.s;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadFileRequest extends ApiRequest {
    private b_2 listener;
    private String tempFileName = "";
    private String path = "";
    private Exception error = null;

    public DownloadFileRequest(){
        super("https://content.dropboxapi.com/2/", true);
    }

    @Override
    protected void a(InputStream input) throws IOException {
        // The name is set before any read, so downloadToTemp can return it after the request, even
        // when the copy stopped early.
        tempFileName = "dropbox_temp_"+System.currentTimeMillis();
        OutputStream fos = s.a().b(tempFileName);
        long writeLength = 0;

        byte buffer[] = new byte[1024];
        int len = 0;

        try {
            while ((len = input.read(buffer)) != -1){
                // When C() returns true, the method returns before the completion event below.
                if(DownloadFileRequest.this.C()) {
                    return;
                }
                fos.write(buffer, 0, len);
                fos.flush();
                // Counts only bytes already written to storage, so the total matches the file's
                // length.
                writeLength = writeLength + len;
            }
        } finally {
            //close file stream, also on a cancel or a failed read or write
            fos.close();
        }

        // Runs only after the whole stream is copied; a stop through C() or an exception skips it.
        // The count goes out as decimal text, so three full blocks plus 200 bytes gives "3272".
        if(listener != null){
            listener.a(new n(DownloadFileRequest.this, 4, writeLength + ""));
        }
    }

    @Override
    protected boolean b_() {
        return false;
    }

    private String downloadToTemp(final String filePath, final String authToken,
                                  final b_2 downloadListener, final b_2 downloadCancelListener)
            throws CloudException {
        // The listener is kept in a field because the completion event is sent from the
        // a(InputStream) override, not from this method.
        listener = downloadListener;
        b("Authorization", "Bearer " + authToken);
        b("Dropbox-API-Arg", "{\"path\":" + UploadRequest.headerString(filePath) + "}");
        d("");
        this.path = filePath;

        f(DownloadFileRequest.super.J() + "files/download");

        if (retryHandler != null) {
            c(retryHandler);
        }

        if(downloadListener != null) {
            o.g().c(downloadListener);
        }

        if (downloadCancelListener != null) {
            a(downloadCancelListener);
        }

        a(new b_2() {
            @Override
            public void a(a_2 evt) {
                // A response that carries an exception has it stored in error, and the code after
                // o.g().a(this) turns it into a CloudException.
                n response = (n) evt;
                if (response.b() != null) {
                    response.k();
                    error = response.b();
                }
            }
        });

        o.g().a(DownloadFileRequest.this);
        if (error != null) {
            throw new CloudException(error.getMessage());
        }
        return tempFileName;
    }

    public InputStream download(final String filePath, final String authToken,
                                    final b_2 downloadListener, final b_2 downloadCancelListener){

        // Returns null, after printing the stack trace, when downloadToTemp throws CloudException
        // or StorageInputStream throws IOException, so callers have to check for null.
        InputStream dbData = null;
        try {
            String fileName = downloadToTemp(filePath, authToken, downloadListener, downloadCancelListener);
            dbData = new StorageInputStream(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CloudException e) {
            e.printStackTrace();
        }
        return dbData;
    }

}
