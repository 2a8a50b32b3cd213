/*
 * Base for tests run once per cloud provider. Each subclass supplies the sign-in button, the
 * provider and the file service the app talks to, and the tests check the app's cloud jobs against
 * what that service holds. Before each test, setup signs in, checks the stored account figures,
 * creates the CloudManager, and builds a device with one camera photo on disk and in the media
 * store. The tests then back up and restore photos and messages, upload three test files, make and
 * find folders and files, delete an account file, and stop a video restore while the cloud refuses
 * calls.
 */
package com.alrero.mobile.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.backup.BackupManager;
import com.alrero.mobile.backup.CloudSyncFile;
import com.alrero.mobile.backup.PhotoBackupManager;
import com.alrero.mobile.backup.SmsBackupManager;
import com.alrero.mobile.backup.TestCloudManager;
import com.alrero.mobile.backup.VideoBackupManager;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.common.FileEntry;
import com.codename1.g.n;
import com.alrero.mobile.oauth.AccessToken;
import com.codename1.g.s;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Telephony;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;

import stubserver.CloudService;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

/** The jobs each of Google Drive and OneDrive does as a backup destination, against its replacement. */
public abstract class CloudDriveTest extends AppTest {

    /**
     * Content URI used both to insert the test message and to read and clear message bodies.
     */
    private static final Uri SMS = Uri.parse("content://sms/");
    protected CloudManager cloud;
    protected File photo;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Label of the sign-in button that Ui.signIn presses for this provider.
     */
    abstract String button();

    abstract CloudProvider provider();

    /**
     * The service holding the provider's files; tests put files into it and list or read what the
     * app wrote there.
     */
    abstract CloudService files();

