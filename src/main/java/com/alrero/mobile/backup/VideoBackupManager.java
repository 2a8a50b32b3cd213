/*
 * Backs up device videos to a cloud account and restores them, keeping a saved file index of what
 * has been sent. loadVideoList reads a record file written by nativeService.exportVideoAlbums and
 * turns each record into a FileEntry with a hashed id and its own remote folder. It keeps only
 * entries that isNewOrUpdated accepts, and refreshVideos stores that list in videoEntries.
 * performBackup loads the index, then BackupThread streams each listed file to the cloud and saves
 * the index after every file. performRestore walks the saved index, downloads each remote file
 * into a temp file and exports it, asking before it overwrites. Both directions retry a failed
 * transfer after a 60 second wait and stop at the next isPaused check.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.backup.BackupIndex.FileEntry;
import com.alrero.mobile.backup.BackupIndex.FileIndex;
import com.alrero.mobile.backup2.PbeInputStream;
import com.alrero.mobile.backup2.PbeOutputStream;
import com.alrero.mobile.backup2.StringUtils;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.BackupRestoreReport.ReportEntry;
import com.alrero.mobile.backup2.BackupRestoreReport.ReportEntry.MessageLevel;
import com.alrero.mobile.backup2.BackupRestoreReport.ReportEntry.OperationType;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.MediaInputStream;
import com.alrero.mobile.backup2.PathUtils;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.dialog.OverwriteDialog;
import com.alrero.mobile.dialog.NetworkRetry;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.drive.DriveStorage;
import com.alrero.mobile.dropbox.DropboxManager;
import com.alrero.mobile.core.onedrive.OneDriveManager;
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
import java.util.Iterator;
import java.util.List;

/**
 * Shared through getInstance. The video list comes from refreshVideos, and the index state comes
 * from performBackup.
 */
public class VideoBackupManager extends AbstractBackupManager {
    /**
     * Created by the first getInstance call and reused by every later one.
     */
    private static VideoBackupManager instance = null;
    /**
     * Volatile because refreshVideos replaces the whole list rather than editing it. A backup
     * iterates whichever list object it was handed when performBackup started.
     */
    private volatile ArrayList<FileEntry> videoEntries = new ArrayList();
    /**
     * Localized texts looked up by key for every progress and error message.
     */
    private Hashtable<String, String> messages = LocaleStrings.getInstance().getStrings();
    /**
     * Counts entries BackupThread has reached, including ones skipped for an empty name. It is
     * shown as the first number of "(n / total)".
     */
    private int processedCount;
    /**
     * Set from getVideoCount when a backup starts. It is the second number of the progress text.
     */
    private int totalCount;
    /**
     * Stored by performBackup so BackupThread can read it mid-copy for the Wi-Fi check.
     */
    private boolean wifiRequired;
    /**
     * Live list of the index's entries. BackupThread adds finished uploads to it, removes failed
     * ones and writes it back before every save.
     */
    private ArrayList<FileEntry> backupEntries;
    /**
     * Index object that BackupThread saves after each change to backupEntries.
     */
    private FileIndex backupIndex;

    public VideoBackupManager(CloudManager account) {
        super(account);
    }

    /**
     * The first call builds the instance with account. Later calls only swap the account on the
     * existing instance. The video list is rebuilt only when refreshVideos is true; otherwise the
     * previous list is kept.
     */
    public static VideoBackupManager getInstance(CloudManager account, boolean refreshVideos, boolean excludeWhatsApp) {
        if (instance == null) {
            instance = new VideoBackupManager(account);
        } else {
            instance.setAccount(account);
        }
        if (refreshVideos) {
            instance.refreshVideos(excludeWhatsApp);
        }
        return instance;
    }

