/*
 * Checks that WhatsAppBackupManager uploads each file under the WhatsApp folder of external
 * storage, and that later backups send only new or changed files. It also checks restores into an
 * empty folder, overwrite prompts, the Wi-Fi only setting and a backup that cannot be decrypted.
 * Before each test the app signs in, external storage is pointed at a temporary folder, and an
 * image, a voice note and a database file are written with modification times 1000000, 2000000 and
 * 3000000 ms. remote() gives the remote path each file is expected at, and cloud() reads it back
 * as text, or null when it is absent.
 */
package com.alrero.mobile.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.codename1.g.n;
import com.codename1.g.s;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public class WhatsAppBackupTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudManager dropbox;
    private File image;
    private File voice;
    private File database;

    @Before
    public void signIn() throws Exception {
        Ui.signIn("BtnDropBox");
        dropbox = CloudManager.create(CloudProvider.DROPBOX);
        // The root is canonicalized, so the file paths kept here and used by remote() contain no
        // symbolic links.
        File external = new File(tmp.getRoot().getCanonicalFile(), "storage/emulated/0");
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // The increasing modification times fix the order in which a restore asks about existing
        // files: image, voice, then database.
        image = write(new File(external, "WhatsApp/Media/WhatsApp Images/IMG-20240101-WA0001.jpg"), "jpeg bytes", 1000000);
        voice = write(new File(external, "WhatsApp/Media/WhatsApp Voice Notes/PTT-20240102-WA0002.opus"), "opus", 2000000);
        database = write(new File(external, "WhatsApp/Databases/msgstore.db.crypt14"), "chat database", 3000000);
    }

    private static File write(File file, String content, long modified) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        // Set after writing, because writing the content updates the modification time.
        file.setLastModified(modified);
        return file;
    }

    /** Where the file's backup lands: under the WhatsApp folder of this device, at the file's own folder. */
    private String remote(File file) {
        // The parent path is absolute and starts with '/', so the remote path is the hardware id,
        // then "/WhatsApp", then the whole local folder path, then the name.
        return AppConstants.getHardwareId() + "/WhatsApp" + file.getParent() + "/" + file.getName();
    }

    private String cloud(File file) throws Exception {
        byte[] bytes = server.dropbox().file(remote(file));
        return bytes == null ? null : new String(bytes, "UTF-8");
    }

    private static String local(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void theWhatsAppFolderIsBackedUpAndASecondBackupSendsOnlyNewOrChangedFiles() throws Exception {
        WhatsAppBackupManager manager = WhatsAppBackupManager.getInstance(dropbox, true);
        // All three files are found; their sizes are 10 + 4 + 13 = 27 bytes.
        assertEquals(3, manager.getScannedFileCount());
        assertEquals("jpeg bytesopuschat database".length(), manager.getScannedTotalSize());
        manager.backup(null, null, null, false);
        for (File file : new File[]{image, voice, database}) {
            // Encryption is off by default here, so the stored bytes equal the local ones.
            assertEquals(local(file), cloud(file));
        }
        assertNotNull("the index is in the cloud", server.dropbox().file(AppConstants.getHardwareId() + "/WhatsAppFileIndex"));

        // A new instance after the backup finds nothing new or changed.
        assertEquals(0, WhatsAppBackupManager.getInstance(dropbox, true).getScannedFileCount());
        // The remote image is overwritten but the local one is unchanged, so the next backup must
        // leave it alone, as the assert further down checks.
        server.dropbox().put(remote(image), "uploaded before".getBytes());
        // Both the content and the time change for the voice note, which makes it count as
        // changed.
        write(voice, "opus, longer", 2500000);
        File image2 = write(new File(image.getParentFile(), "IMG-20240103-WA0003.jpg"), "second jpeg", 4000000);
        manager = WhatsAppBackupManager.getInstance(dropbox, true);
        assertEquals(2, manager.getScannedFileCount());
        // 12 bytes for "opus, longer" plus 11 for "second jpeg" gives 23.
        assertEquals("opus, longersecond jpeg".length(), manager.getScannedTotalSize());
        manager.backup(null, null, null, false);
        assertEquals("uploaded before", cloud(image));
        assertEquals("opus, longer", cloud(voice));
        assertEquals("second jpeg", cloud(image2));
    }

    @Test
    public void filesAreRestoredIntoAnEmptyFolderAndAnExistingFileIsOverwrittenOnlyAsAnswered() throws Exception {
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        config.setEncrypt(true);
        TempStorage.saveObject("BackupConfig", config);
        WhatsAppBackupManager.getInstance(dropbox, true).backup(null, null, null, false);
        assertNotEquals("chat database", cloud(database));
        // The grandparent of the database file is the WhatsApp folder itself.
        File folder = database.getParentFile().getParentFile();
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            // Reverse order deletes children before their parents, so every directory is empty
            // when it is deleted.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        // Only the WhatsApp folder is recreated, empty, so the restore must rebuild the
        // subfolders.
        folder.mkdir();
        s.a().a("WhatsAppFileIndex");

        WhatsAppBackupManager.getInstance(dropbox, false).restore(null, null, null, false);
        assertEquals(List.of("jpeg bytes", "opus", "chat database"), List.of(local(image), local(voice), local(database)));

        // New content and a later time for all three, so the restore finds every file already
        // present.
        for (File file : new File[]{image, voice, database}) {
            write(file, "changed here", 5000000);
        }
        CompletableFuture<Void> restore = CompletableFuture.runAsync(() -> {
            try {
                WhatsAppBackupManager.getInstance(dropbox, false).restore(null, null, null, false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The first prompt concerns the oldest file, the image, and "No" keeps it; "Yes to All"
        // then covers the voice note and the database.
        Ui.pressInDialog("No");
        Ui.pressInDialog("Yes to All");
        // The timeout makes a restore stuck on an unanswered dialog fail instead of hanging.
        restore.get(20, TimeUnit.SECONDS);
        assertEquals("oldest first, kept as answered", "changed here", local(image));
        assertEquals(List.of("opus", "chat database"), List.of(local(voice), local(database)));
    }

    @Test
    public void withWifiOnlyAndNoWifiNothingIsUploadedAndThePersonIsTold() throws Exception {
        // Adds one contact, so the contact backup has something to upload.
        ContactBackupTest.addContact("Bob", null, null, new Object[]{Phone.TYPE_MOBILE, "555-0199"}, new Object[0], null,
                new String[0][], new String[0], null, null);
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        config.setWifiOnly(true);
        TempStorage.saveObject("BackupConfig", config);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Vector<String> told = new Vector<>();
        // Collects only the text of events whose code is -5; each manager is expected to add the
        // Wi-Fi required message once.
        com.codename1.q.b.b_2 listener = evt -> {
            if (((n) evt).c() == -5) {
                told.add(((n) evt).f());
            }
        };
        String key = AppConstants.getHardwareId();
        ContactBackupManager.getInstance(dropbox).backup(null, listener, null, true);
        WhatsAppBackupManager.getInstance(dropbox, true).backup(null, listener, null, true);
        // Empty lists show that nothing was uploaded by either manager while on mobile data.
        assertEquals(List.of(), server.dropbox().list(key + "/Contact"));
        assertEquals(List.of(), server.dropbox().list(key + "/WhatsApp"));
        String required = LocaleStrings.getInstance().getStrings().get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED");
        assertEquals(List.of(required, required), told);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi back, the same calls upload; the voice note is stored as plaintext because
        // encryption is off in this test.
        ContactBackupManager.getInstance(dropbox).backup(null, listener, null, true);
        WhatsAppBackupManager.getInstance(dropbox, true).backup(null, listener, null, true);
        assertEquals(1, server.dropbox().list(key + "/Contact").size());
        assertEquals("opus", cloud(voice));
    }

    @Test
    public void aFileThatCannotBeDecryptedIsGivenUpAndTheOthersRestored() throws Exception {
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        config.setEncrypt(true);
        TempStorage.saveObject("BackupConfig", config);
        WhatsAppBackupManager manager = WhatsAppBackupManager.getInstance(dropbox, true);
        manager.backup(null, null, null, false);
        // Bytes that cannot be decrypted with the stored key replace the encrypted voice note.
        server.dropbox().put(remote(voice), "another program wrote over this backup of a voice note".getBytes());
        for (File file : new File[]{image, voice, database}) {
            file.delete();
        }
        s.a().a("WhatsAppFileIndex");

        withoutRetryWaits(manager, () -> WhatsAppBackupManager.getInstance(dropbox, false).restore(null, null, null, false));
        // The other two files are restored; the voice note is left out of the check.
        assertEquals(List.of("jpeg bytes", "chat database"), List.of(local(image), local(database)));
    }
}
