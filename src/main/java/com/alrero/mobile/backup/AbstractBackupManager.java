/*
 * Runs a backup or restore of one kind of data against a cloud account and keeps the shared
 * bookkeeping around it. backup and restore each write a start entry to the account's report cache
 * and log the activity with the server, which must succeed. They then set the caller's listeners
 * on the account and hand off to the subclass's performBackup or performRestore. A completion
 * entry is added only when everything before it succeeded. The helper methods read the per-prefix
 * file index from its local cache, downloading it when absent, and judge which files need
 * uploading. pause wakes a thread blocked in reportAndWait. setAccount replaces the account
 * together with both caches.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.api.LogActivityRequest;
import com.alrero.mobile.api.SocialAccountInfo;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.BackupRestoreReport.ReportEntry;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.mnative.KeyValueStore;
import com.codename1.g.n;
import com.codename1.g.s;
import com.codename1.q.o;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

public abstract class AbstractBackupManager {

    /**
     * Shared by every manager; isUpToDate asks it whether a local file exists and for its size and
     * modified time.
     */
    static KeyValueStore nativeService = com.codename1.p.c_2.a(KeyValueStore.class);
    private boolean paused = false;

    /**
     * Not changed in this class; getOversizedCount only reads it, so subclasses keep the count.
     */
    protected int oversizedCount = 0;
    protected CloudManager account;
    /**
     * Local copy of the index, named by getIndexFileName under the account's storage key; the
     * getters below download it when no local copy exists.
     */
    protected CloudSyncFile<BackupIndex.FileIndex> fileIndex;
    protected CloudSyncFile<AccountInfo> accountInfo;

    public AbstractBackupManager(CloudManager account) {
        this.account = account;
        // getIndexFileName calls the abstract getPrefix before the subclass constructor has run,
        // so getPrefix must not rely on subclass instance fields.
        this.fileIndex = new CloudSyncFile<BackupIndex.FileIndex>(
                BackupManager.getInstance().getStorageKey(account),
                getIndexFileName(), BackupIndex.FileIndex.class);
        this.accountInfo = BackupManager.getInstance().getAccountInfoCache(account);
    }

    public int getOversizedCount() {
        return oversizedCount;
    }

    public void backup(com.codename1.q.j.f main, com.codename1.q.b.b_2 listener, com.codename1.q.b.b_2 cancelListener,
            boolean wifiOnly) throws CloudException, IOException {
        try {
            // The finally block repeats this check and reverses the call, so the step is undone
            // even when logging, folder creation or performBackup throws.
            if (o.c().ae()) {
                o.c().h(false);
            }

            CloudSyncFile<BackupRestoreReport> reportCache = BackupManager.getInstance().getReportCache(this.account);
            BackupRestoreReport report = reportCache.load();
            if (report == null) {
                report = new BackupRestoreReport();
            }
            ArrayList<ReportEntry> messages = report.getReports();
            // The start entry is saved before any network call, so a run that fails later still
            // leaves it in the report; the completion entry below is added only when every step
            // succeeds.
            messages.add(new ReportEntry(AppConstants.getHardwareId(), "Global." + ReportEntry.OperationType.Backup.name(),
                    ReportEntry.MessageLevel.INFO.name(), "Global." + this.getPrefix(),
                    "AbstractBasicBackupManager_BackupStarted", new Date()));
            reportCache.save(report);

            // Only the activity log call gets "na" for a null hardware id; report entries get the raw
            // value.
            String hardwareId = AppConstants.getHardwareId() == null ? "na" : AppConstants.getHardwareId();
            SocialAccountInfo info = (SocialAccountInfo) BackupManager.getStorage().f("SocialAccountInfo");
            LogActivityRequest lar = new LogActivityRequest();
            int result = lar.logActivity(info.getLoginName(), info.getLoginToken(), hardwareId, LogActivityRequest.LogActivityType.BACKUP);
            // Any status other than Success aborts the backup before the root folder is touched or
            // performBackup runs.
            if (result != AppConstants.ResultStatus.Success.ordinal()) {
                throw new CloudException("[AbstractBasicBasicManager][backup]" + "Cannot log backup activity to cbf server!");
            }

            String root = this.getRootFolder(this.account);

            // Listeners go on the account rather than on this manager, so reportStatus and the
            // progress calls made during performBackup reach the caller's screen.
            this.account.setListener(listener);
            this.account.setCancelListener(cancelListener);

            if (this.account.getListener() != null) {
                this.account.getListener().a(new n(null, -4, LocaleStrings.getInstance().getStrings().get("Checking/creating folders")));
            }

            if (!this.account.exists(root)) {
                this.account.createFolder(root);
            }

            performBackup(wifiOnly);

            // The index goes to the cloud too, so that another device can restore this backup.
            BackupIndex.FileIndex index = fileIndex.load();
            // With no local index there is nothing to upload, and the step is skipped.
            if (index != null) {
                fileIndex.upload(this.account, index, null);
            }

            messages.add(new ReportEntry(AppConstants.getHardwareId(), "Global." + ReportEntry.OperationType.Backup.name(),
                    ReportEntry.MessageLevel.INFO.name(), "Global." + this.getPrefix(),
                    "Constant_MESSAGE_YOUR_BACKUP_COMPLETED", new Date()));
            reportCache.save(report);
        } finally {
            if (o.c().ae()) {
                o.c().h(true);
            }
        }
    }

    protected abstract void performBackup(boolean wifiOnly) throws CloudException, IOException;

    public void restore(com.codename1.q.j.f main, com.codename1.q.b.b_2 listener, com.codename1.q.b.b_2 cancelListener,
            boolean wifiOnly) throws CloudException, IOException {
        try {
            if (o.c().ae()) {
                o.c().h(false);
            }

            CloudSyncFile<BackupRestoreReport> reportCache = BackupManager.getInstance().getReportCache(this.account);
            BackupRestoreReport report = reportCache.load();
            if (report == null) {
                report = new BackupRestoreReport();
            }

            String hardwareId = AppConstants.getHardwareId() == null ? "na" : AppConstants.getHardwareId();
            SocialAccountInfo info = (SocialAccountInfo) BackupManager.getStorage().f("SocialAccountInfo");
            LogActivityRequest lar = new LogActivityRequest();
            // Unlike backup, restore logs the activity before writing its start entry, so a failed
            // log leaves no restore entry in the report.
            int result = lar.logActivity(info.getLoginName(), info.getLoginToken(), hardwareId, LogActivityRequest.LogActivityType.RESTORE);

            if (result != AppConstants.ResultStatus.Success.ordinal()) {
                throw new CloudException("[AbstractBasicBasicManager][backup]" + "Cannot log restore activity to cbf server!");
            }

            ArrayList<ReportEntry> messages = report.getReports();
            messages.add(new ReportEntry(AppConstants.getHardwareId(), "Global." + ReportEntry.OperationType.Restore.name(),
                    ReportEntry.MessageLevel.INFO.name(), "Global." + this.getPrefix(),
                    "AbstractBasicBackupManager_RestoreStarted", new Date()));
            reportCache.save(report);

            this.account.setListener(listener);
            this.account.setCancelListener(cancelListener);

            // Restore does not check or create the root folder; performRestore runs right after
            // the listeners are set.
            performRestore(wifiOnly);

            messages.add(new ReportEntry(AppConstants.getHardwareId(), "Global." + ReportEntry.OperationType.Restore.name(),
                    ReportEntry.MessageLevel.INFO.name(), "Global." + this.getPrefix(),
                    "Constant_MESSAGE_YOUR_RESTORE_COMPLETED", new Date()));
            reportCache.save(report);
        } finally {
            if (o.c().ae()) {
                o.c().h(true);
            }
        }
    }

    protected abstract void performRestore(boolean wifiOnly) throws CloudException, IOException;

    public abstract String getPrefix();

    /**
     * Downloads the index once when no local copy exists. Returns the entry whose file name equals
     * the index's folder, or null when there is no index locally or in the cloud, or when no entry
     * matches.
     */
    public BackupIndex.FileEntry getCurrentFileEntry() throws IOException, CloudException {
        BackupIndex.FileIndex index = fileIndex.load();
        if (index == null) {
            fileIndex.download(this.account);
            index = fileIndex.load();
        }

        if (index != null) {
            String folder = index.getFolder();
            for (BackupIndex.FileEntry fe : index.getFiles()) {
                if (fe.getFileName().equals(folder)) {
                    return fe;
                }
            }
        }
        return null;
    }

    public abstract String getRootFolder(CloudManager account);

    public boolean exceedsSizeLimit(ArrayList<BackupIndex.FileEntry> previous, BackupIndex.FileEntry fe) {
        long mbFileLimit = Long.MAX_VALUE;
        AccountInfo accountInfo = (AccountInfo) TempStorage.loadObject("CloudAccountInfo");
        // Only a Dropbox account read from TempStorage gets a finite limit: 140 × 1024 × 1024 =
        // 146,800,640 in the units of getSize, and a file of exactly that size already counts as
        // too large. Any other account, or no account info, keeps Long.MAX_VALUE, which only a
        // size of exactly that value reaches.
        if (accountInfo != null && accountInfo.getAccountType() == CloudManager.CloudProvider.DROPBOX) {
            mbFileLimit = 140 * 1024 * 1024;
        }
        return fe.getSize() >= mbFileLimit;
    }

    public boolean isNewOrUpdated(ArrayList<BackupIndex.FileEntry> previous, BackupIndex.FileEntry fe) {
        // check if this file entry already exists in the old file entry
        boolean newOrUpdated = true;
        // Matching relies on FileEntry equality through indexOf. Take an old entry of size 100,
        // modified 50: a new entry of size 100 modified 50 or 40 is not new, while modified 60 or
        // size 101 makes it new, as does no match at all.
        int index = previous.indexOf(fe);
        if (index != -1) {
            // compare the file size and last modified time to check if updated
            BackupIndex.FileEntry oldEntry = previous.get(index);
            if (oldEntry.getSize() == fe.getSize()
                    && oldEntry.getModified() >= fe.getModified()) {
                newOrUpdated = false;
            }
        }

        return newOrUpdated;
    }

    /**
     * Returns 0 when no index exists locally or in the cloud, or when the index has no file list.
     */
    public int getFileCount() throws IOException, CloudException {
        BackupIndex.FileIndex index = fileIndex.load();
        if (index == null) {
            fileIndex.download(this.account);
            index = fileIndex.load();
        }

        if (index != null && index.getFiles() != null) {
            return index.getFiles().size();
        }
        return 0;
    }

    /**
     * Sums getSize over every index entry, downloading the index first when no local copy exists;
     * returns 0 when none is found.
     */
    public long getTotalSize() throws IOException, CloudException {
        long size = 0;

        BackupIndex.FileIndex index = fileIndex.load();
        if (index == null) {
            fileIndex.download(this.account);
            index = fileIndex.load();
        }

        if (index != null) {
            for (BackupIndex.FileEntry fe : index.getFiles()) {
                size += fe.getSize();
            }
        }
        return size;
    }

    public CloudSyncFile<BackupIndex.FileIndex> getFileIndexCache() {
        return this.fileIndex;
    }

    public void setAccount(CloudManager account) {
        // A manager of the same cloud made elsewhere (the bridge makes one for the SMS restore)
        // keeps reporting to the screen that listens to this manager.
        if (this.account != null && account.getListener() == null) {
            account.setListener(this.account.getListener());
            account.setCancelListener(this.account.getCancelListener());
        }
        this.account = account;
        // Both caches are rebuilt for the new account, so later index reads use that account's
        // storage key.
        this.fileIndex = new CloudSyncFile<BackupIndex.FileIndex>(
                BackupManager.getInstance().getStorageKey(account),
                getIndexFileName(), BackupIndex.FileIndex.class);
        this.accountInfo = BackupManager.getInstance().getAccountInfoCache(account);
    }

    public void removeIndexCache() {
        s storage = BackupManager.getStorage();
        if (storage.d(getIndexFileName())) {
            storage.a(getIndexFileName());
        }
    }

    public void pause() {
        // Pausing sets the flag, ends a retry wait at once and acts on the requests queued right
        // now. resume clears the flag and does not requeue anything.
        this.paused = true;
        synchronized (this) {
            // Wakes a thread blocked in reportAndWait, which waits on this same monitor.
            notifyAll();
        }

        Enumeration e = com.codename1.g.o.g().h();
        while (e.hasMoreElements()) {
            com.codename1.g.e_2 request = (com.codename1.g.e_2) e.nextElement();
            com.codename1.g.o.g().c(request);
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void resume() {
        this.paused = false;
    }

    /**
     * Deletes the temporary entries a stopped run leaves in storage: exported lists, restored files
     * not yet moved into place and the contacts exports.
     */
    public void clearTempData() {
        s storage = BackupManager.getStorage();
        for (String name : storage.listEntries()) {
            // matches needs the whole name to fit the pattern, so "tmp12_a.jpg" is deleted but
            // "mytmp12_a.jpg" and "tmp_a.jpg" are not.
            if (name.endsWith(".tmp") || name.matches("tmp\\d+_.*") || name.startsWith("Contacts_Temp_")
                    || name.equals("Contact_temp.csv")) {
                storage.a(name);
            }
        }
    }

    public boolean isUpToDate(BackupIndex.FileEntry fe) {
        boolean updated = false;
        String localPath = fe.getLocalPath();
        long oldFileSize = fe.getSize();
        long oldModifiedDate = fe.getModified();
        // Returns true only when the file is still at the local path and both the size and the
        // modified time match exactly. A missing file means false.
        if (nativeService.fileExists(localPath)) {
            long storedFileSize = nativeService.getFileSize(localPath);
            long storedModifiedDate = nativeService.getFileLastModified(localPath);

            // check if the file is updated
            if (oldFileSize == storedFileSize && oldModifiedDate == storedModifiedDate) {
                updated = true;
            }
        }

        return updated;
    }

    /**
     * Nine characters are passed in turn, each with "_", and each call's result feeds the next.
     */
    public String sanitizeFileName(String name) {
        name = com.codename1.r.h.a(name, "*", "_");
        name = com.codename1.r.h.a(name, "?", "_");
        name = com.codename1.r.h.a(name, "\\", "_");
        name = com.codename1.r.h.a(name, "/", "_");
        name = com.codename1.r.h.a(name, "\"", "_");
        name = com.codename1.r.h.a(name, ":", "_");
        name = com.codename1.r.h.a(name, "<", "_");
        name = com.codename1.r.h.a(name, ">", "_");
        name = com.codename1.r.h.a(name, "|", "_");

        return name;
    }

    /**
     * A prefix of "Photos" gives "PhotosFileIndex"; the constructor and setAccount both build the
     * index cache with this name.
     */
    public String getIndexFileName() {
        return this.getPrefix() + "FileIndex";
    }

    public void reportStatus(String status) {
        // Does nothing when no listener is set, so a manager used without a screen reports
        // nothing.
        if (this.account.getListener() != null) {
            this.account.getListener().a(new n(null, -5, status));
        }
    }

    /**
     * Waits on this object, so pause cuts the wait short. Java's wait(0) waits until notified, so
     * 0 seconds means waiting until pause is called, and a negative value makes wait throw
     * IllegalArgumentException. An interrupt is printed and the method returns early.
     */
    public void reportAndWait(String status, int waitInSeconds) {
        this.reportStatus(status);
        synchronized (this) {
            long waitInMiliseconds = waitInSeconds * 1000;
            try {
                wait(waitInMiliseconds);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

}