    @Before
    public void signIn() throws Exception {
        // The ten bytes put before sign-in are what the account's used space must show afterwards.
        files().put("notes.txt", new byte[10]);
        Ui.signIn(button());
        AccountInfo account = (AccountInfo) TempStorage.loadObject("CloudAccountInfo");
        assertEquals(provider() == CloudProvider.GDRIVE ? "Google User" : "Onedrive User", account.getAccountId());
        // 2L << 30 is 2 GiB, the total space the signed-in account must report.
        assertEquals(2L << 30, account.getTotalSpace(), 0);
        assertEquals(10, account.getUsedSpace(), 0);
        cloud = CloudManager.create(provider());
        // a device's external storage, at a path the bridge's "/storage/emulated/0" mapping leaves as it is
        File external = new File(tmp.getRoot(), "storage/emulated/1");
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // Registering stats for the external path lets code that asks about space on it get an
        // answer under Robolectric.
        ShadowStatFs.registerStats(external, 1000, 1000, 1000);
        photo = new File(external, "DCIM/Camera/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "jpeg bytes".getBytes());
        ContentValues v = new ContentValues();
        // The media store row points at the file by its path and files it in the Camera bucket,
        // which gives the backed-up album its name.
        v.put("_data", photo.getPath());
        v.put("bucket_display_name", "Camera");
        activity.getContentResolver().insert(Uri.parse("content://media/external/images/media"), v);
    }

    /**
     * Inserts one message of type 1 with a fixed date of 1000, so bodies() can order by date.
     */
    private void sms(String body) {
        ContentValues v = new ContentValues();
        v.put("address", "+15550001");
        v.put("body", body);
        v.put("date", 1000);
        v.put("type", 1);
        activity.getContentResolver().insert(SMS, v);
    }

    /**
     * Returns message bodies ordered by date, so the restored messages can be compared with one
     * list.
     */
    private List<String> bodies() {
        List<String> out = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(SMS, new String[]{"body"}, null, null, "date")) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void photosAndMessagesAreBackedUpUnderTheStorageKeyAndRestoredOnAnEmptyDevice() throws Exception {
        // A default messaging package is set first, because the restore below asks to change the
        // default before writing messages.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        sms("Lunch at noon?");
        // The storage key is "AlreRo/" plus this device's hardware id, and every backup path
        // checked below starts with it.
        String key = "AlreRo/" + AppConstants.getHardwareId();
        assertEquals(key, BackupManager.getInstance().getStorageKey(cloud));
        PhotoBackupManager.getInstance(cloud, true, false).backup(null, null, null, false);
        SmsBackupManager.getInstance(cloud).backup(null, null, null, false);
        List<String> albums = files().list(key + "/Photo");
        // There must be exactly one album folder, named from the bucket with a "Camera(" prefix,
        // and the message backup adds one file under SMS.
        assertTrue(albums.toString(), albums.size() == 1 && albums.get(0).startsWith("Camera("));
        assertArrayEquals("jpeg bytes".getBytes(), files().file(key + "/Photo/" + albums.get(0) + "/IMG_1.jpg"));
        assertEquals(1, files().list(key + "/SMS").size());

        // Deleting the photo and every message leaves the device without anything that was backed
        // up.
        photo.delete();
        activity.getContentResolver().delete(SMS, null, null);
        s.a().a("PhotoFileIndex");
        s.a().a("SMSFileIndex");
        PhotoBackupManager.getInstance(cloud, false, false).restore(null, null, null, false);
        assertArrayEquals("jpeg bytes".getBytes(), Files.readAllBytes(photo.toPath()));
        // The message restore shows a dialog that waits for OK, so it runs on another thread while
        // the test presses OK and then waits for it to end.
        CompletableFuture<Void> restore = CompletableFuture.runAsync(() -> {
            try {
                SmsBackupManager.getInstance(cloud).restore(null, null, null, false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Ui.pressInDialog("OK");
        restore.get();
        // After OK, the restore requests the change-default-app activity, and answering RESULT_OK
        // lets it go on to write the message back.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(List.of("Lunch at noon?"), bodies());
    }

    @Test
    public void theCloudTestUploadsItsThreeFilesToSampleVault() throws Exception {
        // Three entries are written, each holding its own name, so the uploaded files can be told
        // apart by content.
        for (String name : new String[]{"TestCloud5", "TestCloud4", "TestCloud1"}) {
            try (OutputStream out = s.a().b(name)) {
                out.write(name.getBytes());
            }
        }
        if (provider() == CloudProvider.GDRIVE) {
            // Drive is given the folder's id: the test needs a Drive that has the folder
            cloud.createFolder("SampleVault/Mobile");
        }
        // Vector is synchronized, so progress values can be added safely even if the callback runs
        // on another thread.
        Vector<Integer> done = new Vector<>();
        TestCloudManager.uploadTestFiles(null, null, evt -> done.add(((n) evt).c()), provider(), false);
        // The listing is compared as an ordered list, so the order of the uploaded names is
        // checked as well.
        assertEquals(List.of("TestCloud5", "TestCloud4", "TestCloud1"), files().list("SampleVault/Mobile"));
        assertArrayEquals("TestCloud4".getBytes(), files().file("SampleVault/Mobile/TestCloud4"));
        // The callback must run exactly once, with 4, for GDRIVE, and never for the other
        // provider.
        assertEquals(provider() == CloudProvider.GDRIVE ? List.of(4) : List.of(), done);
    }

    @Test
    public void foldersAreMadeAndFilesAndFoldersFoundWithTheirMetadata() throws Exception {
        // Before anything exists, both the folder check and the entry lookup must report absence,
        // with false and null.
        assertFalse(cloud.exists("AlreRo/Bob's photos"));
        assertNull(cloud.getEntry("AlreRo/Bob's photos/a.jpg"));
        // Creating a nested path also makes its missing parent, since the parent's listing then
        // shows 2024.
        assertTrue(cloud.createFolder("AlreRo/Bob's photos/2024"));
        assertTrue("a folder that is there is kept", cloud.createFolder("AlreRo/Bob's photos"));
        assertEquals(List.of("2024"), files().list("AlreRo/Bob's photos"));

        files().put("AlreRo/Bob's photos/a.jpg", new byte[10]);
        FileEntry file = cloud.getEntry("AlreRo/Bob's photos/a.jpg");
        assertEquals("a.jpg", file.getName());
        assertEquals(10, file.getSize());
        assertFalse(file.isFolder());
        // The modified date comes from the service at put time, so it must be within a minute of
        // now.
        assertTrue(Math.abs(file.getModifiedDate().getTime() - System.currentTimeMillis()) < 60000);
        assertTrue(cloud.getEntry("AlreRo/Bob's photos/2024").isFolder());
        // exists also accepts a folder and a name as two arguments.
        assertTrue(cloud.exists("AlreRo/Bob's photos", "a.jpg"));
        assertFalse(cloud.exists("AlreRo/Bob's photos/b.jpg"));
    }

    @Test
    public void anAccountFileIsDeletedFromTheCloud() throws Exception {
        String key = BackupManager.getInstance().getStorageKey(cloud);
        files().put(key + "/CloudAccountInfo", new byte[3]);
        // The account file is put under the same storage key the app uses, and CloudSyncFile must
        // remove it by that key and name.
        new CloudSyncFile<AccountInfo>(key, "CloudAccountInfo", AccountInfo.class).delete(cloud);
        assertNull(files().file(key + "/CloudAccountInfo"));
    }

    @Test
    public void aVideoRestoreStoppedWhileTheCloudDoesNotAnswerEnds() throws Exception {
        // Three parents up from the photo is the external storage root, so the video sits in
        // Movies beside DCIM.
        File video = new File(photo.getParentFile().getParentFile().getParentFile(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), "a short clip".getBytes());
        ContentValues v = new ContentValues();
        v.put("_data", video.getPath());
        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        VideoBackupManager manager = VideoBackupManager.getInstance(cloud, true, false);
        manager.backup(null, null, null, false);
        video.delete();
        // Progress texts are matched against the app's own localized strings, so the test holds in
        // any language.
        String restoring = LocaleStrings.getInstance().getStrings().get("Global.Restoring");
        String retry = LocaleStrings.getInstance().getStrings().get("Global.NetworkRetry60");

        // The cloud refuses every call once the video's restore starts, and the person stops the restore.
        withoutRetryWaits(manager, () -> manager.restore(null, evt -> {
            // Reacts to just two texts. When one starts with the restoring string, an AccessToken
            // with "revoked" and expiry -1 goes to storage under the provider's token key. When
            // the exact retry text appears, the manager is paused.
            String text = ((n) evt).f();
            if (text != null && text.startsWith(restoring)) {
                s.a().a(provider().getTokenKey(), new AccessToken("revoked", "", -1));
            } else if (retry.equals(text)) {
                manager.pause();
            }
        }, null, false));
        // The video deleted before the restore must still be absent, because the stopped restore
        // did not bring it back.
        manager.resume();
        assertFalse(video.exists());
    }
}
