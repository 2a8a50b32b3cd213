package com.alrero.mobile.backup;

import com.alrero.mobile.api.SetProfileRequest;
import com.alrero.mobile.api.SocialAccountInfo;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.dropbox.DropboxManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.oauth.AccessToken;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.EncryptionUtil;
import com.alrero.mobile.backup2.HardwareBackup;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.mnative.KeyValueStore;
import com.alrero.mobile.dialog.NetworkRetry;
import com.codename1.g.e_2;
import com.codename1.g.h;
import com.codename1.g.n;
import com.codename1.g.s;
import com.codename1.n.a_2;
import com.codename1.p.c_2;
import com.codename1.q.b.b_2;
import com.codename1.q.o;

import org.bouncycastle.crypto.InvalidCipherTextException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Copies backup files between local storage and the cloud.
 * This is a singleton class.
 *
 */
public class BackupManager
{
    private Hashtable<String, String> messages = LocaleStrings.getInstance().getStrings();
    private static BackupManager instance = null;
    private static h fileSystem = h.a();
    private static s storage = s.a();
    /**
     * Shared by every upload loop. It is set by cancelAll and stays set until resume is called.
     */
    private volatile boolean stopped = false;

    private CloudSyncFile<AccountInfo> accountInfoCache;
    private CloudSyncFile<BackupRestoreReport> reportCache;

    public static BackupManager getInstance()
    {
        // Created on the first call. Every later call returns the same object.
        if (instance == null)
        {
            instance = new BackupManager();
        }

        return instance;
    }

    public static s getStorage()
    {
        return storage;
    }

    public String getStorageKey(CloudManager cloudManager)
    {
        String hardwareId = AppConstants.getHardwareId();
        // Dropbox keys are the bare hardware id. Other providers are prefixed, e.g. a "/"
        // separator gives "AlreRo/" followed by the hardware id.
        if (!(cloudManager instanceof DropboxManager))
        {
            return "AlreRo" + cloudManager.getSeparator() + hardwareId;
        }

        return hardwareId;
    }

