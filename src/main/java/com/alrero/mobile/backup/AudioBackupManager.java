/*
 * Backs up and restores device audio files to and from a cloud account, one entry at a time.
 * loadFiles has the native service write an audio listing to a temporary file, then parses it into
 * file entries and keeps the new or updated ones within the size limit; refresh stores that list
 * in audioFiles, which performBackup, count, totalSize and maxSize read. performBackup streams
 * each queued local file to its remote folder, encrypting when the config says so, and records it
 * in the shared file index and the account's used bytes. performRestore walks the saved index,
 * copies each remote file into a temporary file, and exports it to the media directory. Both loops
 * stop when isPaused returns true, and after a failure they call reportAndWait with 60 before
 * trying again.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.PathUtils;
import com.alrero.mobile.backup2.PbeInputStream;
import com.alrero.mobile.backup2.PbeOutputStream;
import com.alrero.mobile.backup2.StringUtils;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.backup2.MediaInputStream;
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

/**
 * A single shared instance is kept in a static field, and audioFiles holds the queue built by the
 * last refresh.
 */
public class AudioBackupManager extends com.alrero.mobile.backup.AbstractBackupManager {

    /**
     * Created by the first getInstance call. Later calls reuse it and only swap the account.
     */
    private static AudioBackupManager instance = null;
    /**
     * Queue of entries to back up. It stays empty until refresh runs, and refresh replaces the
     * whole list rather than adding to it.
     */
    private ArrayList<BackupIndex.FileEntry> audioFiles = new ArrayList<BackupIndex.FileEntry>();
    /**
     * Localized text table read once per instance. Keys such as "Global.Audios" build every
     * progress and error message below.
     */
    private Hashtable<String, String> strings = LocaleStrings.getInstance().getStrings();

    /**
     * The first call builds the instance with the given account, and later calls point the
     * existing one at the new account. With reload true the queue is rebuilt through loadFiles
     * before the instance is returned.
     */
    public static AudioBackupManager getInstance(CloudManager account, boolean reload) {
        if (instance == null) {
            instance = new AudioBackupManager(account);
        } else {
            instance.setAccount(account);
        }
        if (reload) {
            instance.refresh();
        }
        return instance;
    }

    /**
     * A directly constructed instance starts with an empty queue, because only getInstance with
     * reload set calls refresh.
     */
    public AudioBackupManager(CloudManager account) {
        super(account);
    }

