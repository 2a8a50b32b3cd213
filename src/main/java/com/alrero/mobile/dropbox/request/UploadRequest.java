/*
 * Uploads data from a PipedBufferOutputStream to one Dropbox path in overwrite mode and exposes
 * the transfer through the CloudTransfer methods. upload stores the source, callback and path,
 * sets the headers, attaches a listener for failed responses and hands the request to
 * o.g().b(this). The a(OutputStream) override drains the pipe's input stream in 8 KB blocks and
 * counts bytes in bytesWritten. Errors are kept in the source, so setError and getException both
 * go through it. done becomes true after a response, a failure, f() or g(). Closing the pipe's
 * input and calling notifyAll on it wakes threads waiting on that stream.
 */
package com.alrero.mobile.dropbox.request;

import com.alrero.mobile.backup.BackupManager;
import com.alrero.mobile.backup.CloudSyncFile;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.PipedBufferOutputStream;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudTransfer;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.common.ApiRequest;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;

public class UploadRequest extends ApiRequest implements CloudTransfer {
    private PipedBufferOutputStream source;
    private b_2 callback;
    private String path;
    /**
     * Progress events read this field, so it always holds the bytes already given to the request
     * stream.
     */
    private long bytesWritten = 0;
    private boolean done = false;

    private Hashtable<String, String> strings = LocaleStrings.getInstance().getStrings();

    public  UploadRequest() {
        super("https://content.dropboxapi.com/2/files/upload", true);
        this.a(30000);
        this.b(0);
        this.c(0);
        this.a((byte) 100);
    }

    @Override
    protected void a(OutputStream os) throws IOException {

        // The stream is fetched once here, while other methods call getInputStream again and lock
        // its result, so they exclude this loop only if each call returns the same object.
        final InputStream input = source.getInputStream();

        synchronized(input) {

            try {
                byte[] buffer = new byte[8192];
                int read;

                while ((read = input.read(buffer)) != -1) {
                    // When C() is true the loop stops and the finally block still closes os, so a
                    // cancelled upload sends only part of the body.
                    if (UploadRequest.this.C()) break;

                    os.write(buffer, 0, read);
                    os.flush();

                    // Two full blocks and then 100 bytes give 8192 + 8192 + 100 = 16484.
                    bytesWritten = bytesWritten + read;
                }

            } catch(Throwable t) {
                // Every Throwable, including OutOfMemoryError, is stored in the source as an
                // IOException so getException reports it. It is then thrown again as an
                // IOException so the request fails.
                if(t instanceof OutOfMemoryError){
                    source.setError(new IOException("Out of memory error"));
                } else if(t instanceof IOException){
                    source.setError((IOException)t);
                } else {
                    source.setError(new IOException(t.getMessage()));
                }
                t.printStackTrace();
                throw new IOException(t.getMessage());

            }finally {
                // os is flushed and closed even after a failure or a cancel.
                os.flush();
                os.close();
            }
        }
    }

