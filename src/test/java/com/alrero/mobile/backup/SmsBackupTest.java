/*
 * Checks that SmsBackupManager writes all messages from the SMS provider into one Dropbox file and
 * restores them. It also covers logging with the backup service, reporting, counting, pausing and
 * behaviour when Wi-Fi drops. Before each test the app signs in, another package becomes the
 * default SMS app, and two incoming messages dated 1000 and 2000 are inserted. Progress events
 * from backups and restores are collected in events through events::add. restore() runs the
 * manager on another thread, accepts its notice, then answers the request to become the default
 * SMS app and expects a second request handing the role back to the earlier package.
 */
package com.alrero.mobile.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.api.SocialAccountInfo;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.PbeInputStream;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.core.common.AccountInfo;
import com.codename1.g.n;
import com.codename1.g.s;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Telephony;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmsBackupTest extends AppTest {

    private static final Uri SMS = Uri.parse("content://sms/");
    private CloudManager dropbox;
    /**
     * A Vector because it is synchronized, and restores add events from a pool thread.
     */
    private final Vector<com.codename1.q.b.a_2> events = new Vector<>();

    @Before
    public void signIn() throws Exception {
        Ui.signIn("BtnDropBox");
        dropbox = CloudManager.create(CloudProvider.DROPBOX);
        // The app is not the default SMS app, which is why restore() expects a request to change
        // the default and then one that hands it back.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        sms("+15550001", "Lunch at noon?", 1000);
        sms("+15550002", "See you", 2000);
    }

    private void sms(String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("date_sent", date);
        // Each message is marked read with type 1, which Telephony defines as an inbox message.
        v.put("read", 1);
        v.put("type", 1);
        activity.getContentResolver().insert(SMS, v);
    }

    private List<String> bodies() {
        List<String> out = new ArrayList<>();
        // Sorted by date, so bodies come back oldest first.
        try (Cursor c = activity.getContentResolver().query(SMS, new String[]{"body"}, null, null, "date")) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    private String key() {
        return AppConstants.getHardwareId();
    }

    private byte[] backedUpFile() throws Exception {
        List<String> files = server.dropbox().list(key() + "/SMS");
        // Every backup is expected to produce exactly one file under SMS.
        assertEquals(1, files.size());
        return server.dropbox().file(key() + "/SMS/" + files.get(0));
    }

    private void backUp() throws Exception {
        // Each backup goes through getInstance, which is also how the pause and count tests reach
        // the same manager.
        SmsBackupManager.getInstance(dropbox).backup(null, events::add, null, false);
    }

    /** Restores as the person does: accepts the notice and the switch to this app as default SMS app. */
    private void restore() throws Exception {
        CompletableFuture<Void> restore = CompletableFuture.runAsync(() -> {
            try {
                SmsBackupManager.getInstance(dropbox).restore(null, events::add, null, false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The notice has to be accepted before get(), or the restore never finishes.
        Ui.pressInDialog("OK");
        restore.get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.getAction());
        assertEquals("com.alrero.mobile", request.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // Answering RESULT_OK to the change request lets the restore continue, and the next
        // started activity must then name the earlier default package.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("com.android.messaging", shadowOf(activity).getNextStartedActivity().getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void messagesAreBackedUpAsOneFileRecordedInTheIndexTheReportAndTheService() throws Exception {
        backUp();
        String content = new String(backedUpFile(), "UTF-8");
        assertTrue(content.contains("Lunch at noon?") && content.contains("See you"));
        // Splitting on the literal separator "{!!!@@@}" gives three pieces for the two messages.
        assertEquals(3, content.split("\\{!!!@@@\\}").length);

        BackupIndex.FileIndex index = (BackupIndex.FileIndex) TempStorage.loadObject("SMSFileIndex");
        // In the saved index the folder name is the same as the name of its only file.
        assertEquals(index.getFolder(), index.getFiles().get(0).getFileName());
        // The failure message prints the listing of the device folder when the index file is
        // missing.
        assertTrue(String.valueOf(server.dropbox().list(key())), server.dropbox().file(key() + "/SMSFileIndex") != null);
        List<String> report = new ArrayList<>();
        for (BackupRestoreReport.ReportEntry e : BackupManager.getInstance().getReportCache(dropbox).load().getReports()) {
            report.add(e.getDescription());
        }
        // The report holds exactly a start entry and a completion entry, in that order.
        assertEquals(List.of("AbstractBasicBackupManager_BackupStarted", "Constant_MESSAGE_YOUR_BACKUP_COMPLETED"), report);
        String user = ((SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo")).getLoginName();
        // The service has one activity for the signed-in login, "backup " followed by the hardware
        // id.
        assertEquals(List.of("backup " + key()), server.backupService().activities(user));
        // At least the length of the uploaded content is added to the account's used bytes.
        assertTrue("the upload counts towards the cloud account", ((AccountInfo) TempStorage.loadObject("CloudAccountInfo")).getUsedBytes() >= content.length());
    }

    @Test
    public void anEncryptedBackupIsRestoredOnADeviceThatHasNoMessages() throws Exception {
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        config.setEncrypt(true);
        TempStorage.saveObject("BackupConfig", config);
        backUp();
        byte[] stored = backedUpFile();
        // ISO-8859-1 maps every byte to one char, so the raw encrypted bytes can be searched
        // without decoding errors.
        assertFalse(new String(stored, "ISO-8859-1").contains("Lunch"));
        String plain = new String(new PbeInputStream(new ByteArrayInputStream(stored), config.getKey()).readAllBytes(), "UTF-8");
        assertTrue(plain.contains("Lunch at noon?"));

        // Clears all messages, so bodies() afterwards holds only what the restore writes.
        activity.getContentResolver().delete(SMS, null, null);
        s.a().a("SMSFileIndex");
        restore();
        // Both messages come back in date order.
        assertEquals(List.of("Lunch at noon?", "See you"), bodies());
    }

    @Test
    public void aBackupTheServiceRefusesStopsAndWritesNothing() throws Exception {
        SocialAccountInfo info = (SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo");
        // A token the service will refuse, saved so the next backup reads it.
        info.setLoginToken("expired");
        TempStorage.saveObject("SocialAccountInfo", info);
        try {
            backUp();
            // AssertionError is not a CloudException, so it passes the catch and fails the test if
            // the backup does not throw.
            throw new AssertionError("the backup goes on");
        } catch (CloudException e) {
            assertTrue(e.getMessage().contains("Cannot log backup activity"));
        }
        try {
            SmsBackupManager.getInstance(dropbox).restore(null, events::add, null, false);
            throw new AssertionError("the restore goes on");
        } catch (CloudException e) {
            assertTrue(e.getMessage().contains("Cannot log restore activity"));
        }
        // null, not an empty list, means the refused backup created nothing under SMS.
        assertNull(server.dropbox().list(key() + "/SMS"));
    }

    @Test
    public void countsAndSizesOfWhatIsThereAndWhatARestoreWouldBring() throws Exception {
        SmsBackupManager manager = SmsBackupManager.getInstance(dropbox);
        // With dates 1000 and 2000, a threshold of 500 counts both messages and 1500 counts only
        // the later one.
        assertEquals(2, manager.countMessagesExceeding(500));
        assertEquals(1, manager.countMessagesExceeding(1500));
        long size = manager.getBackupFileSize();
        // The estimated file is larger than the 21 characters of the two bodies joined.
        assertTrue(size > "Lunch at noon?See you".length());
        // Nothing is indexed before the first backup.
        assertEquals(0, manager.getFileCount());
        backUp();
        s.a().a("SMSFileIndex");
        assertEquals("the index comes from the cloud", 1, manager.getFileCount());
        // The total from the index matches the size estimated before the backup.
        assertEquals(size, manager.getTotalSize());
    }

    @Test
    public void aPausedBackupStopsAtItsNextCheckAndLeavesNoTemporaryFilesOnceCleared() throws Exception {
        SmsBackupManager manager = SmsBackupManager.getInstance(dropbox);
        // Pausing before the backup makes it stop early, yet the assert below still finds one
        // empty file under SMS.
        manager.pause();
        backUp();
        assertNull("nothing is indexed", manager.getFileIndexCache().load());
        assertEquals(0, backedUpFile().length);
        // After clearTempData no stored entry may end in ".tmp".
        manager.clearTempData();
        for (String name : s.a().listEntries()) {
            assertFalse(name, name.endsWith(".tmp"));
        }
        manager.resume();
        // Once resumed, the same singleton writes a full backup with one indexed file.
        backUp();
        assertEquals(1, manager.getFileIndexCache().load().getFiles().size());
    }

    @Test
    public void aBackupRetriedAfterTheWifiDroppedCountsOnlyTheStoredFileTowardsTheQuota() throws Exception {
        // A third message gives the backup more to write after the Wi-Fi drops.
        sms("+15550003", "Call me", 3000);
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        // Wi-Fi only, so switching the active network to mobile interrupts the upload.
        config.setWifiOnly(true);
        TempStorage.saveObject("BackupConfig", config);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        network(connectivity, ConnectivityManager.TYPE_WIFI);
        // Used bytes read before the backup, so the growth can be compared with the stored file
        // size.
        long before = ((AccountInfo) TempStorage.loadObject("CloudAccountInfo")).getUsedBytes();
        String backing = LocaleStrings.getInstance().getStrings().get("Global.Backing");
        String retry = LocaleStrings.getInstance().getStrings().get("Global.NetworkRetry60");
        // getAndSet lets only the first progress event that starts with the backing text drop the
        // Wi-Fi.
        AtomicBoolean dropped = new AtomicBoolean();
        SmsBackupManager manager = SmsBackupManager.getInstance(dropbox);
        // The Wi-Fi drops once the first attempt has written a message, and is back for the retry.
        withoutRetryWaits(manager, () -> manager.backup(null, evt -> {
            String text = ((n) evt).f();
            if (text != null && text.startsWith(backing) && !dropped.getAndSet(true)) {
                network(connectivity, ConnectivityManager.TYPE_MOBILE);
            } else if (retry.equals(text)) {
                network(connectivity, ConnectivityManager.TYPE_WIFI);
            }
        }, null, true));
        assertTrue(dropped.get());
        long used = ((AccountInfo) TempStorage.loadObject("CloudAccountInfo")).getUsedBytes();
        // The quota grows by exactly the stored file's length, so bytes from the interrupted
        // attempt are not counted as well.
        assertEquals(backedUpFile().length, used - before);
    }

    private static void network(ConnectivityManager connectivity, int type) {
        // Sets a connected active network of the given type.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
