/*
 * Keeps one TimestampedBase object under a fixed name in local storage and moves copies between
 * that name and the account. download copies the remote file into a uniquely named temporary entry
 * and passes that entry to storage.f. When storage.f returns an object, download saves it under
 * fileName, which is where load and getSize look. save stamps the current time before storing.
 * upload hands fileName to BackupManager.uploadFile. Every method except delete is synchronized on
 * the instance, so these steps do not interleave on one CloudSyncFile.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.backup2.TimestampedBase;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.dialog.NetworkRetry;
import com.codename1.g.o;
import com.codename1.g.s;
import com.codename1.q.b.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Holds a TimestampedBase object in local storage under fileName and copies it to or from the
 * account under folder and fileName.
 */
public class CloudSyncFile<T extends TimestampedBase> {
    private String folder;
    private String fileName;
    private Class<T> itemClass;

    public CloudSyncFile(String folder, String fileName, Class<T> itemClass) {
        this.folder = folder;
        this.fileName = fileName;
        this.itemClass = itemClass;
    }

    public synchronized T download(CloudManager account) throws CloudException, IOException {
        T file = null;
        b_2 cancelListener = account.getCancelListener();
        b_2 listener = account.getListener();

        // Both listeners are detached for the whole call and put back in finally, even on failure;
        // the restored listener is then passed to o.g().c.
        account.setCancelListener(null);
        account.setListener(null);

        try {
            boolean exists = false;
            try {
                exists = account.exists(folder, fileName);
            } catch (CloudException ex) {
                ex.printStackTrace();
                // A failed existence check is thrown on after showInForeground, so it is not taken
                // for an absent file.
                NetworkRetry.showInForeground("Error:", "CloudSyncManager.getCloudFile.exists", "OK", null);
                throw ex;
            }

            // A missing remote file returns null before any temporary entry is made.
            if (exists == false) {
                return file;
            }

            s storage = BackupManager.getStorage();
            // The time prefix keeps repeated downloads apart: time 1234 and fileName idx give
            // 1234idx.
            String tempName = new Date().getTime() + this.fileName;
            InputStream in = null;
            OutputStream out = null;
            try {
                try {
                    in = account.openStream(this.folder, this.fileName);
                } catch (IOException ex) {
                    NetworkRetry.showInForeground("Error:", "CloudSyncManager.getCloudFile.getInputStream", "OK", null);
                    throw ex;
                }

                out = storage.b(tempName);
                byte[] buffer = new byte[4096];
                int bufferCount = 0;
                // Copies in chunks of up to 4096 bytes until read returns -1.
                while ((bufferCount = in.read(buffer)) > -1) {
                    out.write(buffer, 0, bufferCount);
                }
                out.flush();
                out.close();

                if (in != null) {
                    in.close();
                }

                file = (T) storage.f(tempName);
                // Kept under fileName, where load() looks for it.
                if (file != null) {
                    TempStorage.saveObject(this.fileName, file);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                // The temporary entry is passed to storage.a whenever storage.d(tempName) is true,
                // whether or not the copy succeeded.
                if (storage.d(tempName)) {
                    storage.a(tempName);
                }
            }
        } finally {
            account.setCancelListener(cancelListener);
            account.setListener(listener);
            o.g().c(listener);
        }

        return file;
    }

    public synchronized T load() {
        s storage = BackupManager.getStorage();

        if (storage.d(fileName)) {
            return (T) storage.f(fileName);
        } else {
            return null;
        }
    }

    public synchronized long getSize() {
        s storage = BackupManager.getStorage();

        // Returns 0 when storage.d(fileName) is false.
        if (storage.d(fileName)) {
            return storage.e(fileName);
        } else {
            return 0;
        }
    }

    public synchronized void save(T file) throws IOException {
        // Changes the caller's object: its timestamp becomes the current time before it is stored.
        file.setTimestamp(new Date().getTime());

        TempStorage.saveObject(fileName, file);
    }

    public synchronized void upload(CloudManager account, T file, b_2 listener) throws IOException, CloudException {
        // upload leaves the timestamp as it is. file goes to storage.a under fileName before
        // BackupManager.uploadFile sends that name with listener.
        BackupManager.getStorage().a(fileName, file);
        BackupManager.getInstance().uploadFile(account, fileName, listener);
    }

    public void delete(CloudManager account) throws IOException, CloudException {
        // Builds a single path of folder, separator and fileName, whereas download passes folder
        // and fileName to the account separately.
        account.delete(folder + account.getSeparator() + fileName);
    }

}