    @Override
    protected void performBackup(boolean wifiRequired) throws CloudException, IOException {
        this.wifiRequired = wifiRequired;
        if (this.account.getListener() != null) {
            // Progress text assembled from the keys Checking, Videos (lowercased), FileIndex and a
            // trailing "...".
            this.account.getListener().a(new n(null, -4, new StringBuilder().append(this.messages.get("Global.Checking")).append(" ").append(this.messages.get("Global.Videos").toString().toLowerCase()).append(" ").append(this.messages.get("Global.FileIndex")).append("...").toString()));
        }
        // With no saved index, backup starts from an empty entry list with folder "NA" and -1.
        this.backupIndex = this.fileIndex.load();
        if (this.backupIndex == null) {
            this.backupIndex = new FileIndex("NA", new ArrayList(), -1);
        }
        // BackupThread edits backupEntries and writes it back with setFiles before every save,
        // so the saved index follows this list.
        this.backupEntries = this.backupIndex.getFiles();
        // Reset per run so the progress numbering starts again from 1 for the first entry.
        this.processedCount = 0;
        if (this.account.getListener() != null) {
            this.account.getListener().a(new n(null, -4, new StringBuilder().append(this.messages.get("Global.Searching")).append(" ").append(this.messages.get("Global.Videos").toString().toLowerCase()).append(" ").append(this.messages.get("Global.ToBeBackedUp")).toString()));
        }
        // Snapshot of the current list size. A later refreshVideos does not change the total shown
        // in this run.
        this.totalCount = getVideoCount();
        new BackupThread(this.videoEntries).run();
    }