    public void upload(final PipedBufferOutputStream source,
                                final String token, final String path,
                                final b_2 callback, final b_2 cancelCallback){

        this.source = source;
        this.callback = callback;
        this.path = path;
        b("Authorization","Bearer "+token);
        // Example header: {"path":"\/a.bin","mode":{".tag":"overwrite"}}.
        b("Dropbox-API-Arg", "{\"path\":"+headerString(path)+",\"mode\":{\".tag\":\"overwrite\"}}");

        d("application/octet-stream");

        if (retryHandler != null) {
            c(retryHandler);
        }

        if(callback != null) {
            o.g().c(callback);
        }

        a(new b_2() {
            @Override
            public void a(a_2 evt) {

                n response = (n) evt;
                // This listener acts only when the response carries an exception.
                if (response.b() != null) {
                    response.k();
                    // The error is stored in the source before start() closes its input, so
                    // threads woken by the close can read it.
                    UploadRequest.this.setError(new IOException(response.b().getMessage()));

                    try {
                        UploadRequest.this.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // done is set even when the response handler never runs, so isFinished still
                    // reports the end of a failed upload.
                    done = true;

                    // A message containing HTTP 507 adds a Global.CloudNoSpace error entry to the
                    // cached backup report and sends the callback a -2 event with the byte count.
                    if(response.b().getMessage().indexOf("HTTP 507") != -1){

                        AccountInfo accountInfo = (AccountInfo) TempStorage.loadObject("CloudAccountInfo");
                        CloudManager cm = null;
                        // cm stays null when no account info is cached or the manager cannot be
                        // created, and getReportCache then receives null.
                        if (accountInfo != null && accountInfo.getAccountType() != null) {
                            try {
                                cm = CloudManager.create(accountInfo.getAccountType());
                            } catch (CloudException e) {
                                e.printStackTrace();
                            }
                        }

                        CloudSyncFile<BackupRestoreReport> reportFile = BackupManager.getInstance().getReportCache(cm);
                        BackupRestoreReport cachedReport = reportFile.load();

                        // With no cached report a new one is created, so the error entry has a
                        // report to go into.
                        if(cachedReport == null){
                            cachedReport = new BackupRestoreReport();
                        }

                        cachedReport.getReports().add(new BackupRestoreReport.ReportEntry(
                                AppConstants.getHardwareId(),"Global."+ BackupRestoreReport.ReportEntry.OperationType.Backup.name(),
                                BackupRestoreReport.ReportEntry.MessageLevel.ERROR.name(),
                                "Global.General","Global.CloudNoSpace",
                                new Date()
                        ));

                        try {
                            // A failed save is only printed, so the callback event below is still
                            // sent.
                            reportFile.save(cachedReport);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if(callback != null){
                            callback.a(new n(UploadRequest.this, -2,
                                    bytesWritten+""));
                        }

                        com.codename1.q.n.b("Quota Error", "Insufficient storage", "OK", null);
                    }
                }

            }
        });

        o.g().b(this);
    }

    /**
     * text as a JSON string for a Dropbox-API-Arg header, which takes ASCII only: each other
     * character is written as its JSON escape (a backslash, u and four hex digits).
     */
    static String headerString(String text) {
        StringBuilder ascii = new StringBuilder();
        for (char ch : JSONObject.quote(text).toCharArray()) {
            ascii.append(ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
        }
        return ascii.toString();
    }

    @Override
    protected void a(InputStream inputStream) throws IOException {

        // The pipe's input is closed and its waiters woken before the base class handles the
        // reply, and done is set only after that handling returns.
        synchronized(source.getInputStream()) {
            source.getInputStream().close();
            source.getInputStream().notifyAll();
        }

        super.a(inputStream);
        done = true;
    }

    @Override
    protected void f() {
        if (callback != null) {
            // The final byte count goes to the callback before super.f() runs.
            callback.a(new n(UploadRequest.this, 4,
                    bytesWritten+""));
        }

        super.f();
        done = true;
    }

    @Override
    public void setError(IOException error) {
        // Errors live in the source, so this method, getException and the catch block in
        // a(OutputStream) all share one store.
        source.setError(error);
    }

    @Override
    public Exception getException() {

        return source.getError();
    }

    /**
     * No listener and no known length are exposed. Progress goes only through callback.
     */
    @Override
    public b_2 getListener() {
        return null;
    }

    @Override
    public long getLength() {
        return 0;
    }

    @Override
    public void start() throws IOException {
        // This is the same close-and-notify as in the reply handler, and the failure listener
        // calls it to wake waiting threads after an error.
        synchronized(source.getInputStream()){
            source.getInputStream().close();
            source.getInputStream().notifyAll();
        }
    }

    @Override
    public boolean isFinished() {
        // Reads a plain field without synchronization, so a thread polling it may not see the
        // change at once.
        return done;
    }

    @Override
    public void g() {
        // done is set before super.g() runs, so isFinished is true even if super.g() throws.
        done = true;
        super.g();
    }
}
