/*
 * Backs up the device's photos to the account's cloud storage, restores them from it, and keeps a
 * file index of what was uploaded. getInstance with refresh builds the photo queue from a native
 * album export, keeping entries that isNewOrUpdated accepts. performBackup loads the index into
 * fields shared with BackupWorker and then runs the worker, which uploads each photo (encrypted
 * when configured) and rewrites the index after each one. performRestore walks the index instead:
 * it skips current files, asks before overwriting, and streams each remote file through a temp
 * file into the media folders.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.MediaInputStream;
import com.alrero.mobile.backup2.PathUtils;
import com.alrero.mobile.backup2.PbeInputStream;
import com.alrero.mobile.backup2.PbeOutputStream;
import com.alrero.mobile.backup2.StringUtils;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.drive.DriveStorage;
import com.alrero.mobile.core.onedrive.OneDriveManager;
import com.alrero.mobile.dialog.NetworkRetry;
import com.alrero.mobile.dialog.OverwriteDialog;
import com.codename1.g.n;
import com.codename1.g.s;
import com.codename1.q.o;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class PhotoBackupManager extends AbstractBackupManager {
    /**
     * Created on the first getInstance call and reused afterwards, so its fields carry over from
     * one backup or restore to the next.
     */
    private static PhotoBackupManager instance = null;
    /**
     * Localized text looked up by keys such as "Global.Photos"; it is taken once, when the
     * instance is built.
     */
    private Hashtable<String, String> labels;
    /**
     * Photos queued for the next backup. It is replaced only by refreshPhotoList, so without a
     * refresh performBackup uploads the list built earlier, which starts out empty.
     */
    private List<BackupIndex.FileEntry> photos;
    /**
     * Set by performBackup and read in BackupWorker's copy loop, where it is one of the three
     * conditions that stop an upload when Wi-Fi is needed and absent.
     */
    private boolean wifiRequired;
    /**
     * Denominator of the "n / total" progress text; set to photos.size() at the start of each
     * backup.
     */
    private int totalCount;
    /**
     * Reset to 0 by performBackup and incremented once per photo by BackupWorker before its retry
     * loop, so retries do not advance it.
     */
    private int processedCount;
    /**
     * File list of backupIndex that BackupWorker removes entries from and re-adds entries to,
     * handing it back with setFiles before every save.
     */
    private ArrayList<BackupIndex.FileEntry> entries;
    /**
     * Index loaded at the start of performBackup, or an empty "NA" index with -1 when none is
     * stored.
     */
    private BackupIndex.FileIndex backupIndex;

    /**
     * Starts with an empty photo queue; getInstance fills it only when refresh is true.
     */
    private PhotoBackupManager(CloudManager account) {
        super(account);
        this.photos = new ArrayList<BackupIndex.FileEntry>();
        this.labels = LocaleStrings.getInstance().getStrings();
    }

    /**
     * Only one instance exists. Every call replaces its account, so the last caller's account is
     * the one used. With refresh set, the photo list is rebuilt, and excludeWhatsApp is passed through
     * to loadPhotoList.
     */
    public static PhotoBackupManager getInstance(CloudManager account, boolean refresh, boolean excludeWhatsApp) {
        if (instance == null) {
            instance = new PhotoBackupManager(account);
        } else {
            // The existing instance keeps its photo queue and other fields; only the account is
            // swapped.
            instance.setAccount(account);
        }
        // Without refresh the queue from an earlier call is reused as it is.
        if (refresh) instance.refreshPhotoList(excludeWhatsApp);
        return instance;
    }

    /**
     * Sets up the state BackupWorker reads and then uploads every queued photo. Order matters:
     * backupIndex, entries, processedCount and totalCount must be set before the worker runs,
     * because its loop increments processedCount, reads totalCount, and edits and saves the index.
     */
    @Override
    public void performBackup(boolean wifiRequired) throws IOException, CloudException {
        // Stored in a field so the worker's copy loop can read it.
        this.wifiRequired = wifiRequired;
        if (account.getListener() != null) {
            // Status text goes to the listener as an n built with code -4.
            account.getListener().a(new n(null, -4, labels.get("Global.Checking") + " " + labels.get("Global.Photos").toLowerCase() + " "+ labels.get("Global.FileIndex")+"..."));
        }
        // Unlike restore, a missing local index is not downloaded. An empty one is used instead,
        // so every uploaded photo becomes a new entry in it.
        backupIndex = fileIndex.load();
        if (backupIndex == null) {
            backupIndex = new BackupIndex.FileIndex("NA", new ArrayList<BackupIndex.FileEntry>(), -1L);
        }
        entries = backupIndex.getFiles();
        this.processedCount = 0;

        if (account.getListener() != null) {
            account.getListener().a(new n(null, -4, labels.get("Global.Searching") + " " + labels.get("Global.Photos").toLowerCase() + " " + labels.get("Global.ToBeBackedUp")));
        }

        // The worker is then invoked through run(), not start(), so it executes on this thread and
        // performBackup returns only after every photo has been tried or a pause has ended it.
        totalCount = getPhotoCount();
        (new BackupWorker(photos)).run();
    }

    /**
     * Restores the index's entries one at a time and returns early whenever isPaused() reports a
     * pause. The index is read locally first and downloaded only when none is stored; if it is
     * still null, nothing is restored.
     */
    @Override
    public void performRestore(boolean wifiRequired) throws CloudException, IOException {
        if (account.getListener() != null) {
            account.getListener().a(new n(null, -4, labels.get("Global.Searching") + " " + labels.get("Global.Photos").toLowerCase() + " " + labels.get("Global.ToBeRestored")));
        }
        // Loaded once for the whole run; its key decrypts entries marked encrypted.
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        BackupIndex.FileIndex backupIndex = fileIndex.load();
        if (backupIndex == null) {
            fileIndex.download(account);
            backupIndex = fileIndex.load();
        }

        if (backupIndex != null) {
            ArrayList<BackupIndex.FileEntry> entries = backupIndex.getFiles();
            // Advances only when a listener is attached, so it counts reported entries, not
            // restored files.
            int iProgress = 0;
            // Last answer of the overwrite dialog. "Yes to All" and "No to All" suppress further
            // dialogs for the rest of this run, while "Yes" and "No" apply to a single file and
            // the next conflict asks again.
            String overwriteAnswer = "";
            for (BackupIndex.FileEntry entry : entries) {
                // A pause ends the whole restore, not just this entry, and also skips the index
                // upload after the loop.
                if (isPaused()) return;
                InputStream fIS = null;
                OutputStream fOS = null;
                try {
                    if (account.getListener() != null) {
                        iProgress++;
                        String sStatus = "" + labels.get("Global.Restoring") + labels.get("Global.Photos").toLowerCase() + " (" + iProgress + " / " + entries.size() + ")";
                        account.getListener().a(new n(null, -4, sStatus));
                    }
                    String remoteFilePath = entry.getPath();
                    String localFilePath = entry.getLocalPath();
                    String localFileName = entry.getId();
                    // The tag doubles as the target folder on the "ios" branch, both for
                    // nativeService.store and for the export below.
                    String sIOSPath = entry.getTag();
                    String localParentPath = com.alrero.mobile.backup2.PathUtils.getParentPath(localFilePath);

                    // Files that isUpToDate accepts are not downloaded. On "ios",
                    // nativeService.store is still called with the local path and the tag, and the
                    // entry's size is sent with code 4.
                    if (isUpToDate(entry)) {
                        if ("ios".equals(o.c().V())) {
                            nativeService.store(localFilePath, sIOSPath);
                        }
                        if (account.getListener() != null) {
                            account.getListener().a(new n(null, 4, entry.getSize() + ""));
                        }
                        continue;
                    }

                    // Only an existing local file off the "ios" branch leads to the overwrite
                    // question; on "ios" the file is always downloaded again.
                    if (nativeService.fileExists(localFilePath) && !"ios".equals(o.c().V())) {
                        if (!"No to All".equals(overwriteAnswer) && !"Yes to All".equals(overwriteAnswer)) {
                            String sTitle = labels.get("Global.Overwrite");
                            String sMsg = "\"" + localFileName + "\" " + labels.get("Global.OverwriteTheSame");
                            OverwriteDialog ow = new OverwriteDialog(sTitle, sMsg);
                            ow.bO();
                            overwriteAnswer = ow.getSelectedAnswer();
                        }
                        // A declined file reports its size with code 4, as an up-to-date file
                        // does, and is not downloaded.
                        if ("No".equals(overwriteAnswer) || "No to All".equals(overwriteAnswer)) {
                            if (account.getListener() != null) {
                                account.getListener().a(new n(null, 4, entry.getSize() + ""));
                            }
                            continue;
                        }
                    }

                    // If free space is below the entry's size, the user is warned and the manager
                    // paused. The pause takes effect at the isPaused check in the retry loop,
                    // which returns after the remote existence check.
                    long freeSpace = nativeService.getAvailableStorage();
                    if (freeSpace < entry.getSize()) {
                        NetworkRetry.showInForeground(labels.get("Global.Error"), labels.get("Global.InsufficientStorage"), labels.get("Global.OK"), null);
                        pause();
                    }

                    // retried until the file is restored, the remote file turns out to be missing
                    // or three attempts on it have failed (data that fails to read or decrypt); a
                    // failed existence check (no network) is retried until a pause
                    boolean isRestored = false;
                    boolean isRemoteMissing = false;
                    int failures = 0;
                    String tmpFileName = null;
                    while (!isRestored && !isRemoteMissing && failures < 3) {
                        boolean found = false;
                        try {
                            if (!account.exists(remoteFilePath)) {
                                isRemoteMissing = true;
                                // continue re-tests the loop condition, which is now false, so a
                                // missing remote file ends this entry without a download and
                                // without counting a failure.
                                continue;
                            }
                            found = true;
                            if (isPaused())
                                return;
                            // The encryption flag comes from the entry, not the current config, so
                            // files backed up in plain form still restore after encryption is
                            // switched on.
                            if (entry.isEncrypted()) {
                                InputStream iStream = account.openStream(remoteFilePath);
                                String key = config.getKey();
                                fIS = new com.alrero.mobile.backup2.PbeInputStream(iStream, key);
                            } else {
                                fIS = account.openStream(remoteFilePath);
                            }
                            // Copied in 4096-byte chunks, each flushed as it is written; a pause
                            // mid-copy returns from the whole restore.
                            byte buffer[] = new byte[4096];
                            int bytesRead;

                            // The millisecond timestamp gives each attempt its own temp name, for
                            // example "tmp<millis>_IMG_0001.jpg". A failed attempt's file is
                            // deleted before the retry.
                            tmpFileName = "tmp" + (new Date()).getTime() + "_" + localFileName;
                            s st = BackupManager.getStorage();
                            fOS = st.b(tmpFileName);
                            while ((bytesRead = fIS.read(buffer)) != -1) {
                                if (isPaused()) {
                                    return;
                                }
                                fOS.write(buffer, 0, bytesRead);
                                fOS.flush();
                            }
                            // On "ios" the file goes to the folder named by the entry's tag;
                            // elsewhere it goes to the parent folder of its original local path.
                            String targetPath = "ios".equals(o.c().V()) ? sIOSPath : localParentPath;
                            String newPath = nativeService.exportFileToMediaDir(tmpFileName, localFileName, targetPath);
                            st.a(tmpFileName);
                            // When the "ios" export returns a non-empty path, every index entry
                            // with the same local path is repointed at the new file. Name, id,
                            // size and modified time are read from newPath, and the index is saved
                            // at once.
                            if (newPath != null && !"".equals(newPath) && "ios".equals(o.c().V())) {
                                String matchLocalFilePath = entry.getLocalPath();
                                for (BackupIndex.FileEntry fe : entries) {
                                    String localPath = fe.getLocalPath();
                                    if (!localPath.equals(matchLocalFilePath)) {
                                        continue;
                                    }
                                    String prefix = fe.getTag();
                                    if (!"ios".equals(o.c().V())) {
                                        String parentPth = com.alrero.mobile.backup2.PathUtils.getParentPath(newPath);
                                        String encrypted = com.alrero.mobile.backup2.StringUtils.md5Base64(parentPth);
                                        prefix = prefix + "(" + encrypted + ")   ";
                                    }
                                    // For example, tag "Camera" and new path P give
                                    // setFileName(hash("Camera" + P)).
                                    fe.setFileName(BackupIndex.hash(prefix + newPath));
                                    fe.setLocalPath(newPath);
                                    fe.setId(nativeService.getFileName(newPath));
                                    fe.setSize(nativeService.getFileSize(newPath));
                                    fe.setModified(nativeService.getFileLastModified(newPath));
                                }
                                fileIndex.save(backupIndex);
                            }
                            isRestored = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!isPaused()) {
                                String message = labels.get("Global.NetworkRetry60");
                                reportAndWait(message, 60);
                            } else {
                                return;
                            }
                            // Only failures after the remote file was found count toward the limit
                            // of three.
                            if (found) {
                                failures++;
                            }
                            // Streams are closed and nulled so the next attempt opens fresh ones
                            // and the finally below does not close them again.
                            if (fIS != null) {
                                fIS.close();
                                fIS = null;
                            }
                            if (fOS != null) {
                                fOS.close();
                                fOS = null;
                            }
                            if (tmpFileName != null) {
                                BackupManager.getStorage().a(tmpFileName);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportStatus("[PhotoBackupManager." + "restoreCore" + "]" + e.getMessage());
                } finally {
                    if (fIS != null) fIS.close();
                    if (fOS != null) fOS.close();
                }
            }
            // Runs only when the loop finishes without a pause return; it uploads the index, which
            // the "ios" branch may have repointed above, once for the whole run.
            if ("ios".equals(o.c().V())) fileIndex.upload(account, backupIndex, null);
        }
    }

    /**
     * Size of the queue from the last refresh, used by performBackup as the progress total.
     */
    public int getPhotoCount() throws IOException {
        return photos.size();
    }

    /**
     * Sum of the queued photo sizes; 0 for an empty queue.
     */
    public long getPhotoTotalSize() throws IOException {
        long total = 0;
        for (BackupIndex.FileEntry entry : photos) total += entry.getSize();
        return total;
    }

    /**
     * Largest single queued size, or 0 for an empty queue; for example, sizes 3, 9 and 5 give 9.
     */
    public long getMaxSize() {
        long max = 0;
        for (BackupIndex.FileEntry entry : photos) {
            long length = entry.getSize();
            max = length > max ? length : max;
        }
        return max;
    }

    /**
     * Builds the list of photos to upload from a temp file written by nativeService.exportImageAlbums.
     * Records are read up to one delimiter and split into fields on the other: field 0 is the
     * folder, field 1 the photo's local path.
     */
    public ArrayList<BackupIndex.FileEntry> loadPhotoList(final boolean excludeWhatsApp) {
        // This list object is what the caller gets back; the Runnable passed to o.c().d adds the
        // accepted entries to it.
        final ArrayList<BackupIndex.FileEntry> entries = new ArrayList<BackupIndex.FileEntry>();
        o.c().d(new Runnable() {
            @Override
            public void run() {
                int oversizedCount = 0;
                // Supplies the isEncrypt flag stamped on each entry, matching how BackupWorker
                // will upload it.
                final BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
                // A timestamped name, for example "PhotoList_<millis>.tmp", for the native export
                // to write into.
                String tmpFileName = "PhotoList_"+ new Date().getTime() + ".tmp";
                nativeService.exportImageAlbums(tmpFileName);
                s st = BackupManager.getStorage();
                // When st.d(tmpFileName) is false, the Runnable returns before reading, leaving
                // the list empty and oversizedCount untouched.
                if (!st.d(tmpFileName)) return;

                InputStreamReader reader = null;
                try {
                    // Without a stored index, an empty list is what isNewOrUpdated and
                    // exceedsSizeLimit compare against.
                    BackupIndex.FileIndex backupIndex = fileIndex.load();
                    if (backupIndex == null) backupIndex = new BackupIndex.FileIndex("NA", new ArrayList<BackupIndex.FileEntry>(), -1L);
                    ArrayList<BackupIndex.FileEntry> existingEntries = backupIndex.getFiles();
                    InputStream fis = st.c(tmpFileName);
                    reader = new InputStreamReader(fis, "UTF-8");

                    String description;
                    // Storage key, separator and "Photo"; every remote path below starts with it.
                    String parentFolder = getRootFolder(account);
                    // The shared oversizedCount is cleared first, so it reads 0 if reading stops on an
                    // exception before the final assignment.
                    PhotoBackupManager.this.oversizedCount = 0;
                    // readUntil returns null at the end of the file, which ends the loop; a record
                    // missing the field delimiter makes photoDetails.get(1) throw.
                    while((description = PathUtils.readUntil(reader, "{!!!@@@}")) != null) {
                        List<String> photoDetails = StringUtils.splitOnDelimiter(description, "{$$$###}");

                        String photoIOSFolder = photoDetails.get(0).trim();
                        // With excludeWhatsApp set, photos in any folder whose name contains "WhatsApp"
                        // are left out.
                        if (excludeWhatsApp && photoIOSFolder.indexOf("WhatsApp") != -1) continue;
                        String localPhotoPath = photoDetails.get(1).trim();
                        String photoIOSPath = photoIOSFolder;

                        // Off "ios", the folder label gets the md5Base64 digest of the photo's
                        // parent directory appended. For example, "Camera" becomes
                        // "Camera(<digest>)", so equally named folders in different places map to
                        // different remote folders and ids.
                        if (!"ios".equals(o.c().V())) {
                            String parentPth = PathUtils.getParentPath(localPhotoPath);
                            String encrypted = StringUtils.md5Base64(parentPth);
                            photoIOSPath = photoIOSFolder + "(" + encrypted + ")";
                        }
                        String photoName = nativeService.getFileName(localPhotoPath);
                        photoName= photoName.trim();
                        // Hashes label plus local path, so the same file under a different label
                        // gets a different id.
                        String photoId = BackupIndex.hash(photoIOSPath + localPhotoPath);
                        // Root, sanitized label and sanitized file name joined by the account's
                        // separator, for example root/Camera(<digest>)/IMG_1.jpg when the
                        // separator is "/".
                        String remotePhotoPath = parentFolder + account.getSeparator() + PhotoBackupManager.this.sanitizeFileName(photoIOSPath)+ account.getSeparator() + PhotoBackupManager.this.sanitizeFileName(photoName);
                        long size = nativeService.getFileSize(localPhotoPath);
                        long modified = nativeService.getFileLastModified(localPhotoPath);
                        BackupIndex.FileEntry entry = new BackupIndex.FileEntry(photoId, photoName,size, localPhotoPath, remotePhotoPath, photoIOSFolder, modified, config.isEncrypt());

                        // Entries that isNewOrUpdated rejects are dropped. Of the rest, those for
                        // which exceedsSizeLimit returns true are only counted into oversizedCount and
                        // are not queued.
                        if (!isNewOrUpdated(existingEntries, entry))
                            continue;
                        if (exceedsSizeLimit(existingEntries, entry))
                            oversizedCount++;
                        else entries.add(entry);
                    }
                    PhotoBackupManager.this.oversizedCount = oversizedCount;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    reportStatus("[PhotoBackupManager] Cannot get next backup file entries");
                } catch (IOException e) {
                    e.printStackTrace();
                    reportStatus("[PhotoBackupManager] Cannot get next backup file entries");
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            reportStatus("[PhotoBackupManager] Cannot close file list");
                        }
                    }
                    // Called with the temp name whether reading succeeded or failed.
                    st.a(tmpFileName);
                }
            }
        });
        return entries;
    }

    @Override
    public String getRootFolder(CloudManager account) {
        // A null account falls back to "/" as separator and is still passed to getStorageKey.
        String separator = account == null ? "/" : account.getSeparator();
        String storageKey = BackupManager.getInstance().getStorageKey(account);
        return storageKey + separator + getPrefix();
    }

    @Override
    public String getPrefix() {
        // Folder name that getRootFolder appends under the storage key.
        return "Photo";
    }

    private void refreshPhotoList(boolean excludeWhatsApp) {
        photos = loadPhotoList(excludeWhatsApp);
    }

    /**
     * Uploads the given photos one by one, using the outer manager's account, index, counters and
     * wifiRequired flag. performBackup invokes it through run(), so it shares the caller's thread.
     */
    class BackupWorker extends Thread {
        private List<BackupIndex.FileEntry> files;
        BackupConfig config;
        /**
         * Remote folders already confirmed or created in this run, so later photos in the same
         * folder skip the exists and createFolder calls.
         */
        ArrayList<String> donePaths;

        /**
         * Loads the config once per run; the list passed in is kept by reference, so it is the
         * manager's photos list itself.
         */
        public BackupWorker(List<BackupIndex.FileEntry> files) {
            this.files = new ArrayList<BackupIndex.FileEntry>();
            this.config = (BackupConfig)TempStorage.loadObject("BackupConfig");
            this.donePaths = new ArrayList<String>();
            this.files = files;
        }

        @Override
        public void run() {
            // Each photo is handled on its own: failures are reported and the loop moves to the
            // next photo, but a pause returns from run altogether.
            for (BackupIndex.FileEntry entry : files) {
                OutputStream out = null;
                MediaInputStream mFileInput = null;
                try {
                    String photoPath = entry.getLocalPath();
                    String photoName = AbstractBackupManager.nativeService.getFileName(photoPath);
                    photoName = photoName.trim();
                    if (account.getListener() != null) {
                        account.getListener().a(new n(null, -4, labels.get("Global.Checking") + " " + labels.get("Global.Photos").toLowerCase() + " " + photoName + "..."));
                    }
                    // Parent folder of the entry's remote path, that is, root plus separator plus
                    // label.
                    String path = PathUtils.getParentPath(entry.getPath());
                    processedCount++;

                    // An empty name skips the upload, yet the photo has already been counted in
                    // processedCount, and the finally still notifies the cancel listener.
                    if (photoName != null && !"".equals(photoName)) {
                        boolean success = false;
                        // set once the photo itself cannot be opened; the entry is not retried then
                        boolean openFailed = false;
                        while (!success && !openFailed) {
                            long copied = 0L;
                            try {
                                if (isPaused())
                                    return;
                                // If neither exists nor createFolder passes for the parent folder, the
                                // CloudException goes to the retry catch below and is retried
                                // after the wait.
                                if (!donePaths.contains(path) && !account.exists(path) && !account.createFolder(path)) {
                                    throw new CloudException("[PhotoBackupManager] Parent path cannot be created. Path: " + path);
                                }
                                if (account.getListener() != null) {
                                    account.getListener().a(new n(null, -4,
                                            labels.get("Global.Backing") + " " + "\"" + photoName + "\" (" + processedCount + " / " + totalCount + " " + labels.get(
                                                    "Global.Photos") + ")"));
                                }

                                OutputStream cloudOut;
                                if (account instanceof OneDriveManager) {
                                    cloudOut = account.createOutputStream(path, PhotoBackupManager.this.sanitizeFileName(photoName));
                                } else if (account instanceof DriveStorage) {
                                    cloudOut = account.createOutputStream(path, PhotoBackupManager.this.sanitizeFileName(photoName));
                                } else {
                                    cloudOut = account.createOutputStream(path, PhotoBackupManager.this.sanitizeFileName(photoName));
                                }
                                // The upload is encrypted with the config key when isEncrypt is
                                // set. Restore decrypts only entries whose isEncrypted() is true.
                                if (config.isEncrypt()) {
                                    cloudOut = new PbeOutputStream(cloudOut, config.getKey());
                                }
                                out = cloudOut;

                                long startTime = System.currentTimeMillis();
                                // The account decides the chunk size, and the same size is handed
                                // to MediaInputStream.
                                byte buffer[] = new byte[account.getBufferSize()];
                                int bytesRead;

                                try {
                                    mFileInput = new MediaInputStream(photoPath,account.getBufferSize());
                                } catch (IOException e) {
                                    // An unopenable photo is added to the account's report cache
                                    // with this device's id, the Backup operation, level ERROR and
                                    // the message with the file name. It is then rethrown to the
                                    // retry catch, where openFailed ends the loop.
                                    reportStatus(e.getMessage());
                                    openFailed = true;
                                    CloudSyncFile<BackupRestoreReport> reportCache = BackupManager.getInstance().getReportCache(account);
                                    BackupRestoreReport report = reportCache.load();
                                    // Without a stored report, a new one is started.
                                    if (report == null) report = new BackupRestoreReport();

                                    report.getReports().add(new BackupRestoreReport.ReportEntry(AppConstants.getHardwareId(), "Global." + BackupRestoreReport.ReportEntry.OperationType.Backup.name(), BackupRestoreReport.ReportEntry.MessageLevel.ERROR.name(), "Global." + getPrefix(), e.getMessage() + " (" + photoName + ")", new Date()));
                                    reportCache.save(report);
                                    throw e;
                                }

                                while ((bytesRead = mFileInput.read(buffer)) != -1) {
                                    if (isPaused())
                                        return;
                                    // Checked before each chunk is written. When wifiRequired was
                                    // passed, the config is Wi-Fi only and the device is off
                                    // Wi-Fi, the upload aborts into the retry catch, which waits
                                    // 60 seconds and tries the photo again.
                                    if (wifiRequired && (nativeService != null && (config.isWifiOnly() && !nativeService.isOnWifi()))) {
                                        reportStatus(labels.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
                                        mFileInput.close();
                                        throw new Exception(labels.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
                                    }
                                    out.write(buffer, 0, bytesRead);
                                    out.flush();
                                    // Counts bytes read from the photo, before any encryption by
                                    // PbeOutputStream.
                                    copied += bytesRead;
                                    if (System.currentTimeMillis() - startTime > 5000L) ;
                                }

                                // An exception from flush or close lands in the retry catch, which
                                // drops the entry from the index, so the entry is never recorded.
                                out.flush();
                                if (out != null) {
                                    out.close();
                                    out = null;
                                }
                                if (isPaused())
                                    return;
                                // The entry is recorded only after the output is closed. It
                                // replaces the photo's earlier entry, so the new size and time count.
                                entries.remove(entry);
                                entries.add(entry);
                                backupIndex.setFiles(entries);
                                backupIndex.setFolder("NA");
                                fileIndex.save(backupIndex);
                                // Used bytes grow by the bytes copied; for example, 2,000,000
                                // copied on top of 10,000,000 used gives 12,000,000. An empty
                                // photo leaves accountInfo untouched.
                                if (copied > 0L) {
                                    AccountInfo info = accountInfo.load();
                                    info.setUsedBytes(copied + info.getUsedBytes());
                                    accountInfo.save(info);
                                }
                                // Recorded only after a successful upload, so a failed first photo
                                // makes the next photo in that folder check the folder again.
                                donePaths.add(path);
                                success = true;
                            } catch (Exception e) {
                                // Every failed attempt removes the entry from the index and saves
                                // it, so a partly uploaded photo is not listed as backed up until
                                // a retry succeeds.
                                entries.remove(entry);
                                backupIndex.setFiles(entries);
                                fileIndex.save(backupIndex);
                                e.printStackTrace();
                                // Open failures skip the 60-second wait. Their size is reported as
                                // progress instead, and openFailed ends the loop.
                                if (!openFailed && !isPaused()) {
                                    String message = labels.get("Global.NetworkRetry60");
                                    reportAndWait(message, 60);
                                }
                                if (openFailed && account.getListener() != null) {
                                    account.getListener().a(new n(null, 4, entry.getSize() + ""));
                                }
                                // Streams are closed and nulled so the next attempt reopens both
                                // and the finally below skips them.
                                if (mFileInput != null) {
                                    mFileInput.close();
                                    mFileInput = null;
                                }
                                if (out != null) {
                                    out.close();
                                    out = null;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures outside the retry loop, such as from the status listener or the
                    // close calls in the retry catch, also drop the entry from the index; the
                    // photo is reported and the next one runs.
                    entries.remove(entry);
                    backupIndex.setFiles(entries);
                    try {
                        fileIndex.save(backupIndex);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                    reportStatus("[PhotoBackupManager.backupCore] This photo cannot be backed up. Reason: " + e.getMessage());
                } finally {
                    // Closes whatever the retry loop left open, including after a pause return; a
                    // failing close drops the entry from the index as well.
                    try {
                        if (mFileInput != null) mFileInput.close();
                        if (out != null) out.close();
                    } catch (Exception e) {
                        entries.remove(entry);
                        backupIndex.setFiles(entries);
                        try {
                            fileIndex.save(backupIndex);
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        e.printStackTrace();
                        reportStatus("This photo cannot be backed up. Reason: " + e.getMessage());
                    }
                    // Sent once per photo with code 4, whether it succeeded, failed or was cut
                    // short by a pause.
                    if (account.getCancelListener() != null) account.getCancelListener().a(new n(null, 4));
                }
            }
        }
    }
}
