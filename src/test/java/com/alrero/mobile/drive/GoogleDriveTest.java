/*
 * Runs the shared CloudDriveTest cases against Google Drive by naming its sign-in button, provider
 * and the test server's Drive service, and adds one upload-progress test. That test writes a
 * 100000-byte photo and runs a photo backup with a listener that keeps a filtered subset of
 * DriveUploadRequest events. It then checks the leading run of progress events and the event that
 * follows them.
 */
package com.alrero.mobile.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrero.mobile.backup.PhotoBackupManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.gdrive.api.DriveUploadRequest;
import com.codename1.g.n;

import org.junit.Test;

import stubserver.CloudService;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GoogleDriveTest extends CloudDriveTest {

    @Override
    String button() {
        return "BtnGDrive";
    }

    @Override
    CloudProvider provider() {
        return CloudProvider.GDRIVE;
    }

    @Override
    CloudService files() {
        return server.drive();
    }

    /** The events the backup screen counts: bytes sent so far (2) while a photo goes up, then its size (4). */
    @Test
    public void aPhotosUploadReportsTheBytesSentAsItGoes() throws Exception {
        // All-zero content of 100000 bytes; only the size matters, and it is the final count the
        // progress must reach.
        Files.write(photo.toPath(), new byte[100000]);
        Vector<n> events = new Vector<>();
        PhotoBackupManager.getInstance(cloud, true, false).backup(null, evt -> {
            if (evt.g() instanceof DriveUploadRequest && ((n) evt).f() != null) {
                events.add((n) evt);
            }
        }, null, false);
        // the photo's upload; the index's follows
        List<Long> sent = new ArrayList<>();
        // i is declared outside the loop so that, once the run of events matching 2 ends, it
        // points at the next event, which must match 4 and carry "100000"; if every kept event
        // matched 2, get(i) runs past the end and the test fails.
        int i = 0;
        for (; events.get(i).c() == 2; i++) {
            sent.add(Long.parseLong(events.get(i).f()));
        }
        // At least three readings, the first above zero and the last exactly 100000, so the bytes
        // are reported in several steps rather than once at the end.
        assertTrue(sent.toString(), sent.size() > 2 && sent.get(0) > 0 && sent.get(sent.size() - 1) == 100000);
        for (int j = 1; j < sent.size(); j++) {
            assertTrue(sent.toString(), sent.get(j) > sent.get(j - 1));
        }
        assertEquals(4, events.get(i).c());
        assertEquals("100000", events.get(i).f());
    }
}
