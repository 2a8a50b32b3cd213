/*
 * Backs up and restores browser bookmarks through BookmarkBackupManager against the test server's
 * Dropbox store, and exercises the cloud test upload with cancelAll and resume. Setup signs in
 * through the wizard with Dropbox, installs a package named com.android.chrome and inserts two
 * bookmarks created at 1000 and 3000. bookmarks() reads them back in a form that can be compared
 * before and after a restore.
 */
package com.alrero.mobile.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.codename1.g.n;
import com.codename1.g.s;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BookmarkBackupTest extends AppTest {

    /**
     * Rows under the browser authority that Ui.launch registers on the device.
     */
    private static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");
    private CloudManager dropbox;

    @Before
    public void signIn() throws Exception {
        Ui.signIn("BtnDropBox");
        dropbox = CloudManager.create(CloudProvider.DROPBOX);
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(activity.getPackageManager()).installPackage(chrome);
        bookmark("Docs", "https://docs.example.org", 1000);
        bookmark("News", "http://news.example.org", 3000);
    }

    /**
     * The same value goes to created and date, and bookmark is 1 so bookmarks() with its bookmark
     * = 1 selection sees the row.
     */
    private void bookmark(String title, String url, long created) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("url", url);
        v.put("created", created);
        v.put("date", created);
        v.put("visits", 2);
        v.put("bookmark", 1);
        activity.getContentResolver().insert(BOOKMARKS, v);
    }

    /**
     * Each bookmark as title, url and creation time, ordered by title so whole lists can be
     * compared.
     */
    private List<String> bookmarks() {
        List<String> out = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(BOOKMARKS, new String[]{"title", "url", "created"}, "bookmark = 1", null, "title")) {
            while (c.moveToNext()) {
                out.add(c.getString(0) + " " + c.getString(1) + " " + c.getLong(2));
            }
        }
        return out;
    }

    @Test
    public void bookmarksAreBackedUpAndRestoredIntoAnEmptyBrowser() throws Exception {
        List<String> before = bookmarks();
        BookmarkBackupManager manager = BookmarkBackupManager.getInstance(dropbox);
        // Only News, created at 3000, is newer than 2000; Docs at 1000 is not.
        assertEquals(1, manager.countNewerThan(2000));
        assertTrue(manager.getFileSize() > 0);
        manager.backup(null, null, null, false);
        assertEquals(1, server.dropbox().list(AppConstants.getHardwareId() + "/Bookmark").size());

        // Emptying the provider before restore shows the rows come back from the backup, creation
        // times included.
        activity.getContentResolver().delete(BOOKMARKS, null, null);
        manager.restore(null, null, null, false);
        assertEquals(before, bookmarks());

        // The report cache holds one start entry and one completion entry for each run, in the
        // order the runs happened.
        List<String> report = new ArrayList<>();
        for (BackupRestoreReport.ReportEntry e : BackupManager.getInstance().getReportCache(dropbox).load().getReports()) {
            report.add(e.getTitle() + " " + e.getDescription());
        }
        assertEquals(List.of("Global.Backup AbstractBasicBackupManager_BackupStarted", "Global.Backup Constant_MESSAGE_YOUR_BACKUP_COMPLETED",
                "Global.Restore AbstractBasicBackupManager_RestoreStarted", "Global.Restore Constant_MESSAGE_YOUR_RESTORE_COMPLETED"), report);
    }

    @Test
    public void theCloudTestUploadsItsFilesAndAStoppedUploadWaitsForResume() throws Exception {
        // Three files whose content is their own ten-character name, so the count is 3 and the
        // total size is 30 bytes.
        for (String name : new String[]{"TestCloud5", "TestCloud4", "TestCloud1"}) {
            try (OutputStream out = s.a().b(name)) {
                out.write(name.getBytes());
            }
        }
        assertEquals(3, TestCloudManager.getTestFileCount());
        assertEquals(30, TestCloudManager.getTestFileTotalSize());
        Vector<Integer> done = new Vector<>();
        // The upload keeps the order the files were written in, and the listener is called once,
        // with the value 4.
        TestCloudManager.uploadTestFiles(null, null, evt -> done.add(((n) evt).c()), CloudProvider.DROPBOX, false);
        assertEquals(List.of("TestCloud5", "TestCloud4", "TestCloud1"), server.dropbox().list("SampleVault/Mobile"));
        assertEquals(List.of(4), done);

        // After cancelAll an upload leaves no file; after resume the same upload stores the file's
        // bytes under the hardware id.
        BackupManager.getInstance().cancelAll();
        BackupManager.getInstance().uploadFile(dropbox, "TestCloud1", null);
        assertEquals(null, server.dropbox().file(AppConstants.getHardwareId() + "/TestCloud1"));
        BackupManager.getInstance().resume();
        BackupManager.getInstance().uploadFile(dropbox, "TestCloud1", null);
        assertEquals("TestCloud1", new String(server.dropbox().file(AppConstants.getHardwareId() + "/TestCloud1")));
    }
}
