/*
 * Calls each KeyValueStore method under Robolectric and checks the Android side effects. Device,
 * network, storage and file queries are checked first. Media, SMS and bookmark exports are checked
 * as text written to the app's files directory, with records separated by {!!!@@@} and fields by
 * {$$$###}. SMS, bookmark and contact imports are read back through the ContentResolver or the
 * contacts API. The remaining tests cover copying restored files to public folders, the
 * default-SMS-app switch, notifications, window flags, the settings page and permissions. Shadow
 * objects stand in for system services: the tests set their state before a call and read it
 * afterwards.
 */
package com.alrero.mobile.mnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.MainUIStub;
import com.alrero.mobile.backup.SmsBackupManager;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.core.common.AccountInfo;
import com.codename1.e.a_2;
import com.codename1.e.b_2;
import com.codename1.g.n;
import com.codename1.q.o;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony.Sms;
import android.view.WindowManager.LayoutParams;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** The Android bridge as the app reaches it: through the KeyValueStore native interface. */
public class NativeBridgeTest extends AppTest {

    /**
     * Gives each test its own empty directory, used as external storage when restored files are
     * copied out.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KeyValueStore bridge;

    @Before
    public void lookUpBridge() {
        // The bridge is fetched anew before every test for KeyValueStore.class, so no test depends
        // on another's instance.
        bridge = com.codename1.p.c_2.a(KeyValueStore.class);
    }

    /**
     * Exports write into the activity's files directory; this reads one back as text in the
     * platform charset.
     */
    private String filesDirText(String name) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
    }

    /** A row made through the ContentResolver, as the device's own apps make it */
    private void insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object v = columnsAndValues[i + 1];
            if (v instanceof byte[]) {
                values.put((String) columnsAndValues[i], (byte[]) v);
            } else {
                values.put((String) columnsAndValues[i], v.toString());
            }
        }
        activity.getContentResolver().insert(uri, values);
    }

    /**
     * A PackageInfo with only a package name is enough for the package manager to report Chrome as
     * installed.
     */
    private void installChrome() {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(activity.getPackageManager()).installPackage(chrome);
    }

    @Test
    public void theDeviceItsNetworkStorageSmsAppPackagesAndFiles() throws Exception {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Phone 1");
        // Build.DISPLAY followed by the maker and model in parentheses, e.g. "<display> (Maker
        // Phone 1)".
        assertEquals(Build.DISPLAY + " (Maker Phone 1)", bridge.getDeviceInfo());

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A connected mobile network reports false and a connected Wi-Fi network true, so the
        // answer follows the active network's type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(bridge.isOnWifi());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(bridge.isOnWifi());

        File external = Environment.getExternalStorageDirectory();
        // 1000 blocks in total, 300 free and 250 available: the result must be 250 × BLOCK_SIZE,
        // so the available count is used, not the free count.
        ShadowStatFs.registerStats(external, 1000, 300, 250);
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, bridge.getAvailableStorage());
        // Compared as a canonical path, so any symlinks in the external directory are resolved.
        assertEquals(new File(external, "WhatsApp").getCanonicalPath(), bridge.getWhatsAppDirectory());

        ShadowSms.setDefaultSmsPackage("com.android.messaging");
        assertEquals("com.alrero.mobile", bridge.getPackageName());
        assertEquals("com.android.messaging", bridge.getDefaultSmsPackage());
        assertFalse(bridge.isPackageInstalled("com.android.chrome"));
        installChrome();
        assertTrue(bridge.isPackageInstalled("com.android.chrome"));

        File file = new File(activity.getFilesDir(), "a.jpg");
        Files.write(file.toPath(), new byte[] { 1, 2, 3, 4, 5 });
        // 1500000000000 ms must come back unchanged from getFileLastModified.
        file.setLastModified(1500000000000L);
        assertTrue(bridge.fileExists(file.getPath()));
        assertEquals("a.jpg", bridge.getFileName(file.getPath()));
        assertEquals(5, bridge.getFileSize(file.getPath()));
        assertEquals(1500000000000L, bridge.getFileLastModified(file.getPath()));
        assertFalse(bridge.fileExists(file.getPath() + ".gone"));
    }

    @Test
    public void photoVideoAndAudioListsAreWrittenFromTheMediaStore() throws Exception {
        // Image albums are named after the file's parent folder: Camera twice, then wallpaper.
        // External rows come before the internal one.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", "/storage/emulated/0/DCIM/Camera/a.jpg");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", "/storage/emulated/0/DCIM/Camera/b.jpg");
        insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "_data", "/system/media/wallpaper/c.png");
        // videos only on internal storage
        insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, "_data", "/system/media/video/boot.mp4");
        // Audio takes its album from the album column. memo.m4a has none and is written as
        // UnknownAlbum.
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/storage/emulated/0/Music/song.mp3", "album", "Hits");
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/storage/emulated/0/Music/memo.m4a");

        bridge.exportImageAlbums("images.tmp");
        bridge.exportVideoAlbums("videos.tmp");
        bridge.exportAudioAlbums("audio.tmp");

        assertEquals("Camera{$$$###}/storage/emulated/0/DCIM/Camera/a.jpg{!!!@@@}Camera{$$$###}/storage/emulated/0/DCIM/Camera/b.jpg"
                + "{!!!@@@}wallpaper{$$$###}/system/media/wallpaper/c.png", filesDirText("images.tmp"));
        // The only video is internal, and its album is its parent folder "video".
        assertEquals("video{$$$###}/system/media/video/boot.mp4", filesDirText("videos.tmp"));
        assertEquals("Hits{$$$###}/storage/emulated/0/Music/song.mp3{!!!@@@}UnknownAlbum{$$$###}/storage/emulated/0/Music/memo.m4a",
                filesDirText("audio.tmp"));
    }

    @Test
    public void smsMessagesAreExportedAndOneIsInserted() throws Exception {
        Uri sms = Uri.parse("content://sms/");
        // Numbers go in as text through insert. The first row has no subject.
        insert(sms, "address", "+100", "body", "hello", "date", 2000, "date_sent", 1000, "read", 1, "type", 1);
        insert(sms, "address", "+200", "body", "bye", "date", 3000, "date_sent", 2500, "read", 0, "type", 2, "subject", "re");

        bridge.exportSmsMessages("sms.tmp");
        // A header row of column names comes first, then row 2 before row 1. The missing subject
        // is written as [[EMPTY]], and every number is written as its text.
        assertEquals("_id{$$$###}address{$$$###}body{$$$###}date{$$$###}date_sent{$$$###}read{$$$###}type{$$$###}subject"
                + "{!!!@@@}2{$$$###}+200{$$$###}bye{$$$###}3000{$$$###}2500{$$$###}0{$$$###}2{$$$###}re"
                + "{!!!@@@}1{$$$###}+100{$$$###}hello{$$$###}2000{$$$###}1000{$$$###}1{$$$###}1{$$$###}[[EMPTY]]",
                filesDirText("sms.tmp"));

        // Takes a single record in the export format. [[EMPTY]] must come back as an empty
        // subject, not null, and exactly one row with this body may exist.
        bridge.insertSms("7{$$$###}+300{$$$###}restored{$$$###}4000{$$$###}3500{$$$###}1{$$$###}1{$$$###}[[EMPTY]]");
        try (Cursor c = activity.getContentResolver().query(sms,
                new String[] { "address", "date", "date_sent", "read", "type", "subject" }, "body = ?",
                new String[] { "restored" }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("+300", c.getString(0));
            assertEquals(4000, c.getLong(1));
            assertEquals(3500, c.getLong(2));
            assertEquals(1, c.getInt(3));
            assertEquals(1, c.getInt(4));
            assertEquals("", c.getString(5));
            assertFalse(c.moveToNext());
        }
    }

    @Test
    public void becomingTheDefaultSmsAppRestoresOrStopsAndSwitchesBack() throws Exception {
        ShadowSms.setDefaultSmsPackage("com.android.messaging");
        AccountInfo account = new AccountInfo();
        account.setAccountType(CloudProvider.DROPBOX);
        TempStorage.saveObject("CloudAccountInfo", account);
        storeToken(CloudProvider.DROPBOX, "dropbox");
        // the SMS restore is running with its progress listener when the switch is asked for
        List<Integer> events = new ArrayList<>();
        CloudManager cloud = CloudManager.create(CloudProvider.DROPBOX);
        SmsBackupManager.getInstance(cloud);
        cloud.setListener(e -> events.add(((n) e).c()));

        // events is never cleared. It must still be empty after OK and hold only -2 after the
        // refusal, so accepting adds nothing.
        for (int answer : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
            bridge.requestDefaultSmsApp("com.alrero.mobile");
            IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Sms.Intents.ACTION_CHANGE_DEFAULT, asked.intent.getAction());
            assertEquals("com.alrero.mobile", asked.intent.getStringExtra(Sms.Intents.EXTRA_PACKAGE_NAME));
            // The change request goes out for result with request code 2000, naming this app.
            assertEquals(2000, asked.requestCode);

            shadowOf(activity).receiveResult(asked.intent, answer, null);

            // Whatever the answer, the bridge then asks to make com.android.messaging, the default
            // before the switch, the default again.
            Intent back = shadowOf(activity).getNextStartedActivity();
            assertEquals(Sms.Intents.ACTION_CHANGE_DEFAULT, back.getAction());
            assertEquals("com.android.messaging", back.getStringExtra(Sms.Intents.EXTRA_PACKAGE_NAME));
            // accepted: the restore ran, nothing stopped it; refused: the progress screen is told to stop
            assertEquals(answer == Activity.RESULT_OK ? List.of() : List.of(-2), events);
        }
    }

    @Test
    public void bookmarksAreExportedAndImportedNewExistingAndFromHistory() throws Exception {
        // Chrome must be installed, since the export writes com.android.chrome as each row's
        // browser.
        installChrome();
        Uri bookmarks = Uri.parse("content://browser/bookmarks");
        insert(bookmarks, "title", "News", "url", "http://news.example", "created", 1000, "date", 2000, "visits", 3,
                "bookmark", 1, "favicon", new byte[] { 1, 2, 3 });
        insert(bookmarks, "title", "Shop", "url", "http://shop.example", "date", 500, "visits", 7, "bookmark", 0);

        bridge.exportBrowserBookmarks("bookmarks.tmp");
        // Only the bookmark=1 row is exported, so the Shop history row is left out. The favicon
        // bytes {1, 2, 3} are written as Base64 "AQID".
        assertEquals("browser{$$$###}title{$$$###}url{$$$###}created{$$$###}date{$$$###}visits{$$$###}favicon"
                + "{!!!@@@}com.android.chrome{$$$###}News{$$$###}http://news.example{$$$###}1000{$$$###}2000{$$$###}3{$$$###}AQID",
                filesDirText("bookmarks.tmp"));

        // Docs matches no row and is added.
        bridge.importBookmarks("com.android.chrome{$$$###}Docs{$$$###}https://docs.example{$$$###}4000{$$$###}5000{$$$###}2{$$$###}AQID");
        bridge.importBookmarks("com.android.chrome{$$$###}News{$$$###}http://www.news.example{$$$###}6000{$$$###}7000{$$$###}9{$$$###}[[EMPTY]]");
        // The Shop history row is updated in place and turned into a bookmark (bookmark becomes
        // 1), keeping no favicon.
        bridge.importBookmarks("com.android.chrome{$$$###}Shop{$$$###}http://shop.example{$$$###}8000{$$$###}9000{$$$###}1{$$$###}[[EMPTY]]");

        List<String> rows = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(bookmarks,
                new String[] { "title", "url", "created", "date", "visits", "bookmark", "favicon" }, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " "
                        + c.getString(4) + " " + c.getString(5) + " " + (c.getBlob(6) == null ? 0 : c.getBlob(6).length));
            }
        }
        assertEquals(List.of("News http://news.example 6000 7000 9 1 3",
                "Shop http://shop.example 8000 9000 1 1 0",
                "Docs https://docs.example 4000 5000 2 1 3"), rows);
    }

    @Test
    public void aRestoredFileIsCopiedToItsPublicFolderAndScanned() throws Exception {
        File external = new File(tmp.getRoot(), "storage/emulated/0");
        // External storage points at tmp/storage/emulated/0, so every expected copy lands inside
        // the temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        byte[] bytes = { 9, 8, 7 };
        Files.write(new File(activity.getFilesDir(), "restored.tmp").toPath(), bytes);

        String[] paths = {
                bridge.exportFileToStorage("restored.tmp", "a.jpg", "/storage/emulated/0/Pictures/Camera"),
                bridge.exportFileToSdCard("restored.tmp", "b.mp3", "/storage/emulated/legacy/Music"),
                bridge.exportFileToMediaDir("restored.tmp", "c.mp4", "/storage/emulated/0/Movies") };
        // The part of each target folder after /storage/emulated/0 or /storage/emulated/legacy is
        // kept and placed under the external directory, e.g. /storage/emulated/legacy/Music with
        // b.mp3 becomes Music/b.mp3.
        String[] expected = { "Pictures/Camera/a.jpg", "Music/b.mp3", "Movies/c.mp4" };

        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (int i = 0; i < 3; i++) {
            File copy = new File(external, expected[i]);
            assertEquals(copy.getAbsolutePath(), paths[i]);
            assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
            // Each copy must also have been announced with a media-scanner broadcast whose data is
            // that file's Uri.
            assertTrue(broadcasts.stream().anyMatch(b -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction())
                    && Uri.fromFile(copy).equals(b.getData())));
        }

        // a folder off emulated storage, on a device with one storage volume: under that volume's app folder
        File[] volumes = activity.getExternalFilesDirs(null);
        // The case below relies on exactly one external files directory.
        assertEquals(1, volumes.length);
        String off = "/storage/ABCD-1234/DCIM";
        for (String path : new String[] { bridge.exportFileToStorage("restored.tmp", "d.jpg", off),
                bridge.exportFileToSdCard("restored.tmp", "d.jpg", off), bridge.exportFileToMediaDir("restored.tmp", "d.jpg", off) }) {
            // The full off-emulated path is appended to that directory, e.g. volumes[0] +
            // "/storage/ABCD-1234/DCIM/d.jpg". All three methods write the same file there, and it
            // must still hold the restored bytes.
            assertEquals(new File(volumes[0] + off, "d.jpg").getAbsolutePath(), path);
            assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        }
    }

    @Test
    public void aContactIsAddedWithEachFieldInItsPlace() throws Exception {
        // in ContactBackupManager's order: names, six phones, five e-mails, birthday, three addresses, urls, nickname, note
        String[] f = { "Ann Lee", "Ann", "Lee", "100", "101", "102", "103", "104", "105",
                "ann@primary", "ann@home", "ann@mobile", "ann@work", "ann@other",
                Long.toString(new GregorianCalendar(1990, 4, 17).getTimeInMillis()),
                "1 Home St", "Hometown", "HR", "H1", "Homeland", "2 Work St", "Worktown", "WR", "W2", "Workland",
                "3 Other St", "Othertown", "OR", "O3", "Otherland", "a.example|b.example", "Annie", "Met at work" };
        // The 33 values are passed in the order of f, so a field taken from the wrong position
        // ends up in the wrong place.
        bridge.addContact(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14],
                f[15], f[16], f[17], f[18], f[19], f[20], f[21], f[22], f[23], f[24], f[25], f[26], f[27], f[28], f[29],
                f[30], f[31], f[32]);

        b_2[] contacts = o.c().a(false, true, true, true, true, true);
        // Exactly one contact must come back, so the add created no duplicates.
        assertEquals(1, contacts.length);
        b_2 c = contacts[0];
        // The read-back list follows the order of f, so a single comparison checks every field.
        // The first phone and the first e-mail are read separately from the typed ones. The
        // birthday is compared as milliseconds, and GregorianCalendar months start at 0, so month
        // 4 is May.
        List<String> read = new ArrayList<>(List.of(c.c(), c.f(), c.g(), c.l(), c.i().get("home"), c.i().get("mobile"),
                c.i().get("work"), c.i().get("fax"), c.i().get("other"), c.k(), c.d().get("home"), c.d().get("mobile"),
                c.d().get("work"), c.d().get("other"), Long.toString(c.b())));
        // Each of the three address kinds contributes five values, in the same order as the three
        // address blocks in f.
        for (String kind : new String[] { "home", "work", "other" }) {
            a_2 a = c.a().get(kind);
            read.addAll(List.of(a.e(), a.b(), a.d(), a.c(), a.a()));
        }
        // The URLs are joined with "|", so "a.example|b.example" must come back as two URLs in
        // that order.
        read.addAll(List.of(String.join("|", c.m()), c.h(), c.e()));
        assertEquals(List.of(f), read);
    }

    @Test
    public void notificationScreenSettingsPageAndPermissions() throws Exception {
        bridge.showNotification("Backup", "Finished");
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        // Exactly one notification is posted, carrying the given title and text.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Backup", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Finished", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(shown.contentIntent).isActivity());
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        // Tapping it opens MainUIStub, the last of the intents saved in its pending intent.
        assertEquals(MainUIStub.class.getName(), opened[opened.length - 1].getComponent().getClassName());

        bridge.keepScreenOn();
        int wanted = LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the four flags ignores any others. All four must be set for the screen to
        // stay on and show over the lock screen.
        assertEquals(wanted, activity.getWindow().getAttributes().flags & wanted);

        bridge.openAppSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.alrero.mobile"), settings.getData());
        // NEW_TASK is required on the settings intent, and its data names this app's package.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertFalse(bridge.hasRequiredPermissions());
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.SEND_SMS", "android.permission.WRITE_CONTACTS");
        // Holding only these three still reports false. Adding READ_CONTACTS turns the result
        // true, so READ_CONTACTS is part of the required set.
        assertFalse(bridge.hasRequiredPermissions());
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        assertTrue(bridge.hasRequiredPermissions());
    }

    @Test
    public void theAppIsOfferedAsDefaultSmsApp() {
        PackageManager pm = activity.getPackageManager();
        String pkg = activity.getPackageName();
        // Android only offers an app as the default SMS app when it has an SMS_DELIVER receiver
        // guarded by BROADCAST_SMS, an MMS WAP_PUSH_DELIVER receiver guarded by
        // BROADCAST_WAP_PUSH, a SENDTO activity for smsto: and a RESPOND_VIA_MESSAGE service
        // guarded by SEND_RESPOND_VIA_MESSAGE. These queries check the manifest declares each one.
        List<ResolveInfo> sms = pm.queryBroadcastReceivers(new Intent(Sms.Intents.SMS_DELIVER_ACTION).setPackage(pkg), 0);
        List<ResolveInfo> mms = pm.queryBroadcastReceivers(new Intent(Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").setPackage(pkg), 0);
        List<ResolveInfo> send = pm.queryIntentActivities(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:100")).setPackage(pkg), 0);
        List<ResolveInfo> respond = pm.queryIntentServices(new Intent("android.intent.action.RESPOND_VIA_MESSAGE",
                Uri.parse("smsto:100")).setPackage(pkg), 0);
        assertEquals(1, sms.size());
        assertEquals(DummySmsUtil.DummySmsReceiver.class.getName(), sms.get(0).activityInfo.name);
        assertEquals("android.permission.BROADCAST_SMS", sms.get(0).activityInfo.permission);
        assertEquals(1, mms.size());
        assertEquals(DummySmsUtil.DummyMmsReceiver.class.getName(), mms.get(0).activityInfo.name);
        assertEquals("android.permission.BROADCAST_WAP_PUSH", mms.get(0).activityInfo.permission);
        assertEquals(DummySmsUtil.DummySmsSenderActivity.class.getName(), send.get(0).activityInfo.name);
        assertEquals(DummySmsUtil.DummySmsService.class.getName(), respond.get(0).serviceInfo.name);
        assertEquals("android.permission.SEND_RESPOND_VIA_MESSAGE", respond.get(0).serviceInfo.permission);
    }
}
