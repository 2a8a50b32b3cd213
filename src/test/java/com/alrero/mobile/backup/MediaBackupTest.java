/*
 * Checks that the photo, video and audio backup managers upload media to Dropbox, repeat uploads
 * only for new or changed files, and restore them, using the server reached through
 * server.dropbox(). Before each test the app signs in through the UI, and external storage is
 * pointed at a temporary folder that reports ample free space. Encryption is switched on in the
 * stored BackupConfig, and four media files are created, each with a matching MediaStore row. The
 * backedUp helper rebuilds the remote path the managers are expected to use and decrypts the
 * stored bytes with the config's key, so assertions compare plaintext. Restores that open a dialog
 * run on another thread through restore(), while the test thread answers the dialog.
 */
package com.alrero.mobile.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.PathUtils;
import com.alrero.mobile.backup2.PbeInputStream;
import com.alrero.mobile.backup2.StringUtils;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.codename1.g.s;
import com.codename1.q.aj;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class MediaBackupTest extends AppTest {

    /**
     * Each test gets a fresh folder, so files and folders deleted or created by one test never
     * reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudManager dropbox;
    // a device's external storage; a path that the bridge's "/storage/emulated/0" mapping leaves as it is
    private File external;
    /**
     * Kept after signIn saves it with encryption on, so backedUp can decrypt with the same key
     * that was stored.
     */
    private BackupConfig config;
    /**
     * Contents are 7, 4, 12 and 6 bytes long; photo and whatsApp go into the Images table, video
     * into Video, and song into Audio with the album "Hits".
     */
    private File photo, whatsApp, video, song;

    @Before
    public void signIn() throws Exception {
        Ui.signIn("BtnDropBox");
        dropbox = CloudManager.create(CloudProvider.DROPBOX);
        external = new File(tmp.getRoot(), "storage/emulated/1");
        // Redirects external storage to the temporary folder, so every file made by media() lives
        // under it.
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // Reports 1 << 20 blocks in total, free and available, so restores see enough space; the
        // restore test lowers this and sets it back.
        ShadowStatFs.registerStats(external, 1 << 20, 1 << 20, 1 << 20);
        // Encryption is saved before any manager is created, so every backup in this class is
        // encrypted and backedUp has to decrypt it.
        config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        config.setEncrypt(true);
        TempStorage.saveObject("BackupConfig", config);
        photo = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.jpg", "photo a", null);
        whatsApp = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "WhatsApp/Media/WhatsApp Images/w.jpg", "chat", null);
        video = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4", "a short clip", null);
        song = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", "a song", "Hits");
    }

    /** A file in external storage with its MediaStore row, as the media scanner makes it. */
    private File media(Uri table, String path, String content, String album) throws Exception {
        // The path is absolute under external, and that is the value stored in the row's "_data"
        // column.
        File f = new File(external, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        // Only audio gets an album; for the other files the tests expect the parent folder name
        // ("Camera", "Movies") to be used as the album instead.
        if (album != null) {
            v.put("album", album);
        }
        // The row goes through the activity's content resolver, the same place the managers query
        // for media.
        activity.getContentResolver().insert(table, v);
        return f;
    }

    /** A file of exactly the Dropbox single-upload limit (sparse, so it takes no space). */
    private void tooBig(Uri table, String path, String album) throws Exception {
        // Created empty with a row first, then stretched to 140 MiB by setLength without writing
        // any data.
        File f = media(table, path, "", album);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(140L * 1024 * 1024);
        }
    }

    /** The stored file at the remote path the managers make: album or name plus a digest of the folder. */
    private byte[] backedUp(String category, String album, File f) throws Exception {
        // For photo this gives "Camera(" + Base64 MD5 of ".../DCIM/Camera" + ")"; the '/'
        // characters that Base64 can produce become '_' so the digest never adds an extra path
        // level.
        String folder = album + "(" + StringUtils.md5Base64(PathUtils.getParentPath(f.getPath())).replace('/', '_') + ")";
        // Remote layout: hardware id, then category, then album folder, then file name.
        byte[] stored = server.dropbox().file(AppConstants.getHardwareId() + "/" + category + "/" + folder + "/" + f.getName());
        return new PbeInputStream(new ByteArrayInputStream(stored), config.getKey()).readAllBytes();
    }

    private CompletableFuture<Void> restore(AbstractBackupManager manager) {
        // Runs on the common pool so the test thread is free to answer the dialog the restore
        // opens; get() on the future then waits for it and rethrows any failure.
        return CompletableFuture.runAsync(() -> {
            try {
                manager.restore(null, null, null, false);
            } catch (Exception e) {
                // Checked exceptions are wrapped because runAsync takes a Runnable.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void photosAreBackedUpPerAlbumEncryptedAndAgainOnlyWhenNewOrChanged() throws Exception {
        tooBig(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/big.jpg", null);
        PhotoBackupManager manager = PhotoBackupManager.getInstance(dropbox, true, true);
        // Of the photos, whatsApp is excluded by the third argument and big.jpg is oversized,
        // which leaves only a.jpg.
        assertEquals("the WhatsApp album and the too big photo are left out", 1, manager.getPhotoCount());
        assertEquals(1, manager.getOversizedCount());
        // 7 is "photo a".length(); the maximum size is also 7, so the 140 MiB file counts in
        // neither total nor maximum.
        assertEquals(7, manager.getPhotoTotalSize());
        assertEquals(7, manager.getMaxSize());
        manager.backup(null, null, null, false);
        assertArrayEquals("photo a".getBytes(), backedUp("Photo", "Camera", photo));
        // A single entry under Photo shows that all camera photos share one album folder.
        assertEquals(1, server.dropbox().list(AppConstants.getHardwareId() + "/Photo").size());

        // Editing the content marks photo as changed, so the next count is 2 together with the new
        // b.jpg.
        Files.write(photo.toPath(), "photo a, edited".getBytes());
        File b = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.jpg", "photo b", null);
        manager = PhotoBackupManager.getInstance(dropbox, true, true);
        assertEquals("the changed and the new photo", 2, manager.getPhotoCount());
        manager.backup(null, null, null, false);
        assertArrayEquals("photo a, edited".getBytes(), backedUp("Photo", "Camera", photo));
        assertArrayEquals("photo b".getBytes(), backedUp("Photo", "Camera", b));
        // A new instance made after the second backup finds nothing to send, so the backup state
        // outlives the manager instance.
        assertEquals("nothing new", 0, PhotoBackupManager.getInstance(dropbox, true, true).getPhotoCount());
        // With the third argument false, the never uploaded WhatsApp image becomes the only
        // pending photo.
        assertEquals("the WhatsApp album when it is not excluded", 1, PhotoBackupManager.getInstance(dropbox, true, false).getPhotoCount());
    }

    @Test
    public void videosAreBackedUpPerAlbumAndAgainOnlyWhenChanged() throws Exception {
        tooBig(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/big.mp4", null);
        VideoBackupManager manager = VideoBackupManager.getInstance(dropbox, true, true);
        assertEquals(1, manager.getVideoCount());
        assertEquals(1, manager.getOversizedCount());
        // 12 is "a short clip".length(); big.mp4 is counted only as oversized.
        assertEquals(12, manager.getVideoTotalSize());
        assertEquals(12, manager.getLargestSize());
        manager.backup(null, null, null, false);
        assertArrayEquals("a short clip".getBytes(), backedUp("Video", "Movies", video));

        Files.write(video.toPath(), "a longer clip".getBytes());
        assertEquals(1, VideoBackupManager.getInstance(dropbox, true, true).getVideoCount());
        // The backup runs on the earlier instance, yet the assert below shows it still uploads the
        // changed content.
        manager.backup(null, null, null, false);
        assertArrayEquals("a longer clip".getBytes(), backedUp("Video", "Movies", video));
        assertEquals(0, VideoBackupManager.getInstance(dropbox, true, true).getVideoCount());
    }

    @Test
    public void audioIsBackedUpPerAlbumAndAgainOnlyWhenChanged() throws Exception {
        // The oversized file shares the "Hits" album with song, so album grouping cannot hide it
        // from the oversized count.
        tooBig(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/big.mp3", "Hits");
        AudioBackupManager manager = AudioBackupManager.getInstance(dropbox, true);
        assertEquals(1, manager.count());
        assertEquals(1, manager.getOversizedCount());
        assertEquals(6, manager.totalSize());
        assertEquals(6, manager.maxSize());
        manager.backup(null, null, null, false);
        // The folder is named after the album "Hits", not after the file's folder "Music".
        assertArrayEquals("a song".getBytes(), backedUp("Audio", "Hits", song));

        Files.write(song.toPath(), "a new song".getBytes());
        assertEquals(1, AudioBackupManager.getInstance(dropbox, true).count());
        manager.backup(null, null, null, false);
        assertArrayEquals("a new song".getBytes(), backedUp("Audio", "Hits", song));
        assertEquals(0, AudioBackupManager.getInstance(dropbox, true).count());
    }

    @Test
    public void mediaIsRestoredIntoEmptyFoldersAndHandedToTheMediaScanner() throws Exception {
        // The photo manager is made with WhatsApp not excluded, so all four files are backed up.
        List<AbstractBackupManager> managers = List.of(PhotoBackupManager.getInstance(dropbox, true, false),
                VideoBackupManager.getInstance(dropbox, true, false), AudioBackupManager.getInstance(dropbox, true));
        for (AbstractBackupManager manager : managers) {
            manager.backup(null, null, null, false);
            s.a().a(manager.getIndexFileName());
        }
        // File.delete on a directory succeeds only when it is empty; here each folder holds only
        // this file, so the restore has to recreate the folders too.
        for (File f : new File[]{photo, whatsApp, video, song}) {
            f.delete();
            f.getParentFile().delete();
        }
        for (AbstractBackupManager manager : managers) {
            manager.restore(null, null, null, false);
        }
        // Contents come back as plaintext even though the stored copies are encrypted.
        assertEquals("photo a", new String(Files.readAllBytes(photo.toPath())));
        assertEquals("chat", new String(Files.readAllBytes(whatsApp.toPath())));
        assertEquals("a short clip", new String(Files.readAllBytes(video.toPath())));
        assertEquals("a song", new String(Files.readAllBytes(song.toPath())));
        List<String> scanned = new ArrayList<>();
        // Collects the path of each media-scan broadcast in the order it was sent.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
                scanned.add(i.getData().getPath());
            }
        }
        // The expected order follows the managers' order: photos (camera before WhatsApp), then
        // video, then audio.
        assertEquals(List.of(photo.getPath(), whatsApp.getPath(), video.getPath(), song.getPath()), scanned);
    }

    @Test
    public void aRestoreAsksBeforeOverwritingAndStopsWhenSpaceIsShort() throws Exception {
        // The photo manager excludes WhatsApp here, so files[i] is always the file that
        // managers.get(i) backs up.
        List<AbstractBackupManager> managers = List.of(PhotoBackupManager.getInstance(dropbox, true, true),
                VideoBackupManager.getInstance(dropbox, true, false), AudioBackupManager.getInstance(dropbox, true));
        File[] files = {photo, video, song};
        String insufficient = LocaleStrings.getInstance().getStrings().get("Global.InsufficientStorage");
        for (int i = 0; i < 3; i++) {
            AbstractBackupManager manager = managers.get(i);
            // Read before the backup, so after "Yes" it can be compared with what the restore
            // writes back.
            byte[] original = Files.readAllBytes(files[i].toPath());
            manager.backup(null, null, null, false);
            // Changing the file after the backup is what makes the restore ask before overwriting.
            Files.write(files[i].toPath(), "changed here".getBytes());
            CompletableFuture<Void> kept = restore(manager);
            // "No" keeps the local change, and the next assert checks it is still there.
            Ui.pressInDialog("No");
            kept.get();
            assertEquals("changed here", new String(Files.readAllBytes(files[i].toPath())));
            CompletableFuture<Void> replaced = restore(manager);
            Ui.pressInDialog("Yes");
            replaced.get();
            assertArrayEquals(original, Files.readAllBytes(files[i].toPath()));

            // With the file gone the restore has to write it, and with one block and none free it
            // is expected to stop and show the insufficient-storage message.
            files[i].delete();
            ShadowStatFs.registerStats(external, 1, 0, 0);
            CompletableFuture<Void> stopped = restore(manager);
            // Answering with the localized OK label returns the dialog, whose first component must
            // carry the insufficient-storage text.
            com.codename1.q.n dialog = Ui.pressInDialog(LocaleStrings.getInstance().getStrings().get("Global.OK"));
            stopped.get();
            assertEquals(insufficient, ((aj) dialog.e(0)).getText());
            // Nothing is written when space is short, not even a partial file.
            assertFalse(files[i].exists());
            manager.resume();
            // The manager is resumed and the full space stats are restored, so the next manager
            // starts from the same state as the first.
            ShadowStatFs.registerStats(external, 1 << 20, 1 << 20, 1 << 20);
        }
    }

    @Test
    public void aVideoThatCannotBeDecryptedIsGivenUpWithoutLeavingTemporaryFiles() throws Exception {
        VideoBackupManager manager = VideoBackupManager.getInstance(dropbox, true, false);
        manager.backup(null, null, null, false);
        // Same folder naming as backedUp, with album "Movies".
        String folder = "Movies(" + StringUtils.md5Base64(PathUtils.getParentPath(video.getPath())).replace('/', '_') + ")";
        // Plain bytes written over the encrypted copy, which cannot be decrypted with the config's
        // key.
        server.dropbox().put(AppConstants.getHardwareId() + "/Video/" + folder + "/" + video.getName(),
                "another program wrote over this backup of a video".getBytes());
        video.delete();

        withoutRetryWaits(manager, () -> manager.restore(null, null, null, false));
        // The undecryptable video is not written at all.
        assertFalse(video.exists());
        // Afterwards no stored entry may keep a "tmp" prefix.
        for (String name : s.a().listEntries()) {
            assertFalse(name, name.startsWith("tmp"));
        }
    }
}