    @Override
    protected void performRestore(boolean wifiRequired) throws CloudException, IOException {
        if (this.account.getListener() != null) {
            this.account.getListener().a(new n(null, -4, new StringBuilder().append(this.messages.get("Global.Searching")).append(" ").append(this.messages.get("Global.Videos").toString().toLowerCase()).append(" ").append(this.messages.get("Global.ToBeRestored")).toString()));
        }
        BackupConfig backupConfig = (BackupConfig) TempStorage.loadObject("BackupConfig");
        FileIndex index = this.fileIndex.load();

        if (index == null) {
            this.fileIndex.download(this.account);
            index = this.fileIndex.load();
        }
        if (index != null) {
            ArrayList<FileEntry> fileList = index.getFiles();
            int i = 0;
            // Holds the last dialog answer across entries. "Yes to All" or "No to All" suppresses
            // further dialogs; "Yes" or "No" applies to one file and the next conflict asks again.
            String overwriteOption = "";
            for (FileEntry entry : fileList) {
                // Checked per entry, so a pause leaves the remaining entries untouched. On "ios"
                // the final index upload is also skipped.
                if (isPaused()) {
                    return;
                }
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (this.account.getListener() != null) {
                        i++;
                        this.account.getListener().a(new n(null, -4, new StringBuilder().append(this.messages.get("Global.Restoring")).append(this.messages.get("Global.Videos").toLowerCase()).append(" (").append(i).append(" / ").append(fileList.size()).append(")").toString()));
                    }
                    // These four values come from the index entry: the id used as the file name,
                    // the remote path, the local path and the tag.
                    String fileName = entry.getId();
                    String remoteFilePath = entry.getPath();
                    String path = entry.getLocalPath();
                    String parentPath = PathUtils.getParentPath(path);
                    String name = entry.getTag();
                    // Entries for which isUpToDate holds are not downloaded. When the platform
                    // value is "ios", the file is still passed to store.
                    if (isUpToDate(entry)) {
                        if ("ios".equals(o.c().V())) {
                            nativeService.store(path, name);
                        }
                        if (this.account.getListener() != null) {
                            // Reports the entry's size with code 4, as every other skipped or
                            // given-up entry does below.
                            this.account.getListener().a(new n(null, 4, "" + entry.getSize()));
                        }
                        continue;
                    }
                    // Conflicts are only asked about when o.c().V() is not "ios". Otherwise an
                    // existing local file never blocks the download.
                    if (nativeService.fileExists(path) && !"ios".equals(o.c().V())) {
                        // Example: first conflict, the answer is "Yes to All", and the file is
                        // overwritten. For every later conflict this test is false and the one
                        // after also fails, so those files are overwritten with no dialog.
                        if (!"No to All".equals(overwriteOption) && !"Yes to All".equals(overwriteOption)) {
                            String title = this.messages.get("Global.Overwrite");
                            String question = new StringBuilder().append("\"").append(fileName).append("\" ").append(this.messages.get("Global.OverwriteTheSame")).toString();
                            OverwriteDialog dialog = new OverwriteDialog(title, question);
                            dialog.bO();
                            overwriteOption = dialog.getSelectedAnswer();
                        }
                        // A declined overwrite counts the entry as done and moves on without
                        // downloading.
                        if ("No".equals(overwriteOption) || "No to All".equals(overwriteOption)) {
                            if (this.account.getListener() != null) {
                                this.account.getListener().a(new n(null, 4, "" + entry.getSize()));
                            }
                            continue;
                        }
                    }

                    // Too little free space shows an error and calls pause(). The retry loop then
                    // checks whether the remote file exists and returns at its isPaused check
                    // before opening any stream, if pause() made isPaused report true.
                    if (nativeService.getAvailableStorage() < entry.getSize()) {
                        NetworkRetry.showInForeground(this.messages.get("Global.Error"), this.messages.get("Global.InsufficientStorage"), this.messages.get("Global.OK"), null);
                        pause();
                    }
                    boolean haveDownloaded = false;
                    boolean failed = false;
                    // Attempts that failed after the remote file was found: a file that keeps
                    // failing to read or decrypt is given up after three.
                    int failures = 0;
                    String tempFileName = null;
                    // Retry the download until it succeeds, the remote file is missing or keeps failing
                    while (!haveDownloaded && !failed && failures < 3) {
                        boolean found = false;
                        try {
                            // A missing remote file ends the retries for this entry without an
                            // error. Any exception instead waits 60 seconds and tries again; a
                            // failed existence check (no network) is retried until a pause.
                            if (!this.account.exists(remoteFilePath)) {
                                failed = true;
                                continue;
                            }
                            found = true;
                            if (isPaused()) {
                                return;
                            }
                            // The entry's own encrypted flag, recorded when the backup list was
                            // built, decides whether the stream is wrapped in PbeInputStream with
                            // the configured key.
                            if (entry.isEncrypted()) {
                                in = new PbeInputStream(this.account.openStream(remoteFilePath), backupConfig.getKey());
                            } else {
                                in = this.account.openStream(remoteFilePath);
                            }
                            // Fixed 4096-byte buffer for restore. Backup sizes its buffer from the
                            // account instead.
                            byte[] buffer = new byte[4096];
                            // Example: fileName "clip.mp4" at time 123 gives "tmp123_clip.mp4". A
                            // fresh name is taken on every attempt.
                            tempFileName = new StringBuilder().append(
                                    "tmp").append(new Date().getTime()).append("_").append(fileName).toString();
                            s temp = BackupManager.getStorage();
                            out = temp.b(tempFileName);
                            while (true) {
                                int bytesRead = in.read(buffer);
                                // End of stream: the temp file is flushed, exported, then deleted.
                                // If a pause returns earlier in the loop, the temp file is left in
                                // place.
                                if (bytesRead == -1) {
                                    out.flush();
                                    // On "ios" the export target is the entry's tag; elsewhere it
                                    // is the folder the video came from.
                                    String targetPath = "ios".equals(o.c().V()) ? name : parentPath;
                                    String newPath = nativeService.exportFileToMediaDir(tempFileName, fileName, targetPath);
                                    temp.a(tempFileName);
                                    // Only on "ios", and only when the export returns a non-empty
                                    // new path, is the index updated to point at where the file
                                    // now lives.
                                    if (newPath != null && !"".equals(newPath) && "ios".equals(o.c().V())) {
                                        String oldPath = entry.getLocalPath();
                                        // Every index entry that shares the old local path is
                                        // updated, not just the current one.
                                        for (FileEntry pathFileEntry : fileList) {
                                            if (pathFileEntry.getLocalPath().equals(oldPath)) {
                                                String prefix = pathFileEntry.getTag();
                                                if (!"ios".equals(o.c().V())) {
                                                    String newParent = PathUtils.getParentPath(newPath);
                                                    prefix = new StringBuilder().append(prefix).append("(").append(StringUtils.md5Base64(newParent)).append(")   ").toString();
                                                }
                                                // The file name becomes hash(tag + newPath). This is
                                                // the same hash(name + path) form loadVideoList
                                                // computes on "ios", so the restored file matches
                                                // its index entry on the next listing.
                                                pathFileEntry.setFileName(BackupIndex.hash(new StringBuilder().append(prefix).append(newPath).toString()));
                                                pathFileEntry.setLocalPath(newPath);
                                                pathFileEntry.setId(nativeService.getFileName(newPath));
                                                // Modified time and size are reread from the new
                                                // file, so later isUpToDate checks compare against
                                                // the restored copy.
                                                pathFileEntry.setModified(nativeService.getFileLastModified(newPath));
                                                pathFileEntry.setSize(nativeService.getFileSize(newPath));
                                            }
                                        }
                                        // Saved at once, so the new paths survive even if a later
                                        // entry fails or the run is paused.
                                        this.fileIndex.save(index);
                                    }
                                    break;
                                }
                                if (isPaused()) {
                                    return;
                                }
                                out.write(buffer, 0, bytesRead);
                                out.flush();
                            }
                            // Reached only after the break above, so a file counts as downloaded
                            // only once it has been exported.
                            haveDownloaded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A pause during a failed attempt ends the whole restore instead of
                            // waiting.
                            if (!isPaused()) {
                                reportAndWait(this.messages.get("Global.NetworkRetry60"), 60);
                            } else {
                                return;
                            }
                            if (found) {
                                failures++;
                            }
                            haveDownloaded = false;
                            // The streams are closed and the partial temp file deleted before the
                            // retry. The next attempt writes under a new time-stamped temp name.
                            if (in != null) {
                                in.close();
                                in = null;
                            }
                            if (out != null) {
                                out.close();
                                out = null;
                            }
                            if (tempFileName != null) {
                                BackupManager.getStorage().a(tempFileName);
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Catches errors outside the retry loop, such as an exception from closing the
                    // streams during a retry. It shows an error dialog, and the loop goes on to
                    // the next entry.
                    e2.printStackTrace();
                    NetworkRetry.showInForeground("Error", "[VideoBackupManager.restoreCore]" + e2.getMessage(), "OK", null);
                } finally {
                    // Also closes the streams of a successful download, which the loop leaves
                    // open. The retry path nulls them after closing, so they are not closed twice.
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }

            // On "ios" the updated index is uploaded at the end so the remote copy carries the new
            // local paths. Early returns on pause skip this upload.
            if ("ios".equals(o.c().V())) {
                this.fileIndex.upload(this.account, index, null);
            }
        }
    }

    /**
     * Size of the current list from the last refreshVideos. It is 0 before any refresh.
     */
    public int getVideoCount() throws IOException, CloudException {
        return this.videoEntries.size();
    }

    /**
     * Sum of getSize over the current list. An empty list gives 0.
     */
    public long getVideoTotalSize() throws IOException {
        long totalsize_bytes = 0;
        Iterator iterator = this.videoEntries.iterator();
        while (iterator.hasNext()) {
            totalsize_bytes += ((FileEntry) iterator.next()).getSize();
        }
        return totalsize_bytes;
    }

    /**
     * Largest single entry size. It is 0 for an empty list or when no size is above 0.
     */
    public long getLargestSize() {
        long largest = 0;
        Iterator iterator = this.videoEntries.iterator();
        while (iterator.hasNext()) {
            FileEntry entry = (FileEntry) iterator.next();
            long size = entry.getSize();
            if (size > largest) {
                largest = size;
            }
        }
        return largest;
    }

    @Override
    public String getRootFolder(CloudManager account) {
        String delimiter = "/";
        if (account != null) {
            delimiter = account.getSeparator();
        }
        return new StringBuilder().append(BackupManager.getInstance().getStorageKey(account)).append(delimiter).append("Video").toString();
    }

    @Override
    public String getPrefix() {
        return "Video";
    }

    /**
     * Builds the list of videos still to back up from the file that nativeService.exportVideoAlbums
     * writes. The list is filled inside the runnable given to o.c().d and returned as the same
     * object. Eligible videos that are already backed up are not listed; they are only counted
     * into oversizedCount.
     */
    public ArrayList<FileEntry> loadVideoList(final boolean excludeWhatsApp) {
        // Filled by the runnable and returned as the same object. An error part way leaves the
        // entries read so far in it.
        final ArrayList<FileEntry> inifileEntries = new ArrayList();
        o.c().d(new Runnable() {
            @Override
            public void run() {
                int oversizedVideos = 0;
                BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
                // The time-stamped name keeps two exports from sharing a file. It is deleted in
                // the finally below.
                String videosTempIni = new StringBuilder().append("VideoList_").append(new Date().getTime()).append(".tmp").toString();
                nativeService.exportVideoAlbums(videosTempIni);
                s temp = BackupManager.getStorage();
                // If the export produced no file, nothing is read, the list stays empty and
                // oversizedCount is left unchanged.
                if (temp.d(videosTempIni)) {
                    InputStreamReader inputFileReader = null;
                    try {
                        FileIndex index = VideoBackupManager.this.fileIndex.load();
                        // With no saved index, every video is compared against an empty list.
                        ArrayList<FileEntry> localFileEntries = (index == null ? new FileIndex("NA", new ArrayList<FileEntry>(), -1L) : index).getFiles();
                        inputFileReader = new InputStreamReader(temp.c(videosTempIni), "UTF-8");
                        String prefix = VideoBackupManager.this.getRootFolder(VideoBackupManager.this.account);
                        while (true) {
                            // Records end with "{!!!@@@}"; a null return ends the file.
                            String line = PathUtils.readUntil(inputFileReader, "{!!!@@@}");
                            if (line == null) {
                                break;
                            }
                            // Within a record, fields are split on "{$$$###}". Field 0 is the name
                            // and field 1 the local path.
                            List<String> unitRecord = StringUtils.splitOnDelimiter(line, "{$$$###}");
                            String name = unitRecord.get(0).trim();
                            // A case-sensitive substring test on the name, so only names
                            // containing "WhatsApp" exactly are skipped.
                            if (excludeWhatsApp && name.indexOf("WhatsApp") != -1) {
                                continue;
                            }
                            String fullName;
                            String path = unitRecord.get(1).trim();
                            if ("ios".equals(o.c().V())) {
                                fullName = name;
                            } else {
                                // Outside "ios" the name gets the md5Base64 of the video's folder
                                // in brackets, e.g. "Camera(abc=)". Same-named albums in different
                                // folders then get different ids and remote folders.
                                fullName = new StringBuilder().append(name).append("(").append(StringUtils.md5Base64(PathUtils.getParentPath(path))).append(")").toString();
                            }
                            String osFileName = nativeService.getFileName(path).trim();
                            // The id hashes fullName + path, so a video that moves to another path
                            // gets a new id.
                            String id = BackupIndex.hash(new StringBuilder().append(fullName).append(path).toString());
                            // With delimiter "/" and root "K/Video", this is "K/Video/" +
                            // sanitizeFileName(fullName) + "/" + sanitizeFileName(osFileName), so each video
                            // gets its own remote folder.
                            String remoteFilePath = new StringBuilder().append(prefix).append(VideoBackupManager.this.account.getSeparator()).append(VideoBackupManager.this.sanitizeFileName(fullName)).append(VideoBackupManager.this.account.getSeparator()).append(VideoBackupManager.this.sanitizeFileName(osFileName)).toString();
                            long lastModifiedTime = nativeService.getFileLastModified(path);
                            long fileSize = nativeService.getFileSize(path);
                            // The encrypt flag is taken from the current config and stored on the
                            // entry. performRestore later reads it to decide whether to decrypt.
                            FileEntry fileEntry = new FileEntry(id, osFileName, fileSize, path, remoteFilePath, name, lastModifiedTime, config.isEncrypt());
                            if (VideoBackupManager.this.isNewOrUpdated(localFileEntries, fileEntry)) {
                                if (!VideoBackupManager.this.exceedsSizeLimit(localFileEntries, fileEntry)) {
                                    inifileEntries.add(fileEntry);
                                } else {
                                    oversizedVideos++;
                                }
                            }
                        }

                        // Written only when the whole file was read without an exception.
                        VideoBackupManager.this.oversizedCount = oversizedVideos;
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                        VideoBackupManager.this.reportStatus("[VideoBackupManager] Cannot get next backup file entries");
                    } catch (IOException e4) {
                        e4.printStackTrace();
                        VideoBackupManager.this.reportStatus("[VideoBackupManager] Cannot get next backup file entries");
                    } finally {
                        if (inputFileReader != null) {
                            try {
                                inputFileReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                VideoBackupManager.this.reportStatus("[VideoBackupManager] Cannot close file list");
                            }
                        }
                        // The export file is deleted whether or not reading succeeded.
                        temp.a(videosTempIni);
                    }
                }
            }
        });
        return inifileEntries;
    }

    private void refreshVideos(boolean excludeWhatsApp) {
        this.videoEntries = loadVideoList(excludeWhatsApp);
    }

    /**
     * Uploads each given entry in order, retrying a failed attempt until it succeeds or the local
     * file cannot be opened. Its run is called directly by performBackup.
     */
    class BackupThread extends Thread {
        /**
         * Loaded once when the thread object is built, so encryption and Wi-Fi settings stay fixed
         * for the run.
         */
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        private List<FileEntry> entries = new ArrayList();
        /**
         * Remote folders already used by a finished upload, so the exists and createFolder calls
         * are skipped for later videos in the same folder.
         */
        ArrayList<String> createdDirs = new ArrayList();

        public BackupThread(List<FileEntry> ents) {
            this.entries = ents;
        }

        @Override
        public void run() {
            for (FileEntry entry : this.entries) {
                MediaInputStream in = null;
                OutputStream out = null;
                long totalSent = 0;

                try {
                    String localPath = entry.getLocalPath();
                    String fileName = entry.getId();
                    if (VideoBackupManager.this.account.getListener() != null) {
                        VideoBackupManager.this.account.getListener().a(new n(null, -4, new StringBuilder().append(VideoBackupManager.this.messages.get("Global.Checking")).append(" ").append(VideoBackupManager.this.messages.get("Global.Videos").toLowerCase()).append(" ").append(fileName).append("...").toString()));
                    }
                    // The remote path ends in the video's file name, so its parent is the video's
                    // own remote folder.
                    String parentPath = PathUtils.getParentPath(entry.getPath());
                    VideoBackupManager.this.processedCount = VideoBackupManager.this.processedCount + 1;
                    // Skipped entries still run the finally, so the cancel listener is still told
                    // about them.
                    if (fileName == null || "".equals(fileName)) {
                        continue;
                    }
                    boolean haveUploaded = false;
                    boolean failed = false;
                    // Retry the upload until it succeeds or the local file cannot be read
                    while (!haveUploaded && !failed) {
                        try {
                            totalSent = 0;
                            if (VideoBackupManager.this.isPaused()) {
                                return;
                            }

                            // Short-circuit order: a cached folder needs no remote call, and an
                            // existing folder is not created again. Only a failed createFolder
                            // throws, which leads to the 60 second retry.
                            if (!this.createdDirs.contains(parentPath) && !VideoBackupManager.this.account.exists(parentPath) && !VideoBackupManager.this.account.createFolder(parentPath)) {
                                throw new CloudException(new StringBuilder().append("[VideoBackupManager] Parent path cannot be created. Path: ").append(parentPath).toString());
                            }
                            if (VideoBackupManager.this.account.getListener() != null) {
                                VideoBackupManager.this.account.getListener().a(new n(null, -4,
                                        new StringBuilder().append(VideoBackupManager.this.messages.get("Global.Backing"))
                                                .append(" \"").append(fileName).append("\" (").append(VideoBackupManager.this.processedCount)
                                                .append(" / ").append(VideoBackupManager.this.totalCount).append(" ").append(VideoBackupManager.this.messages.get("Global.Videos")).append(")").toString()));
                            }

                            OutputStream cloudOut;
                            if (VideoBackupManager.this.account instanceof OneDriveManager) {
                                cloudOut = VideoBackupManager.this.account.createOutputStream(parentPath, VideoBackupManager.this.sanitizeFileName(fileName));
                            } else if (VideoBackupManager.this.account instanceof DriveStorage) {
                                cloudOut = VideoBackupManager.this.account.createOutputStream(parentPath, VideoBackupManager.this.sanitizeFileName(fileName));
                            } else {
                                cloudOut = VideoBackupManager.this.account.createOutputStream(parentPath, VideoBackupManager.this.sanitizeFileName(fileName));
                            }

                            // The cloud stream is wrapped for encryption before any byte is
                            // written, so every byte sent passes through PbeOutputStream when
                            // encryption is on.
                            if (this.config.isEncrypt()) {
                                cloudOut = new PbeOutputStream(cloudOut, this.config.getKey());
                            }
                            out = cloudOut;

                            long start = System.currentTimeMillis();
                            byte[] buf = new byte[VideoBackupManager.this.account.getBufferSize()];

                            try {
                                in = new MediaInputStream(localPath, VideoBackupManager.this.account.getBufferSize());
                            } catch (IOException ie) {
                                VideoBackupManager.this.reportStatus(ie.getMessage());
                                try {
                                    CloudSyncFile<BackupRestoreReport> reportStore = BackupManager.getInstance().getReportCache(VideoBackupManager.this.account);
                                    BackupRestoreReport rptE = reportStore.load();
                                    if (rptE == null) {
                                        rptE = new BackupRestoreReport();
                                    }
                                    // The entry records hardware id, operation key
                                    // "Global.Backup", level ERROR, "Global.Video", the message
                                    // with the file name, and the current time.
                                    rptE.getReports().add(new ReportEntry(AppConstants.getHardwareId(), new StringBuilder().append("Global.").append(OperationType.Backup.name()).toString(), MessageLevel.ERROR.name(), new StringBuilder().append("Global.").append(VideoBackupManager.this.getPrefix()).toString(), new StringBuilder().append(ie.getMessage()).append(" (").append(fileName).append(")").toString(), new Date()));
                                    reportStore.save(rptE);
                                    throw ie;
                                } catch (Exception reportException) {
                                    failed = true;
                                    throw reportException;
                                }
                            }

                            while (true) {
                                int len = in.read(buf);
                                // End of file: the cloud stream is flushed and closed, then nulled
                                // so the finally does not close it again.
                                if (len == -1) {
                                    out.flush();
                                    if (out != null) {
                                        out.close();
                                        out = null;
                                    }
                                    break;
                                }
                                // A pause mid-file leaves run entirely. The finally closes the
                                // open streams, this entry is not added to the index and the
                                // remaining entries are not visited.
                                if (VideoBackupManager.this.isPaused()) {
                                    return;
                                }
                                // This only stops when Wi-Fi-only is set and the device is not on Wi-Fi.
                                // Otherwise the copy goes on, and any error takes the
                                // retry path. The thrown exception leads to a 60 second wait and a
                                // new attempt that reopens both streams and sends the file from
                                // its first byte.
                                if (VideoBackupManager.this.wifiRequired && nativeService != null && this.config.isWifiOnly() && !nativeService.isOnWifi()) {
                                    VideoBackupManager.this.reportStatus(VideoBackupManager.this.messages.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
                                    in.close();
                                    throw new Exception(VideoBackupManager.this.messages.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
                                }
                                out.write(buf, 0, len);
                                out.flush();
                                // Reset to 0 at the start of each attempt, so only the bytes of
                                // the attempt that finished are added to used bytes.
                                totalSent += len;
                                if (System.currentTimeMillis() - start > 5000L) {
                                    start = System.currentTimeMillis();
                                    if (!(VideoBackupManager.this.account instanceof DropboxManager)) {
                                    }
                                }
                            }

                            // A pause after the last byte returns before the index save, so the
                            // uploaded file is not recorded in this run.
                            if (VideoBackupManager.this.isPaused()) {
                                return;
                            }
                            // Each finished upload is added to the index list and saved at once,
                            // so files already sent stay recorded if a later file fails or the run
                            // is cancelled. It replaces the video's earlier entry.
                            VideoBackupManager.this.backupEntries.remove(entry);
                            VideoBackupManager.this.backupEntries.add(entry);
                            VideoBackupManager.this.backupIndex.setFiles(VideoBackupManager.this.backupEntries);
                            VideoBackupManager.this.backupIndex.setFolder("NA");
                            VideoBackupManager.this.fileIndex.save(VideoBackupManager.this.backupIndex);
                            // Example: a 3,000,000 byte file that finishes on its second attempt
                            // adds 3,000,000, not the bytes of the broken first attempt.
                            if (totalSent > 0) {
                                AccountInfo accountInfo = VideoBackupManager.this.accountInfo.load();
                                accountInfo.setUsedBytes(accountInfo.getUsedBytes() + totalSent);
                                VideoBackupManager.this.accountInfo.save(accountInfo);
                            }
                            // Cached only after a successful upload, so a folder is checked again
                            // until one file in it has gone through.
                            this.createdDirs.add(parentPath);
                            haveUploaded = true;
                        } catch (Exception e2) {
                            // Any failed attempt drops the entry from the index and saves at once,
                            // so the index does not list a file whose upload broke.
                            VideoBackupManager.this.backupEntries.remove(entry);
                            VideoBackupManager.this.backupIndex.setFiles(VideoBackupManager.this.backupEntries);
                            VideoBackupManager.this.fileIndex.save(VideoBackupManager.this.backupIndex);
                            e2.printStackTrace();
                            // Only a non-failed, non-paused error waits 60 seconds before
                            // retrying. A failed entry ends at once.
                            if (!failed && !VideoBackupManager.this.isPaused()) {
                                VideoBackupManager.this.reportAndWait(VideoBackupManager.this.messages.get("Global.NetworkRetry60"), 60);
                            }
                            // A given-up entry reports its size with code 4, as performRestore
                            // does for skipped files.
                            if (failed && VideoBackupManager.this.account.getListener() != null) {
                                VideoBackupManager.this.account.getListener().a(new n(null, 4, "" + entry.getSize()));
                            }
                            // Both streams are closed and nulled so the next attempt reopens them
                            // and sends from the first byte.
                            if (in != null) {
                                in.close();
                                in = null;
                            }
                            if (out != null) {
                                out.close();
                                out = null;
                            }
                            haveUploaded = false;
                        }
                    }
                } catch (Exception e) {
                    // Errors outside the retry loop, such as a failing index save or close, drop
                    // the entry from the index and report it. The loop then moves to the next
                    // entry.
                    VideoBackupManager.this.backupEntries.remove(entry);
                    VideoBackupManager.this.backupIndex.setFiles(VideoBackupManager.this.backupEntries);
                    try {
                        VideoBackupManager.this.fileIndex.save(VideoBackupManager.this.backupIndex);
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                    e.printStackTrace();
                    VideoBackupManager.this.reportStatus(new StringBuilder().append("[VideoBackupManager.backupCore] This video cannot be backed up. Reason: ").append(e.getMessage()).toString());
                } finally {
                    // A failure while closing also counts as a failed backup and removes the entry
                    // from the index.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {
                        VideoBackupManager.this.backupEntries.remove(entry);
                        VideoBackupManager.this.backupIndex.setFiles(VideoBackupManager.this.backupEntries);
                        try {
                            VideoBackupManager.this.fileIndex.save(VideoBackupManager.this.backupIndex);
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        e.printStackTrace();
                        VideoBackupManager.this.reportStatus(new StringBuilder().append("[VideoBackupManager.backupCore] This video cannot be backed up. Reason: ").append(e.getMessage()).toString());
                    }
                    // The cancel listener gets a code 4 event once per entry, whatever the
                    // outcome.
                    if (VideoBackupManager.this.account.getCancelListener() != null) {
                        VideoBackupManager.this.account.getCancelListener().a(new n(null, 4));
                    }
                }
            }
        }
    }
}
