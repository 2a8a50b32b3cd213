/*
 * The a(OutputStream) override copies the caller's stream in 8 KB blocks and stops early when C()
 * is true. It closes that stream whatever happens. The a(InputStream) override then reads the
 * reply as UTF-8 JSON and writes upload_id, offset and expires into uploadInfo through setPath,
 * setSize and setRevision, so each field holds a value its name does not suggest.
 */
package com.alrero.mobile.dropbox.request;

import com.alrero.mobile.dropbox.model.FileInfo;
import com.alrero.mobile.core.common.ApiRequest;
import com.codename1.g.c_2;
import com.codename1.g.k;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Sends inputStream as a PUT body and stores the upload session reply in uploadInfo; both are the
 * caller's, given to the constructor.
 */
public class ChunkedUploadRequest extends ApiRequest {
    private InputStream inputStream;
    private FileInfo uploadInfo;
    private Exception error = null;

    public ChunkedUploadRequest(InputStream inputStream, FileInfo uploadInfo){
        super("https://api-content.dropbox.com/1/", true);
        this.inputStream = inputStream;
        this.uploadInfo = uploadInfo;
        this.a(30000);
        this.a(true);
        this.b("PUT");
        this.c(0);
    }

    @Override
    protected void a(OutputStream os) throws IOException {
        // Any other thread that synchronizes on the same stream object has to wait until the copy
        // and both closes are done.
        synchronized(inputStream) {
            final c_2 cos = new c_2(os);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = this.inputStream.read(buffer)) != -1) {
                    if (C()) break;
                    cos.write(buffer, 0, read);
                    cos.flush();
                }
            } finally {
                // The caller's stream is closed even after an early stop or a failed write, so a
                // second body write would read from a closed stream.
                inputStream.close();
                cos.close();
            }
        }
    }

    @Override
    protected void a(InputStream input) throws IOException{
        InputStreamReader isr = new InputStreamReader(input, "UTF-8");
        Hashtable<String,Object> object= new k().b(isr);
        String upload_id = (String)object.get("upload_id");
        // offset is cast to Double and unwrapped with longValue, so 1048576.0 becomes 1048576, and
        // a reply without offset fails below with a NullPointerException.
        Double offset = (Double)object.get("offset");
        String expires = (String)object.get("expires");

        uploadInfo.setPath(upload_id);
        uploadInfo.setSize(offset.longValue());
        uploadInfo.setRevision(expires);
    }
}