    /**
     * Uploads every entry in audioFiles. A retryable failure loops on the same entry, a failure
     * outside the retry loop drops the entry from the index and moves on, and a pause returns from
     * the whole method.
     */
    @Override
    protected void performBackup(boolean doCheckWifi) throws CloudException, IOException {

        // Remote folders confirmed or created during this run, so later files in the same folder
        // skip the exists and createFolder calls. A folder is added only after a file in it
        // uploads successfully.
        ArrayList<String> checked = new ArrayList<String>();
        // Read once per run. Its encrypt flag and Wi-Fi-only flag apply to every entry.
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");

        if (account.getListener() != null) {
            account.getListener().a(new n(null, -4,
                    strings.get("Global.Checking") + " " + strings.get("Global.Audios").toLowerCase() + " " + strings.get("Global.FileIndex") + "..."));
        }
        // With no saved index, the run starts from an empty one with folder "NA" and -1L, and the
        // first successful file saves it.
        BackupIndex.FileIndex fi = fileIndex.load();
        if (fi == null) {
            fi = new BackupIndex.FileIndex("NA", new ArrayList<BackupIndex.FileEntry>(), -1L);
        }
        // The index's own list is edited in place and written back through setFiles after each
        // success or failure.
        ArrayList<BackupIndex.FileEntry> fileEntries = fi.getFiles();
        int counter = 0;
        if (account.getListener() != null) {
            account.getListener().a(new n(null, -4,
                    strings.get("Global.Searching") + " " + strings.get("Global.Audios").toLowerCase() + " " + strings.get("Global.ToBeBackedUp")));
        }
        // Denominator of the progress text, taken from the queue size before any entry is skipped.
        int total = count();

        for (BackupIndex.FileEntry entry : audioFiles) {
            String localPath = "";
            String path = "";
            String fileName = "";
            // Stays 0 while retries are allowed. Only an unreadable source sets it to 1, which
            // ends the retry loop for this entry.
            int tryCount = 0;
            MediaInputStream in = null;
            OutputStream out = null;
            // Bytes written for this entry. It is reset at the start of each attempt, so a retried
            // file adds only its final, complete upload to the account usage.
            long usedBytes = 0;

            try {
                localPath = entry.getLocalPath();
                fileName = entry.getId();
                if (account.getListener() != null) {
                    account.getListener().a(new n(null, -4,
                            strings.get("Global.Checking") + " " + strings.get("Global.Audios").toLowerCase() + " " + fileName + "..."));
                }
                // The remote folder that will hold the file, the parent of the entry's remote
                // path.
                path = PathUtils.getParentPath(entry.getPath());

                // counter advances before the empty-name check, so skipped entries still use up a
                // position. With 5 entries and an empty name at the 2nd, the 3rd shows "3 / 5".
                counter++;
                boolean completed = false;
                if (fileName == null || "".equals(fileName)) {
                    continue;
                }
                // Repeats one entry until it completes or is marked unreadable. A network failure
                // never raises tryCount, so the entry is retried until it succeeds or the run is
                // paused.
                while (!completed && tryCount == 0) {

                    try {
                        usedBytes = 0;

                        // A return here still runs the outer finally, which closes any open stream
                        // and notifies the cancel listener.
                        if (isPaused()) {
                            return;
                        }

                        // create parent path
                        if (!checked.contains(path) && !account.exists(path) && !account.createFolder(path)) {
                            // This throw lands in the retry catch below, so folder creation is
                            // attempted again after the wait.
                            throw new CloudException("[AudioBackupManager] Parent path cannot be created. Path: " + path);
                        }

                        // With counter 3 and 5 queued entries, the text ends in "(3 / 5 " followed
                        // by the localized audio word and ")".
                        if (account.getListener() != null) {
                            account.getListener().a(new n(null, -4,
                                    strings.get("Global.Backing") + " \"" + fileName + "\" (" + (counter) + " / " + total + " " + strings.get("Global.Audios") + ")"));
                        }

                        // All three account kinds make the same call. The remote name is the entry
                        // id passed through sanitizeFileName.
                        if (account instanceof OneDriveManager) {
                            out = account.createOutputStream(path, sanitizeFileName(fileName));
                        } else if (account instanceof DriveStorage) {
                            out = account.createOutputStream(path, sanitizeFileName(fileName));
                        } else {
                            out = account.createOutputStream(path, sanitizeFileName(fileName));
                        }

                        // Output is wrapped for encryption when isEncrypt is set. loadFiles
                        // passes the same flag into every entry it builds, and restore decrypts
                        // based on entry.isEncrypted().
                        if (config.isEncrypt()) {
                            // Bytes are encrypted with the config key before they reach the
                            // account stream. Restore must later supply the same key.
                            out = new PbeOutputStream(out, config.getKey());
                        }

                        long startTime = System.currentTimeMillis();
                        // Sized by the account's buffer size, the same size given to
                        // MediaInputStream, so each read fills at most one write.
                        byte[] buffer = new byte[account.getBufferSize()];
                        try{
                            in = new MediaInputStream(localPath,account.getBufferSize());
                        } catch(IOException ex){
                            // An unreadable source is recorded in the persistent report as well as
                            // the status line.
                            reportStatus(ex.getMessage());
                            // an unreadable source file is not retried
                            tryCount = 1;
                            // The shared report cache is loaded, appended to and saved, so earlier
                            // reports are kept. A new report is started when none exists.
                            CloudSyncFile<BackupRestoreReport> reportCache = BackupManager.getInstance().getReportCache(account);
                            BackupRestoreReport brr = reportCache.load();
                            if (brr == null) {
                                brr = new BackupRestoreReport();
                            }
                            List<BackupRestoreReport.ReportEntry> reports = brr.getReports();
                            // Fields: hardware id, "Global.Backup", level ERROR, "Global.Audio"
                            // from getPrefix, and the exception message followed by the file name
                            // in parentheses.
                            reports.add(new BackupRestoreReport.ReportEntry(AppConstants.getHardwareId(), "Global." + BackupRestoreReport.ReportEntry.OperationType.Backup.name(), BackupRestoreReport.ReportEntry.MessageLevel.ERROR.name(), "Global." + getPrefix(), ex.getMessage()+" (" + fileName + ")", new Date()));
                            reportCache.save(brr);
                            // The rethrow reaches the catch below with tryCount 1. That catch
                            // skips the wait and sends the entry's size to the listener, and the
                            // loop then ends without adding the entry to the index.
                            throw ex;
                        }

                        int length;

                        // Copies the file in buffer-sized chunks. A retry reopens both streams, so
                        // the upload always starts again from the beginning of the file.
                        while ((length = in.read(buffer)) != -1) {

                            if (isPaused()) {
                                return;
                            }

                            // Checked only when the caller asks for it, a native service exists,
                            // the config is Wi-Fi-only and the device is off Wi-Fi. The thrown
                            // exception goes to the retry catch, which waits and tries the whole
                            // file again.
                            if (doCheckWifi && nativeService != null && config.isWifiOnly() && !nativeService.isOnWifi()) {
                                reportStatus(strings.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
                                in.close();
                                throw new Exception(strings.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
                            }

                            // Each chunk is flushed as soon as it is written, and its length is
                            // added to usedBytes.
                            out.write(buffer, 0, length);
                            out.flush();
                            usedBytes = usedBytes + length;

                            long currentTime = System.currentTimeMillis();
                            if (currentTime - startTime > 3000) {
                            }
                        }

                        // clean up
                        out.flush();
                        if (out != null) {
                            out.close();
                            out = null;
                        }

                        // A pause at this point returns after the upload but before the index
                        // update, so the uploaded file is not recorded in the index.
                        if (isPaused()) {
                            return;
                        }
                        // update file index, replacing the file's earlier entry
                        fileEntries.remove(entry);
                        fileEntries.add(entry);
                        fi.setFiles(fileEntries);
                        // The index is saved after every file, so the files recorded so far stay
                        // recorded if the run stops.
                        fi.setFolder("NA");
                        fileIndex.save(fi);
                        // Account usage grows by the bytes written. An empty file leaves the
                        // stored account info untouched.
                        if(usedBytes > 0){
                            AccountInfo accInfo = accountInfo.load();
                            accInfo.setUsedBytes(accInfo.getUsedBytes()+usedBytes);
                            accountInfo.save(accInfo);
                        }
                        completed = true;
                        // Marking the folder only after a success means a folder that failed to be
                        // created is checked again for the next file.
                        checked.add(path);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // While tryCount is 0 the loop will run again, so the retry message and
                        // wait come first unless the run is paused. A paused run then returns at
                        // the isPaused check.
                        if (tryCount == 0) {
                            if (!isPaused()) {
                                reportAndWait(strings.get("Global.NetworkRetry60"), 60);
                            }
                        }
                        // With no retry to follow, the listener gets the entry's size as text, as
                        // restore does for files it skips.
                        if (tryCount != 0) {
                            if (account.getListener() != null) {
                                account.getListener().a(new n(null, 4, entry.getSize()+""));
                            }
                        }
                        // Streams are closed and set to null so the next attempt opens fresh ones
                        // and the finally block does not close them again.
                        completed = false;
                        if (in != null) {
                            in.close();
                            in = null;
                        }
                        if (out != null) {
                            out.close();
                            out = null;
                        }
                    }
                }
            } catch (Exception ex) {
                // Reached by errors outside the retry loop, including a failing close in the catch
                // above. The entry is taken out of the index and the index is saved, so the file
                // is no longer listed as backed up.
                fileEntries.remove(entry);
                fi.setFiles(fileEntries);
                fileIndex.save(fi);
                ex.printStackTrace();
                reportStatus("[AudioBackupManager.backupCore] This audio cannot be backed up. Reason: " + ex.getMessage());
            } finally {
                // Closes streams left open by a pause return. A failure here is treated the same
                // way, by removing the entry from the index.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    fileEntries.remove(entry);
                    fi.setFiles(fileEntries);
                    fileIndex.save(fi);
                    e.printStackTrace();
                    reportStatus("[AudioBackupManager.backupCore] This audio cannot be backed up. Reason: " + e.getMessage());
                }
                // Runs once per queued entry, whether it completed, was skipped, failed or ended
                // the run by a pause.
                if (account.getCancelListener() != null) {
                    account.getCancelListener().a(new n(null, 4));
                }
            }
        }
    }

    /**
     * Restores every entry of the saved file index, not the audioFiles queue.
     */
    @Override
    protected void performRestore(boolean doCheckWifi) throws CloudException, IOException {

        if (account.getListener() != null) {
            account.getListener().a(new n(null, -4,
                    strings.get("Global.Searching") + " " + strings.get("Global.Audios").toLowerCase() + " " + strings.get("Global.ToBeRestored")));
        }

        // Used here only for the decryption key.
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        // With no local index, it is downloaded from the account and loaded again. If it is still
        // missing there is nothing to restore.
        BackupIndex.FileIndex fi = fileIndex.load();
        if (fi == null) {
            fileIndex.download(account);
            fi = fileIndex.load();
        }
        if(fi == null){
            return;
        }
        ArrayList<BackupIndex.FileEntry> fileEntries = fi.getFiles();
        int counter = 0;
        // Holds the last dialog answer. "Yes to All" and "No to All" stop further dialogs, while
        // "Yes" and "No" apply to one file and the next existing file asks again.
        String overwriteAnswer = "";
        for (BackupIndex.FileEntry entry : fileEntries) {
            // The method returns at the first entry reached while paused.
            if (!isPaused()) {
                InputStream in = null;
                OutputStream out = null;
                String path;
                boolean completed;
                try {
                    if (account.getListener() != null) {
                        // counter is incremented inside this block, so the counter only advances while
                        // a listener is set.
                        account.getListener().a(new n(null,
                                -4, strings.get("Global.Restoring")
                                + strings.get("Global.Audios").toLowerCase()
                                + " (" + (++counter) + " / " + fileEntries.size() + ")"));
                    }
                    // The remote path is read from, and the parent folder of the local path is
                    // where the file is exported on platforms other than "ios".
                    path = entry.getPath();
                    String localPath = entry.getLocalPath();
                    String originalName = entry.getId();
                    String partialPath = PathUtils.getParentPath(localPath);
                    String tag = entry.getTag();

                    // Entries that isUpToDate accepts are skipped, and the listener receives their
                    // size as text.
                    if (isUpToDate(entry)) {
                        if (account.getListener() != null) {
                            account.getListener().a(new n(null, 4, entry.getSize() + ""));
                        }
                        continue;
                    }

                    // The overwrite question is asked only when the local file already exists and
                    // o.c().V() is not "ios".
                    if ((nativeService.fileExists(localPath) && !"ios".equals(o.c().V()))) {
                        if (!"No to All".equals(overwriteAnswer) && !"Yes to All".equals(overwriteAnswer)) {
                            OverwriteDialog dialog = new OverwriteDialog(strings.get("Global.Overwrite"), "\"" + originalName + "\" " + strings.get("Global.OverwriteTheSame"));
                            dialog.bO();
                            overwriteAnswer = dialog.getSelectedAnswer();
                        }
                        // Only "No" and "No to All" skip the file. Any other answer goes on to the
                        // download.
                        if ("No".equals(overwriteAnswer) || "No to All".equals(overwriteAnswer)) {
                            if (account.getListener() != null) {
                                account.getListener().a(new n(null, 4, entry.getSize() + ""));
                            }
                            continue;
                        }
                    }

                    // pause does not stop this entry here. The loop below returns at its isPaused
                    // check once the remote file is found; if the remote file is missing, the next
                    // entry returns at the check at the top of the for loop.
                    if (nativeService.getAvailableStorage() < entry.getSize()) {
                        NetworkRetry.showInForeground(strings.get("Global.Error"), strings.get("Global.InsufficientStorage"), strings.get("Global.OK"), null);
                        pause();
                    }

                    completed = false;
                    int tryCount = 0;
                    // Attempts that failed after the remote file was found: a file that keeps
                    // failing to read or decrypt is given up after three.
                    int failures = 0;
                    String tmpName = null;
                    // As in backup, any other failure waits 60 seconds and reopens the remote
                    // stream, until success or a pause; a failed existence check (no network) is
                    // retried until a pause.
                    while (!completed && tryCount == 0 && failures < 3) {
                        // Marks whether this attempt got past the existence check, so only
                        // failures after it count toward the limit of three.
                        boolean found = false;
                        try {
                            // A missing remote file ends this entry quietly, without a listener
                            // call or a status message.
                            if (account.exists(path) == false) {
                                tryCount = 1;
                                continue;
                            }
                            found = true;
                            if (isPaused()) {
                                return;
                            }

                            // Decryption follows the flag stored with the entry at backup time and
                            // uses the current config key.
                            if (entry.isEncrypted()) {
                                in = account.openStream(path);
                                String tempKey = config.getKey();
                                in = new PbeInputStream(in, tempKey);
                            } else {
                                in = account.openStream(path);
                            }

                            int length;
                            byte[] buffer = new byte[4096];
                            // Built from "tmp", the current millisecond time, "_" and the original
                            // name, so each attempt writes to a new temporary name.
                            tmpName = "tmp" + new Date().getTime() + "_" + originalName;
                            s storage = BackupManager.getStorage();
                            out = storage.b(tmpName);
                            while ((length = in.read(buffer)) != -1) {
                                if (isPaused()) {
                                    return;
                                }
                                out.write(buffer, 0, length);
                                out.flush();
                            }
                            //movefile
                            String targetPath = partialPath;
                            // find receives the parent of the local path, except when
                            // o.c().V() is "ios", where it receives the album name from
                            // the entry's tag.
                            if ("ios".equals(o.c().V())) {
                                targetPath = tag;
                            }
                            // Exports the finished temporary file under the original name, then
                            // passes the temporary name to storage.a.
                            nativeService.exportFileToMediaDir(tmpName, originalName, targetPath);
                            storage.a(tmpName);
                            completed = true;
                        } catch (Exception e) {
                            // When paused, the catch returns at once with no wait. Otherwise it
                            // waits, counts the failure if the file had been found, closes both
                            // streams, and passes the temporary name to storage.a before the next
                            // attempt.
                            completed = false;
                            e.printStackTrace();
                            if (!isPaused()) {
                                reportAndWait(strings.get("Global.NetworkRetry60"), 60);
                            } else {
                                return;
                            }
                            if (found) {
                                failures++;
                            }
                            if (in != null) {
                                in.close();
                                in = null;
                            }
                            if (out != null) {
                                out.close();
                                out = null;
                            }
                            if (tmpName != null) {
                                BackupManager.getStorage().a(tmpName);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Errors outside the retry loop, such as from the existence or storage checks
                    // or the dialog, are reported, and the loop moves on to the next entry.
                    ex.printStackTrace();
                    reportStatus("[AudioBackupManager.restoreCore]" + ex.getMessage());
                } finally {
                    // Closes streams left open by a pause return inside the retry loop.
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Size of the current queue, so it is 0 until a refresh has filled it.
     */
    public int count() throws IOException, CloudException {

        return audioFiles.size();
    }

    /**
     * Sums the queued sizes. For entries of 3, 5 and 7 bytes it returns 15.
     */
    public long totalSize() throws IOException {

        long total = 0;
        for (BackupIndex.FileEntry entry : audioFiles) {
            total += entry.getSize();
        }
        return total;
    }

    /**
     * Returns the largest queued size, or 0 when the queue is empty. For sizes 3, 7 and 5 it
     * returns 7.
     */
    public long maxSize() {
        long max = 0;
        for (BackupIndex.FileEntry entry : audioFiles) {
            long current = entry.getSize();
            max = current > max ? current : max;
        }
        return max;
    }

    /**
     * Builds the backup queue from the device's audio listing. The list it returns is the one the
     * Runnable fills.
     */
    public ArrayList<BackupIndex.FileEntry> loadFiles() {

        final ArrayList<BackupIndex.FileEntry> files = new ArrayList<>();
        // The scan runs inside a Runnable handed to o.c().d. files is final so the Runnable can
        // add to it.
        o.c().d(new Runnable() {

            @Override
            public void run() {

                InputStreamReader reader = null;
                BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
                // A listing name of "AudioList_", the current millisecond time and ".tmp" keeps
                // separate scans from sharing a file.
                String fileList = "AudioList_" + new Date().getTime() + ".tmp";
                // The listing is parsed only when fileSystemStorage.d returns true for that name.
                // Otherwise the returned list stays empty.
                nativeService.exportAudioAlbums(fileList);
                s fileSystemStorage = BackupManager.getStorage();
                if (fileSystemStorage.d(fileList)) {
                    try {
                        // The saved index is what each candidate is compared against to decide
                        // whether it is new or updated.
                        BackupIndex.FileIndex fi = fileIndex.load();
                        if (fi == null) {
                            fi = new BackupIndex.FileIndex("NA", new ArrayList<BackupIndex.FileEntry>(), -1L);
                        }
                        ArrayList<BackupIndex.FileEntry> fileEntries = fi.getFiles();
                        reader = new InputStreamReader(fileSystemStorage.c(fileList), "UTF-8");
                        int skippedCount = 0;
                        // Every remote path starts with the audio root folder from getRootFolder.
                        String prefix = getRootFolder(account);
                        String item;
                        // Records are separated by "{!!!@@@}" and fields by "{$$$###}". The first
                        // field is the display name and the second is the device path.
                        while ((item = PathUtils.readUntil(reader, "{!!!@@@}")) != null) {
                            List<String> components = StringUtils.splitOnDelimiter(item, "{$$$###}");
                            String name = components.get(0).trim();
                            String path = components.get(1).trim();
                            String fileName;
                            // When o.c().V() is not "ios", the parent folder of the path, passed
                            // through md5Base64, is added to the name. This makes fileName
                            // depend on the folder as well as the name.
                            if("ios".equals(o.c().V())){
                                fileName = name;
                            }
                            else{
                                fileName = name + "(" + StringUtils.md5Base64(PathUtils.getParentPath(path)) + ")";
                            }
                            String osFileName = nativeService.getFileName(path).trim();
                            // The entry id is a hash of fileName and path together, so two files
                            // that differ in either get different ids.
                            String backupName = BackupIndex.hash(fileName + path);
                            String remotePath = prefix + account.getSeparator() + sanitizeFileName(fileName) + account.getSeparator() + sanitizeFileName(osFileName);
                            long modified = nativeService.getFileLastModified(path);
                            long size = nativeService.getFileSize(path);
                            // The encrypt flag is taken from the config at scan time and stored in
                            // the entry, which is what restore later reads.
                            BackupIndex.FileEntry entry = new BackupIndex.FileEntry(backupName, osFileName, size, path, remotePath, name, modified, config.isEncrypt());
                            // Only new or updated entries are considered. Those for which
                            // exceedsSizeLimit returns false are queued, and those for which it
                            // returns true are only counted.
                            if (isNewOrUpdated(fileEntries, entry)) {
                                if (!exceedsSizeLimit(fileEntries, entry)) {
                                    files.add(entry);
                                    continue;
                                }
                                skippedCount++;
                            }
                        }
                        // oversizedCount receives the number of new or updated files that were not
                        // queued.
                        oversizedCount = skippedCount;
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        reportStatus("[AudioBackupManager] Cannot get next backup file entries");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        reportStatus("[AudioBackupManager] Cannot get next backup file entries");
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                reportStatus("[AudioBackupManager] Cannot get next backup file entries");
                            }
                        }
                        // The listing file is passed to fileSystemStorage.a whether parsing
                        // succeeded or failed.
                        fileSystemStorage.a(fileList);
                    }
                }
            }
        });
        // Also used by refresh to replace audioFiles.
        return files;
    }

    /**
     * With storage key "K" and separator "/", the result is "K/Audio".
     */
    @Override
    public String getRootFolder(CloudManager account) {

        return BackupManager.getInstance().getStorageKey(account) + account.getSeparator() + "Audio";
    }

    /**
     * Also used in report entries, where it becomes "Global.Audio".
     */
    @Override
    public String getPrefix() {

        return "Audio";
    }

    /**
     * Called only from getInstance with reload set. The old queue is discarded, not merged.
     */
    private void refresh() {
        audioFiles = loadFiles();
    }
}