    /**
     * Upload a file to default cloud location (where filename should read as default name from both mobile device and cloud)
     * The file is first copied from the current application storage (filename should read as default name
     * from mobile device) into an OutputStream on the cloud (will write to default name on cloud).
     * The upload runs on a background thread and is retried every 60 seconds until it succeeds or is stopped.
     *
     * @param   cloudManager the CloudManager object to be used for uploading the file
     * @param   fromFileName Name of file to in current application storage. (default name from mobile device)
     * @param   handleBreak Cancel/pause handling
     *
     * @throws   IOException
     */
    public void uploadFile(final CloudManager cloudManager, final String fromFileName, final b_2 handleBreak) throws IOException, CloudException
    {
        // The work happens inside this Runnable. Its exceptions are caught inside it, so they
        // never reach this method's caller through the declared throws clause.
        o.c().d(new Runnable() {

            @Override
            public void run()
            {
                InputStream is = null;
                OutputStream os = null;

                try
                {
                    // If the local file is missing, nothing is uploaded, but the finally block
                    // still runs, so the cancel listener below is still notified.
                    if (storage.d(fromFileName))
                    {
                        boolean done = false;
                        while (!done)
                        {
                            try
                            {
                                // The stop flag is checked once per attempt, before the streams
                                // are opened. A copy already in progress runs to its end.
                                if (!isStopped())
                                {
                                    if (handleBreak != null)
                                    {
                                        // When handleBreak is null, the cancel listener already
                                        // set on cloudManager stays in place and is the one
                                        // notified at the end.
                                        cloudManager.setCancelListener(handleBreak);
                                    }

                                    // Dropbox gets the hardware id alone; other providers get it
                                    // under the AlreRo folder.
                                    String toFileName = getStorageKey(cloudManager);
                                    is = storage.c(fromFileName);
                                    // The local file name is reused as the cloud name, so the file
                                    // keeps the same name on both sides.
                                    os = cloudManager.createOutputStream(toFileName, fromFileName);
                                    byte[] buf = new byte[4096];
                                    int count = 0;

                                    while ((count = is.read(buf)) != -1)
                                    {
                                        os.write(buf, 0, count);
                                        // Flushed after every chunk of up to 4096 bytes, not only
                                        // once at the end.
                                        os.flush();
                                    }

                                    done = true;
                                }
                                else
                                {
                                    // Leaves the retry loop without uploading once cancelAll has
                                    // set the stop flag.
                                    break;
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();

                                // Blocks this background thread for up to 60 seconds (60 * 1000 =
                                // 60000 ms) before the next attempt.
                                pauseBeforeRetry(cloudManager, messages.get("Global.NetworkRetry60"), 60);

                                // The failed attempt's streams are closed before the loop opens
                                // new ones.
                                if (is != null)
                                {
                                    try
                                    {
                                        is.close();
                                    }
                                    catch (IOException ioex)
                                    {
                                        ioex.printStackTrace();
                                    }
                                }
                                if (os != null)
                                {
                                    try
                                    {
                                        os.close();
                                    }
                                    catch (IOException ioex)
                                    {
                                        ioex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                finally
                {
                    try
                    {
                        if (is != null)
                        {
                            is.close();
                        }

                        if (os != null)
                        {
                            os.close();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        showStatus(cloudManager, "[BackupManager] Cannot upload file. Reason: " + ex.getMessage());
                    }

                    // notify current cancel listener that the task has been completed.
                    if (cloudManager.getCancelListener() != null)
                    {
                        // Runs on every exit path: success, stop, or a missing local file.
                        cloudManager.getCancelListener().a(new n(null, 4));
                    }
                }
            }
        });
    }

    /**
     * Download a file from the cloud into default (same app name) location
     *
     * @param   cloudManager the CloudManager object to be used for downloading the file
     * @param   cloudFileName Name of the file in cloud (cloud provider). (default name from cloud)
     *
     * @throws   IOException
     * @throws   CloudException
     */
    public void downloadFile(CloudManager cloudManager, String cloudFileName) throws IOException, CloudException
    {
        String cloudDirname = getStorageKey(cloudManager);
        copyFromCloud(cloudManager, cloudDirname, cloudFileName);
    }

    /**
     * Retrieve a file from the cloud into the same filename (on mobile device) locally.
     * Nothing is copied if the file does not exist in the cloud.
     *
     * @param   cloudManager the CloudManager object to be used for retrieving the file (InputStream on cloud)
     * @param   folder the folder in cloud that holds the file
     * @param   filename the file name in cloud, also used as the local name
     *
     * @throws   IOException
     * @throws   CloudException
     */
    public void copyFromCloud(CloudManager cloudManager, String folder, String filename) throws IOException, CloudException
    {
        InputStream is = null;
        OutputStream os = null;

        // The existence check runs while the original listeners are still attached. A file missing
        // from the cloud is skipped silently.
        if (!cloudManager.exists(folder + cloudManager.getSeparator() + filename))
        {
            return;
        }

        b_2 cancel = cloudManager.getCancelListener();
        b_2 async = cloudManager.getListener();

        // Workaround for disable asynchronous call
        cloudManager.setCancelListener(null);
        // Both listeners are cleared for the copy below and restored in the finally block, even
        // when the copy throws.
        cloudManager.setListener(null);

        try
        {
            // filename should be same as filename in cloud
            is = cloudManager.openStream(folder, filename);
            os = storage.b(filename);
            byte[] buf = new byte[4096];
            int count = 0;
            while ((count = is.read(buf)) != -1)
            {
                os.write(buf, 0, count);
            }

            // Flushed once after the whole file is written, unlike the upload loop.
            os.flush();
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }

            if (os != null)
            {
                os.close();
            }

            // restore the listeners disabled above
            cloudManager.setCancelListener(cancel);
            cloudManager.setListener(async);

            // Called only after both listeners have been put back.
            com.codename1.g.o.g().c(async);
        }
    }

    /**
     * Returns the cached AccountInfo cloud file, creating it on first use.
     */
    public CloudSyncFile<AccountInfo> getAccountInfoCache(CloudManager cloudManager)
    {
        // Built once, with the storage key of the first cloudManager passed in. Later calls with a
        // different manager return that same instance.
        if (accountInfoCache == null)
        {
            accountInfoCache = new CloudSyncFile<AccountInfo>(getStorageKey(cloudManager), "CloudAccountInfo", AccountInfo.class);
        }

        return accountInfoCache;
    }

    public CloudSyncFile<BackupRestoreReport> getReportCache(CloudManager cloudManager)
    {
        // Same rule as the account info cache: the key comes from the first call only.
        if (reportCache == null)
        {
            reportCache = new CloudSyncFile<BackupRestoreReport>(getStorageKey(cloudManager),
                                                                 "BackupRestoreReport",
                                                                 BackupRestoreReport.class);
        }

        return reportCache;
    }

    /**
     * Copies every backup file from a folder in cloud into local storage on a background thread.
     *
     * @param   cloudManager NoException should be thrown out from inside the Run method since
     *          it is running inside this new thread entirely.
     *
     * @param 	fromCloudDir the cloud folder to copy from
     */
    public void copyIndexesFromCloud(final CloudManager cloudManager, final String fromCloudDir)
    {
        o.c().d(new Runnable() {

            @Override
            public void run()
            {
                String cloudFolder = fromCloudDir;
                // Same prefix rule as getStorageKey, but applied to the given folder instead of
                // the hardware id.
                if (!(cloudManager instanceof DropboxManager))
                {
                    cloudFolder = "AlreRo" + cloudManager.getSeparator() + fromCloudDir;
                }

                BackupManager backupManager = BackupManager.getInstance();

                // One try covers all seven copies, so the first failure skips every file after it.
                try
                {
                    backupManager.copyFromCloud(cloudManager,
                                                cloudFolder,
                                                AudioBackupManager.getInstance(cloudManager, false).getIndexFileName());
                    backupManager.copyFromCloud(cloudManager,
                                                cloudFolder,
                                                BookmarkBackupManager.getInstance(cloudManager).getIndexFileName());
                    backupManager.copyFromCloud(cloudManager,
                                                cloudFolder,
                                                ContactBackupManager.getInstance(cloudManager).getIndexFileName());
                    backupManager.copyFromCloud(cloudManager,
                                                cloudFolder,
                                                PhotoBackupManager.getInstance(cloudManager, false, false).getIndexFileName());
                    backupManager.copyFromCloud(cloudManager,
                                                cloudFolder,
                                                SmsBackupManager.getInstance(cloudManager).getIndexFileName());
                    backupManager.copyFromCloud(cloudManager,
                                                cloudFolder,
                                                VideoBackupManager.getInstance(cloudManager, false, false).getIndexFileName());
                    backupManager.copyFromCloud(cloudManager,
                                                cloudFolder,
                                                WhatsAppBackupManager.getInstance(cloudManager, false).getIndexFileName());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The task runs apart from the caller, so errors are reported here instead of
                    // being thrown.
                    NetworkRetry.showInForeground("Exception", e.getMessage(), "OK", "Cancel");
                }
            }
        });
    }

    public void showStatus(CloudManager cloudManager, String status)
    {
        if (cloudManager.getListener() != null)
        {
            cloudManager.getListener().a(new n(null, -5, status));
        }
    }

    public void pauseBeforeRetry(CloudManager cloudManager, String status, int second)
    {
        // show countdown status on screen
        showStatus(cloudManager, status);

        synchronized (this)
        {
            // Computed as an int and then widened, so 60 seconds gives 60000 ms.
            long timeout = second * 1000;
            try
            {
                // Returns early if the monitor is notified. On interrupt it prints the trace and
                // returns without waiting out the rest.
                this.wait(timeout);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }


    public void cancelAll()
    {
        // Set before the loop, so upload loops stop at their next check even while the enumeration
        // is processed; a retry wait ends at once.
        stopped = true;
        synchronized (this)
        {
            notifyAll();
        }

        Enumeration iterator = com.codename1.g.o.g().h();

        while (iterator.hasMoreElements())
        {
            com.codename1.g.o.g().c((e_2) iterator.nextElement());
        }
    }

    public boolean isStopped()
    {
        return stopped;
    }

    public void resume()
    {
        stopped = false;
    }

    /**
     * Uploads the current HardwareBackupProfile object from temp storage with a set-profile request.
     *
     * @throws IOException
     */
    public void uploadHardwareProfile() throws IOException
    {
        AccountInfo accountInfo = (AccountInfo) TempStorage.loadObject("CloudAccountInfo");
        BackupConfig backupConfig = (BackupConfig) TempStorage.loadObject("BackupConfig");
        HardwareBackup localHardwareProfile = (HardwareBackup) TempStorage.loadObject("HardwareBackupProfile");
        SocialAccountInfo socialAccountInfo = (SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo");

        // attach config, account and access token to the hardware profile

        if (localHardwareProfile == null)
        {
            localHardwareProfile = new HardwareBackup();
        }
        localHardwareProfile.setBackupConfig(backupConfig);
        localHardwareProfile.setAccountInfo(accountInfo);
        // The token is looked up under the key of the account's type, so the account info must be
        // loaded first.
        localHardwareProfile.setAccessToken((AccessToken) TempStorage.loadObject(accountInfo.getAccountType().getTokenKey()));

        // Saved before it is read back below, so the bytes sent include the config, account and
        // token just attached.
        TempStorage.saveObject("HardwareBackupProfile", localHardwareProfile);

        String encryptionKey = (String) TempStorage.loadObject("PROFILE_ENCRYPTION_KEY");

        // A null or empty key becomes "N". That value turns encryption off below and is also sent
        // as the key in the request.
        if (encryptionKey == null || encryptionKey.equals(""))
        {
            encryptionKey = "N";
        }

        ByteArrayOutputStream os = null;
        InputStream is = null;
        byte[] data = null;

        try
        {
            is = s.a().c("HardwareBackupProfile");
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            while ((len = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, len);
            }

            is.close();

            // Only a key other than "N" encrypts the profile bytes.
            if (!encryptionKey.equals("N"))
            {
                data = EncryptionUtil.encrypt(encryptionKey, os.toByteArray());
            }
            else
            {
                data = os.toByteArray();
            }
        }
        catch (IOException ex)
        {
            NetworkRetry.showInForeground("Exception", ex.getMessage(), "OK", "Cancel");
            ex.printStackTrace();
            // After a read or encryption failure no request is sent, so the stored profile stays.
            return;
        }
        catch (InvalidCipherTextException ex)
        {
            NetworkRetry.showInForeground("Exception", ex.getMessage(), "OK", "Cancel");
            ex.printStackTrace();
            return;
        }

        // write hardware profile onto SetProfileRequest
        SetProfileRequest request = new SetProfileRequest();

        String profileName = "";

        // A null hardware id is sent as the profile name "na".
        if (AppConstants.getHardwareId() == null)
        {
            profileName = "na";
        }
        else
        {
            profileName = AppConstants.getHardwareId();
        }

        KeyValueStore keyValueStore = c_2.a(KeyValueStore.class);

        try
        {
            int apiResult = request
                    .setProfile(socialAccountInfo.getLoginName(), socialAccountInfo.getLoginToken(),
                                profileName, keyValueStore.getDeviceInfo(), data, encryptionKey,
                                "0",
                                a_2.a());

            // Success is judged by the enum's ordinal, so the numeric result must match the
            // position of Success in ResultStatus.
            if (apiResult != AppConstants.ResultStatus.Success.ordinal())
            {
                throw new CloudException("Cannot set profile");
            }
        }
        catch (CloudException ex)
        {
            ex.printStackTrace();

            NetworkRetry.showInForeground("Error", "Cannot set hardware profile: " + ex.getMessage(), "OK", null);
        }
    }

}
