/*
 * Calls the app's account service requests directly against the test server: sign-in, activity
 * logging, hardware profile upload and fetch, device listing and profile copy. Each test starts
 * from a fresh session made in signIn and saved as SocialAccountInfo. uploadProfileOf prepares
 * storage and uploads a profile for one device id, and storedProfile gives the bytes a fetched
 * profile must match. The service is asked for devices by the ANDROID_ID with an "and_" prefix, as
 * the tests use them.
 */
package com.alrero.mobile.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.backup.BackupManager;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.BackupDestination;
import com.alrero.mobile.backup2.EncryptionUtil;
import com.alrero.mobile.backup2.HardwareBackup;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.core.common.AccountInfo;
import com.codename1.g.s;

import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

public class BackupServiceTest extends AppTest {

    private AuthRequest.AuthSession session;

    /**
     * Signs in with a Facebook token issued by the test sign-in server as device and_1, then saves
     * the user id and session key as SocialAccountInfo so later app calls run under this session.
     */
    @Before
    public void signIn() throws Exception {
        session = new AuthRequest().authenticate("Facebook", server.oauth().issueToken("facebook"), "and_1", "Pixel", "");
        SocialAccountInfo social = new SocialAccountInfo();
        social.setLoginName(session.getUserId());
        social.setLoginToken(session.getSessionKey());
        TempStorage.saveObject("SocialAccountInfo", social);
    }

    @Test
    public void signingInAgainWithTheSameAccountGivesTheSameUser() throws Exception {
        // A second sign-in of the same account keeps the user id but opens a new session key; a
        // Google token gives another user.
        AuthRequest.AuthSession again = new AuthRequest().authenticate("Facebook", server.oauth().issueToken("facebook"), "and_1", "Pixel", "");
        assertEquals(session.getUserId(), again.getUserId());
        assertNotEquals(session.getSessionKey(), again.getSessionKey());
        assertNotEquals(session.getUserId(),
                new AuthRequest().authenticate("Google", server.oauth().issueToken("google"), "and_1", "Pixel", "").getUserId());
    }

    @Test
    public void backupsAndRestoresAreLoggedForAValidSessionOnly() throws Exception {
        // Zero means accepted, and the server keeps one entry per call as type and device; a
        // forged session key gets a nonzero result.
        assertEquals(0, new LogActivityRequest().logActivity(session.getUserId(), session.getSessionKey(), "and_1", LogActivityRequest.LogActivityType.BACKUP));
        assertEquals(0, new LogActivityRequest().logActivity(session.getUserId(), session.getSessionKey(), "and_1", LogActivityRequest.LogActivityType.RESTORE));
        assertEquals(List.of("backup and_1", "restore and_1"), server.backupService().activities(session.getUserId()));
        assertNotEquals(0, new LogActivityRequest().logActivity(session.getUserId(), "forged", "and_1", LogActivityRequest.LogActivityType.BACKUP));
    }

    /**
     * Sets the ANDROID_ID first so the upload goes under this device's id, then stores a Dropbox
     * account, a default BackupConfig, a Dropbox token and the profile key before calling
     * uploadHardwareProfile.
     */
    private void uploadProfileOf(String deviceId, String key) throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        AccountInfo account = new AccountInfo();
        account.setAccountType(CloudProvider.DROPBOX);
        TempStorage.saveObject("CloudAccountInfo", account);
        TempStorage.saveObject("BackupConfig", new BackupConfig());
        storeToken(CloudProvider.DROPBOX, "dropbox");
        TempStorage.saveObject("PROFILE_ENCRYPTION_KEY", key);
        BackupManager.getInstance().uploadHardwareProfile();
    }

    /**
     * Returns all bytes of the stream obtained for the name HardwareBackupProfile, the name
     * TempStorage.loadObject reads in the first profile test.
     */
    private byte[] storedProfile() throws Exception {
        return s.a().c("HardwareBackupProfile").readAllBytes();
    }

    /**
     * With key pw the service returns Base64 of the profile encrypted with pw, and decrypting with
     * pw gives the stored bytes back.
     */
    @Test
    public void thisDevicesProfileGoesUpEncryptedAndComesBack() throws Exception {
        uploadProfileOf("phone", "pw");
        String profile = new GetProfileRequest().fetchProfile(session.getUserId(), session.getSessionKey(), "and_phone", "", "pw");
        assertArrayEquals(storedProfile(), EncryptionUtil.decrypt("pw", Base64.getDecoder().decode(profile)));
        HardwareBackup read = (HardwareBackup) TempStorage.loadObject("HardwareBackupProfile");
        assertEquals(CloudProvider.DROPBOX, read.getAccountInfo().getAccountType());

        // With an empty key the profile is kept plain: the Base64 decodes straight to the stored
        // bytes. The fetch passes N in place of a password.
        uploadProfileOf("tablet", "");
        profile = new GetProfileRequest().fetchProfile(session.getUserId(), session.getSessionKey(), "and_tablet", "", "N");
        assertArrayEquals(storedProfile(), Base64.getDecoder().decode(profile));
    }

    @Test
    public void theUsersDevicesAreListedAndAProfileCopiedToANewOne() throws Exception {
        uploadProfileOf("phone", "pw");
        uploadProfileOf("tablet", "");
        List<String> devices = new ArrayList<>();
        for (BackupDestination d : new GetHardwareListRequest().getHardwareList(session.getUserId(), session.getSessionKey(), AppConstants.getHardwareId())) {
            // Each device as id, display name and whether its custom-encrypt flag is N, which is
            // the value the tablet test shows for an upload with an empty key.
            devices.add(d.getHardwareId() + " " + d.getHardwareDisplayName() + " " + d.getCustomEncrypt().equals("N"));
        }
        // Sorting puts and_phone before and_tablet, so phone, uploaded with key pw, must show
        // false and tablet, uploaded with an empty key, must show true.
        devices.sort(null);
        assertEquals(2, devices.size());
        assertEquals("and_phone", devices.get(0).split(" ")[0]);
        assertEquals("false", devices.get(0).substring(devices.get(0).lastIndexOf(' ') + 1));
        assertEquals("true", devices.get(1).substring(devices.get(1).lastIndexOf(' ') + 1));

        String original = new GetProfileRequest().fetchProfile(session.getUserId(), session.getSessionKey(), "and_phone", "", "pw");
        // Copying returns 0, and the new device then serves the very same encoded profile as the
        // source.
        assertEquals(0, new CopyProfileRequest().copyProfile(session.getUserId(), session.getSessionKey(), "and_phone", "and_newphone", "pw"));
        assertEquals(original, new GetProfileRequest().fetchProfile(session.getUserId(), session.getSessionKey(), "and_newphone", "", "pw"));
    }

    @Test
    public void aDeviceListTheServiceTurnsDownIsAnErrorNotAnEmptyList() throws Exception {
        uploadProfileOf("phone", "pw");
        // The test presses OK in a dialog while this call is pending, so the call runs on another
        // thread.
        CompletableFuture<?> list = CompletableFuture.supplyAsync(() -> {
            try {
                return new GetHardwareListRequest().getHardwareList(session.getUserId(), "expired", AppConstants.getHardwareId());
            } catch (CloudException ex) {
                // Wrapping in CompletionException lets get report the CloudException itself as the
                // cause of its ExecutionException.
                throw new CompletionException(ex);
            }
        });
        Ui.pressInDialog("OK");
        assertTrue(assertThrows(ExecutionException.class, list::get).getCause() instanceof CloudException);
    }
}
