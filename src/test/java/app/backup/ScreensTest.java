/*
 * Drives the app's forms end to end by pressing named components, against the test server and
 * Robolectric activity supplied by AppTest. Setup signs in with Dropbox, raises the Dropbox quota,
 * and seeds two SMS and one camera photo. Tests then pick categories through choose(), run backups
 * or restores, and check the stored BackupConfig and TempStorage entries, the server's files and
 * the components shown. Each test reads the current form through o.c().x() before a run, so
 * awaitMainForm can tell when a new main form replaces it.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.MainUIStub;
import com.alrero.mobile.Ui;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.TempStorage;
import com.codename1.g.s;
import com.codename1.q.aj;
import com.codename1.q.l;
import com.codename1.q.o;
import com.codename1.q.w;
import com.codename1.ui.Slider;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

public class ScreensTest extends AppTest {

    private static final Uri SMS = Uri.parse("content://sms/");
    private static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");

    @Before
    public void signIn() throws Exception {
        // 100 << 20 is 104,857,600 bytes (100 MiB), well above the 3 MiB photo uploaded in the
        // first test.
        server.dropbox().setQuota(100 << 20);
        Ui.signIn("BtnDropBox");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        for (String body : new String[]{"Lunch at noon?", "See you"}) {
            ContentValues v = new ContentValues();
            v.put("address", "+15550001");
            v.put("body", body);
            // The date is the body's length, 14 for "Lunch at noon?" and 7 for "See you", which
            // gives the messages a fixed order when sorted by date as smsBodies() does.
            v.put("date", body.length());
            v.put("type", 1);
            activity.getContentResolver().insert(SMS, v);
        }
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        // A 40,000-byte zero-filled file; tests that need a longer or shorter upload overwrite it
        // in place.
        Files.write(photo.toPath(), new byte[40000]);
        ContentValues v = new ContentValues();
        // The file is also registered in the media store with its path and the Camera bucket, so
        // image queries find it.
        v.put(MediaStore.Images.ImageColumns.DATA, photo.getPath());
        v.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Camera");
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Chooses the categories on the backup-source form, as the person does. */
    private void choose(String... categories) {
        // Opens settings and then the backup-source form, presses one checkbox per category, then
        // backs out of both forms.
        Ui.press("ButtonSettings");
        Ui.press("BtnBackupSource");
        for (String category : categories) {
            Ui.press("ChkBox" + category);
        }
        Ui.press("BtnBackupSourceBack");
        Ui.press("BtnSettingsBack");
    }

    private static BackupConfig config() {
        return (BackupConfig) TempStorage.loadObject("BackupConfig");
    }

    /** Waits until the run ends and the main form shows its buttons again. */
    private static void awaitMainForm(Object runningForm) {
        // Checking identity as well as the name matters: the form captured before a backup is
        // itself FormMain, so a name check alone would pass before the run ended.
        Ui.await("the main form again", () -> o.c().x() != runningForm && "FormMain".equals(o.c().x().bi()));
    }

    private List<String> smsBodies() {
        List<String> out = new java.util.ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(SMS, new String[]{"body"}, null, null, "date")) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void aBackupFromTheMainFormShowsItsProgressToTheEnd() throws Exception {
        choose("Photos", "SMS");
        assertTrue(config().isIncludePhotos() && config().isIncludeSms() && !config().isIncludeVideos());
        // 3 << 20 is 3,145,728 bytes, which the quota label shows as "3 MB" and the slider as 3.
        Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg").toPath(), new byte[3 << 20]);
        Object form = o.c().x();
        w percent = (w) Ui.find("LabelProgressPercent");
        w icon = (w) Ui.find("LabelProgressIcon");
        aj detail = (aj) Ui.find("TextAreaProgressDetail");
        Ui.press("ButtonBackup");
        // This is checked right after the press, while the run is still going: the create-backup
        // container is gone from the form.
        assertNull("the buttons make room for the progress", Ui.find("ContainerCreateNewBackup"));
        awaitMainForm(form);
        Ui.await("100%", () -> "100%".equals(percent.bA()));
        assertEquals("/progress/100.png", icon.getIcon().getName());
        assertFalse(detail.getText().isEmpty());
        String key = AppConstants.getHardwareId();
        // Both seeded messages go into a single file under the hardware id's SMS folder, and the
        // one photo into a single file under Photo.
        assertEquals(1, server.dropbox().list(key + "/SMS").size());
        assertEquals(1, server.dropbox().list(key + "/Photo").size());
        assertEquals(new Vector<>(List.of(0)), TempStorage.loadObject("DoAction"));
        assertEquals("3 MB", ((w) Ui.find("LabelBackupQuotaUsed")).bA());
        assertEquals(3, ((Slider) Ui.find("SliderBackupQuota")).getProgress());
    }

    @Test
    public void theStopCommandStopsABackupAndANetworkFailureEndsOne() throws Exception {
        choose("Photos");
        // 20 << 20 is 20 MiB, a photo large enough that the back press below arrives while the
        // upload still runs.
        Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg").toPath(), new byte[20 << 20]);
        Object form = o.c().x();
        Ui.press("ButtonBackup");
        // During a run the back key is the stop command, and the dialog confirms the stop.
        activity.onBackPressed();
        assertEquals("Backup stopped", Ui.pressInDialog("OK").getTitle());
        awaitMainForm(form);
        Ui.await("the stop kept", () -> new Vector<>(List.of(0)).equals(s.a().f("DoAction")));
        // No partial upload file ending in .tmp may be left in storage after a stop.
        for (String name : s.a().listEntries()) {
            assertFalse(name, name.endsWith(".tmp"));
        }

        // With the server gone the next backup fails, and the person gets the same "Backup
        // stopped" dialog as for a stop.
        server.stop();
        form = o.c().x();
        Ui.press("ButtonBackup");
        assertEquals("Backup stopped", Ui.pressInDialog("OK").getTitle());
        awaitMainForm(form);
        // The Backup button being back means the main form is usable again.
        assertNotNull(Ui.find("ButtonBackup"));
    }

    /** The browser whose bookmarks the app backs up. */
    private void installChrome() {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(activity.getPackageManager()).installPackage(chrome);
    }

    @Test
    public void aRestoreFromTheRestoreFormBringsTheDataBackAndCanBeStopped() throws Exception {
        // The browser is installed first so the app finds the browser whose bookmarks it backs up.
        installChrome();
        activity.getContentResolver().insert(BOOKMARKS, bookmark());
        choose("Bookmarks", "Photos");
        Object form = o.c().x();
        Ui.press("ButtonBackup");
        awaitMainForm(form);
        // Deleting the bookmark after the backup means the single row counted below can only come
        // from the restore.
        activity.getContentResolver().delete(BOOKMARKS, null, null);

        Ui.press("ButtonRestore");
        Ui.press("BtnNext");
        Ui.press("ChkBoxBookmarks");
        w percent = (w) Ui.find("LabelRestorePercent");
        form = o.c().x();
        Ui.press("BtnRestore");
        awaitMainForm(form);
        Ui.await("100%", () -> "100%".equals(percent.bA()));
        try (Cursor c = activity.getContentResolver().query(BOOKMARKS, new String[]{"title"}, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        Ui.press("ButtonRestore");
        Ui.press("BtnNext");
        Ui.press("ChkBoxPhotos");
        // The photo is still on the device, now 10 bytes, so restoring Photos meets a file that is
        // already there and asks whether to overwrite it.
        Files.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg").toPath(), new byte[10]);
        // Looked up before the run so the stop button can be pressed while the overwrite question
        // is on screen.
        com.codename1.q.k stop = Ui.find("BtnRestoreStop");
        Ui.press("BtnRestore");
        Ui.await("the question about the photo that is here", () -> o.c().x() instanceof com.alrero.mobile.dialog.OverwriteDialog);
        Object question = o.c().x();
        // Stopping while the question is open shows the stop dialog first; after that the question
        // returns and must still be answered.
        stop.press();
        assertEquals("Restore stopped", Ui.pressInDialog("OK").getTitle());
        Ui.await("the question again", () -> o.c().x() == question);
        Ui.pressInDialog("No");
        // Stopping clears the stored restore categories to a vector holding one empty string.
        Ui.await("the categories cleared", () -> new Vector<>(List.of("")).equals(s.a().f("RestoreCat")));
        // The stopped photo manager waits for the next run that takes photos; no later test is that run
        com.alrero.mobile.backup.PhotoBackupManager.getInstance(com.alrero.mobile.core.CloudManager.create(
                com.alrero.mobile.core.CloudManager.CloudProvider.DROPBOX), false, false).resume();
    }

    @Test
    public void theSettingsAndTheScheduleAreKeptAndTheAlarmFollowsThem() {
        Ui.press("ButtonSettings");
        // Each press turns a setting on; the fourth press below turns encryption back off, showing
        // that a second press toggles it.
        Ui.press("ChkBoxWifiOnOff");
        Ui.press("ChkBoxEncryptionOnOff");
        Ui.press("ChkBoxNotificationOnOff");
        assertTrue(config().isWifiOnly() && config().isEncrypt() && config().isNotifyOnFinish());
        Ui.press("ChkBoxEncryptionOnOff");
        assertFalse(config().isEncrypt());

        Ui.press("BtnBackupSchedule");
        Ui.press("BtnSchBackupDay");
        Ui.press("BtnMonday");
        Ui.press("BtnFriday");
        Ui.press("BtnSchDayBack");
        ((aj) Ui.find("TextFieldSchTime")).b("07:30");
        Ui.press("BtnSchBackupTime");
        Ui.press("ChkBoxSchRunOnOff");
        // Monday and Friday are stored as 2 and 6, the values java.util.Calendar uses for those
        // days.
        assertEquals(List.of(2, 6), config().getScheduleDays());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Calendar at = Calendar.getInstance();
        // The alarm time is read back in the default time zone, where it must be 07:30.
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        Ui.press("ChkBoxSchRunOnOff");
        // Turning the schedule off cancels the alarm.
        assertNull(alarms.peekNextScheduledAlarm());
        Ui.press("BtnSchBack");
        Ui.press("BtnBackupSchedule");
        // Reopening the schedule form shows the time that was kept.
        assertEquals("07:30", ((aj) Ui.find("TextFieldSchTime")).getText());
    }

    @Test
    public void theHistoryShowsTheRunsNewestFirstAndTurnsRound() throws Exception {
        choose("SMS");
        Object form = o.c().x();
        Ui.press("ButtonBackup");
        awaitMainForm(form);
        Ui.press("BtnHistory");
        l rows = (l) Ui.find("ContainerHistoryCenter");
        // One run writes two rows, its start and its completion; newest first puts the completion
        // on top.
        assertEquals(2, rows.M());
        assertTrue(((w) rows.e(0)).bA().endsWith("Messages: Your backup is complete"));
        Ui.press("ButtonSorting");
        rows = (l) Ui.find("ContainerHistoryCenter");
        // After the sort press the start row leads, and the title says so.
        assertTrue(((w) rows.e(0)).bA().endsWith("Messages: Backup started"));
        assertEquals("Oldest first", ((w) Ui.find("LabelSortingTitle")).bA());
    }

    /**
     * Device A backs up its bookmarks encrypted under the profile key "A's key"; then B, a fresh
     * install with the same accounts, sets its profile key and ticks every device on the device list.
     */
    private void restoreFromAnotherDevice(String keyOnB) throws Exception {
        activity.getContentResolver().insert(BOOKMARKS, bookmark());
        profileKey("A's key");
        Ui.press("ButtonSettings");
        Ui.press("ChkBoxEncryptionOnOff");
        Ui.press("BtnSettingsBack");
        choose("Bookmarks");
        Object form = o.c().x();
        Ui.press("ButtonBackup");
        awaitMainForm(form);

        activity.getContentResolver().delete(BOOKMARKS, null, null);
        // Emptying the files directory drops everything A stored, so the relaunch starts like a
        // fresh install.
        for (File f : activity.getFilesDir().listFiles()) {
            f.delete();
        }
        // Makes the relaunched app read a device id different from A's.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "B");
        activity = Ui.launch();
        Ui.signIn("BtnDropBox");
        // B's profile key is the one the test passes in, whether or not it matches A's.
        profileKey(keyOnB);
        Ui.press("ButtonRestore");
        Ui.press("BtnSelect");
    }

    private static ContentValues bookmark() {
        ContentValues v = new ContentValues();
        v.put("title", "Docs");
        v.put("url", "https://docs.example.org");
        v.put("bookmark", 1);
        return v;
    }

    private static void profileKey(String key) {
        Ui.press("ButtonSettings");
        Ui.press("BtnEncryptProfile");
        ((aj) Ui.find("TextFieldEncryptProfile")).b(key);
        Ui.press("BtnEncryptProfileOk");
        Ui.press("BtnSettingsBack");
    }

    @Test
    public void anotherDevicesEncryptedBookmarksAreRestoredWithItsProfile() throws Exception {
        installChrome();
        restoreFromAnotherDevice("A's key");
        Ui.press("BtnNext");
        Ui.press("ChkBoxBookmarks");
        Object form = o.c().x();
        Ui.press("BtnRestore");
        awaitMainForm(form);
        try (Cursor c = activity.getContentResolver().query(BOOKMARKS, new String[]{"title", "url"}, null, null, null)) {
            assertTrue(c.moveToNext());
            assertEquals(bookmark().get("title"), c.getString(0));
            assertEquals(bookmark().get("url"), c.getString(1));
            // Exactly one bookmark comes back, decrypted, with A's title and address.
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void aWrongProfileKeyShowsAnErrorAndRestoresNothing() throws Exception {
        installChrome();
        restoreFromAnotherDevice("not A's key");
        // Next is pressed off the test thread because the press does not return until the error
        // dialog below is dismissed; next.get() then waits for it and surfaces any exception it
        // threw.
        CompletableFuture<Void> next = CompletableFuture.runAsync(() -> Ui.press("BtnNext"));
        assertEquals("Error", Ui.pressInDialog("OK").getTitle());
        next.get();
        // A failed decryption keeps B on the device list, leaves B's own encryption setting off
        // and restores no bookmark.
        assertEquals("FormRestoreHardwareList", o.c().x().bi());
        assertFalse(config().isEncrypt());
        try (Cursor c = activity.getContentResolver().query(BOOKMARKS, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void autoSignInTakesTheNextStartToTheMainFormAndSigningOutForgetsTheAccount() {
        Ui.press("ButtonSettings");
        Ui.press("BtnAccount");
        assertEquals("Facebook", ((w) Ui.find("LabelAccountNameValue")).bA());
        // With auto sign-in on, the next launch skips the sign-in form and goes straight to
        // FormMain.
        Ui.press("ChkBoxAutoSignInOnOff");
        Ui.launch();
        Ui.awaitForm("FormMain");
        Ui.press("ButtonSettings");
        Ui.press("BtnAccount");
        // Signing out returns to the social sign-in form and removes both stored account records.
        Ui.press("BtnSignOut");
        Ui.awaitForm("FormSocial");
        assertNull(TempStorage.loadObject("SocialAccountInfo"));
        assertNull(TempStorage.loadObject("SocialFacebook"));
    }

    @Test
    public void sharingOpensTheNetworksPageWithTheEditedTextAndHandsTheTextToTheMailApp() {
        Ui.press("ButtonShare");
        Ui.press("BtnTwitter");
        aj content = (aj) Ui.find("TextAreaShareContent");
        String text = content.getText();
        assertFalse("the app's share text", text.isEmpty());
        content.b(text + " #backup");
        // Confirming opens a view intent whose text parameter carries the edited text.
        Ui.press("BtnTwitterOk");
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals(text + " #backup", tweet.getData().getQueryParameter("text"));
        Ui.press("BtnTwitterBack");
        Ui.press("BtnEmail");
        String mail = shadowOf(activity).getNextStartedActivity().getDataString();
        // The mail body is the share text without the " #backup" edit, which stayed on the other
        // network's page.
        assertEquals("mailto:?body=" + text, Uri.decode(mail));
    }

    @Test
    public void theAlarmsLaunchBacksUpAndTellsThePerson() throws Exception {
        choose("SMS");
        Ui.press("ButtonSettings");
        Ui.press("ChkBoxNotificationOnOff");
        // The LaunchByScheduler extra starts the activity the way the alarm would, backing up
        // without any press.
        Intent launch = new Intent(activity, MainUIStub.class).putExtra("LaunchByScheduler", true);
        Robolectric.buildActivity(MainUIStub.class, launch).setup();
        // Exactly one notification appears because notify-on-finish was turned on above, and one
        // SMS file reaches the server.
        Ui.await("the notification", () -> shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
        assertEquals(1, server.dropbox().list(AppConstants.getHardwareId() + "/SMS").size());
    }
}
