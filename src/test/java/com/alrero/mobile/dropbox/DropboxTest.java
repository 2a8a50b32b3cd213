/*
 * Exercises the Dropbox side of the app against the local test server: account details, entry
 * lookup, paged listing, folder and file operations, uploads and downloads, quota errors, retries
 * and deleting a synced account file. Before each test a token is stored and a fresh CloudManager
 * is built. The tests then seed or inspect the server's Dropbox store directly and drive the app
 * either through CloudManager or through request classes built by hand, which take the stored
 * token as an argument. Failures are injected through failNext, setQuota and a forged token.
 */
package com.alrero.mobile.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.backup.BackupManager;
import com.alrero.mobile.backup.CloudSyncFile;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudFolderIterator;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.common.FileEntry;
import com.alrero.mobile.dropbox.request.FileOperationRequest;
import com.alrero.mobile.dropbox.request.FileOperationRequest.Operation;
import com.alrero.mobile.dropbox.request.GetSpaceUsageRequest;
import com.alrero.mobile.dropbox.request.ListFolderRequest;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.q.b.b_2;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DropboxTest extends AppTest {

    /**
     * The token returned by storeToken, passed explicitly to request objects that are constructed
     * directly rather than through the manager.
     */
    private String token;
    private CloudManager dropbox;

    @Before
    public void signIn() throws Exception {
        token = storeToken(CloudProvider.DROPBOX, "dropbox");
        dropbox = CloudManager.create(CloudProvider.DROPBOX);
    }

    /**
     * Reads the whole stream and closes it, so a download is fully drained before its bytes are
     * compared.
     */
    private static byte[] read(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    @Test
    public void theAccountsNameAndSpace() throws Exception {
        // One 1500-byte file is the only content, so the used space must come back as exactly
        // 1500.
        server.dropbox().put("/and_0/a.bin", new byte[1500]);
        server.dropbox().setQuota(1 << 20);
        AccountInfo account = dropbox.getAccountInfo();
        assertEquals("Dropbox User", account.getAccountId());
        // The zero delta makes these floating-point comparisons exact.
        assertEquals(1500, account.getUsedSpace(), 0);
        assertEquals(1 << 20, account.getTotalSpace(), 0);
        assertEquals(CloudProvider.DROPBOX, account.getAccountType());
    }

    @Test
    public void metadataAndExistenceOfFilesAndFolders() throws Exception {
        server.dropbox().put("/Photos/Camera/a.jpg", new byte[10]);
        // Asked for without a leading slash, the entry still reports its full path starting with
        // "/".
        FileEntry file = dropbox.getEntry("Photos/Camera/a.jpg");
        assertEquals("/Photos/Camera/a.jpg", file.getName());
        assertFalse(file.isFolder());
        assertNotNull(file.getModifiedDate());
        assertTrue(dropbox.getEntry("/Photos").isFolder());
        // A path that does not exist gives null rather than throwing.
        assertNull(dropbox.getEntry("Photos/b.jpg"));
        assertTrue(dropbox.exists("Photos/Camera"));
        // The two-argument form joins a folder and a name and must agree with the single-path form
        // above.
        assertTrue(dropbox.exists("Photos", "Camera"));
        assertFalse(dropbox.exists("Videos"));
    }

    @Test
    public void aListingGathersEveryPage() throws Exception {
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            server.dropbox().put("/List/f" + i, new byte[]{(byte) i});
            expected.add("/List/f" + i);
        }
        // Five files with pages of two means three pages (2, 2, 1), so all five names, in order,
        // only come back if the iterator follows every continuation.
        server.dropbox().setPageSize(2);
        CloudFolderIterator listing = new ListFolderRequest().listFolder("/List", token);
        List<String> names = new ArrayList<>();
        while (listing.hasNext()) {
            names.add(listing.next().getName());
        }
        assertEquals(expected, names);

        // A page that fails fails the listing instead of cutting it short.
        b_2 failTheNextPage = evt -> {
            if (((n) evt).a() instanceof ListFolderRequest && ((n) evt).c() == 3) server.dropbox().failNext(1);
        };
        o.g().c(failTheNextPage);
        try {
            new ListFolderRequest().listFolder("/List", token);
            fail("a listing whose second page fails fails");
        } catch (CloudException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("HTTP 503"));
        } finally {
            // The listener is registered on a shared object, so it is removed in finally even when
            // an assertion fails; left in place, it would keep failing listings in later tests.
            o.g().removeProgressListener(failTheNextPage);
        }
    }

    @Test
    public void foldersAreMadeAndFilesDeletedMovedAndCopied() throws Exception {
        // The folder is created from a path without a leading slash and must then be listable on
        // the server.
        assertTrue(dropbox.createFolder("and_0/SMS"));
        assertNotNull(server.dropbox().list("and_0/SMS"));

        server.dropbox().put("/and_0/SMS/a.csv", new byte[]{1, 2});
        // copy_v2 returns the new entry, whose name is the destination path.
        assertEquals("/and_0/b.csv", new FileOperationRequest(Operation.copy_v2).execute("/and_0/SMS/a.csv", "/and_0/b.csv", token).getName());
        // A move must leave nothing at the source and the copied bytes at the target.
        new FileOperationRequest(Operation.move_v2).execute("/and_0/b.csv", "/and_0/c.csv", token);
        assertNull(server.dropbox().file("/and_0/b.csv"));
        assertArrayEquals(new byte[]{1, 2}, server.dropbox().file("/and_0/c.csv"));
        // Delete uses the single-path form of execute.
        new FileOperationRequest(Operation.delete_v2).execute("/and_0/SMS/a.csv", token);
        assertNull(server.dropbox().file("/and_0/SMS/a.csv"));
    }

    @Test
    public void aFileGoesUpAndComesBackAndAFailedUploadThrowsOnClose() throws Exception {
        // The first upload uses the folder-and-name form. The second, to the same name, must
        // replace the content, so the server ends up holding "second".
        OutputStream out = dropbox.createOutputStream("and_0/SMS", "SMS_1.csv");
        out.write("first".getBytes());
        // The upload only fails on close, as the wrong-token case below shows, so the write is not
        // considered done until close returns.
        out.close();
        out = dropbox.createOutputStream("and_0/SMS", "SMS_1.csv");
        out.write("second".getBytes());
        out.close();
        assertArrayEquals("second".getBytes(), server.dropbox().file("/and_0/SMS/SMS_1.csv"));
        assertArrayEquals("second".getBytes(), read(dropbox.openStream("and_0/SMS", "SMS_1.csv")));

        // A forged token saved under Dropbox's token key is used by later requests, so the server
        // answers 401.
        TempStorage.saveObject(CloudProvider.DROPBOX.getTokenKey(), new com.alrero.mobile.oauth.AccessToken("forged", "", -1));
        out = dropbox.createOutputStream("and_0/SMS/SMS_2.csv");
        out.write("third".getBytes());
        try {
            out.close();
            fail("an upload with a wrong token fails");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("HTTP 401"));
        }
        // A failed upload must leave no partial file behind.
        assertNull(server.dropbox().file("/and_0/SMS/SMS_2.csv"));
    }

    @Test
    public void aFileWhoseNameHasAQuoteABackslashOrOtherLettersGoesUpUnderThatName() throws Exception {
        // A double quote, a backslash and a name in other letters; each must be stored under
        // exactly that name, holding the name's UTF-8 bytes.
        for (String name : new String[]{"Say \"hi\".txt", "a\\b.txt", "\u0424\u043e\u0442\u043e.jpg"}) {
            OutputStream out = dropbox.createOutputStream("and_0/" + name);
            out.write(name.getBytes(StandardCharsets.UTF_8));
            out.close();
            assertArrayEquals(name, name.getBytes(StandardCharsets.UTF_8), server.dropbox().file("/and_0/" + name));
        }
    }

    @Test
    public void anUploadPastTheQuotaTellsThePersonAndTheReport() throws Exception {
        // A Dropbox account is put on record under CloudAccountInfo before the failing upload.
        AccountInfo account = new AccountInfo();
        account.setAccountType(CloudProvider.DROPBOX);
        TempStorage.saveObject("CloudAccountInfo", account);
        // A 100-byte quota against a 500-byte write makes the server refuse the upload with HTTP
        // 507 when it is closed.
        server.dropbox().setQuota(100);
        Vector<Integer> codes = new Vector<>();
        // Records every event code the manager reports; the quota failure must produce -2 among
        // them.
        dropbox.setListener(evt -> codes.add(((n) evt).c()));

        OutputStream out = dropbox.createOutputStream("and_0/Photo/big.jpg");
        out.write(new byte[500]);
        try {
            out.close();
            fail("the upload fails");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("HTTP 507"));
        }
        // The dialog that has to be dismissed with OK must read "Insufficient storage".
        assertEquals("Insufficient storage", ((com.codename1.q.aj) Ui.pressInDialog("OK").e(0)).getText());
        assertTrue(codes.contains(-2));
        BackupRestoreReport report = BackupManager.getInstance().getReportCache(dropbox).load();
        // The newest report entry, the last in the list, must be the no-space entry.
        assertEquals("Global.CloudNoSpace", report.getReports().get(report.getReports().size() - 1).getDescription());
        assertNull(server.dropbox().file("/and_0/Photo/big.jpg"));
    }

    @Test
    public void aServerErrorIsRetriedUntilTheRequestsRetriesAreUsedUp() throws Exception {
        // After two forced 503s the third attempt succeeds and returns 2L << 30, which is
        // 2147483648 bytes, the total the server reports when no quota is set.
        server.dropbox().failNext(2);
        GetSpaceUsageRequest request = new GetSpaceUsageRequest();
        request.b(2);
        assertEquals(2L << 30, (long) request.getSpaceUsage(token).getTotalSpace());

        // With the same setting, three forced 503s are more than the request absorbs, so the third
        // 503 surfaces as a CloudException.
        server.dropbox().failNext(3);
        request = new GetSpaceUsageRequest();
        request.b(2);
        try {
            request.getSpaceUsage(token);
            fail("three failures use up two retries");
        } catch (CloudException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("HTTP 503"));
        }
    }

    @Test
    public void anAccountFileIsDeletedFromTheCloud() throws Exception {
        // The synced file lives under the manager's storage key, so delete must remove key +
        // "/CloudAccountInfo" on the server.
        String key = BackupManager.getInstance().getStorageKey(dropbox);
        server.dropbox().put(key + "/CloudAccountInfo", new byte[3]);
        new CloudSyncFile<AccountInfo>(key, "CloudAccountInfo", AccountInfo.class).delete(dropbox);
        assertNull(server.dropbox().file(key + "/CloudAccountInfo"));
    }
}
