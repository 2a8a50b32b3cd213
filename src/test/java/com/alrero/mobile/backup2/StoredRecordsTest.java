/*
 * Runs under Robolectric with the app launched and checks that records saved with
 * TempStorage.saveObject load back with their fields intact. The records cover backup settings, a
 * report, a hardware profile with nested account and token, a social account and a token. It also
 * checks that the first save of the settings fills in a 256-character key, and that loading
 * "token" recovers a record written only as "tmp_token". The settings file in the files directory
 * must be readable directly with Util.readObject, and a StorageInputStream must delete its entry
 * on close.
 */
package com.alrero.mobile.backup2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrero.mobile.MainUIStub;
import com.alrero.mobile.Ui;
import com.alrero.mobile.api.SocialAccountInfo;
import com.alrero.mobile.backup2.BackupRestoreReport.ReportEntry;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.oauth.AccessToken;
import com.alrero.mobile.oauth.TwitterToken;
import com.codename1.g.s;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StoredRecordsTest {

    /**
     * Set before each test by launch; its files directory is where the settings file is looked up.
     */
    private MainUIStub activity;

    @Before
    public void launch() {
        activity = Ui.launch();
    }

    /**
     * Gives every field that assertSameConfig checks a non-default value, except two. The key is
     * left for saving to create, and includePhotos must stay false.
     */
    private static BackupConfig config() {
        BackupConfig config = new BackupConfig();
        config.setScheduleDays(new ArrayList<>(Arrays.asList(2, 6)));
        config.setScheduleHour(21);
        config.setScheduleMinute(30);
        config.setWifiOnly(true);
        config.setEncrypt(true);
        config.setIncludeSms(true);
        config.addEntry(CloudProvider.DROPBOX, 0, 0, 0, 0, 0, 0, 0);
        return config;
    }

    /**
     * Hour and minute are compared with the literals 21 and 30 rather than with expected, so this
     * helper fits only settings built by config().
     */
    private static void assertSameConfig(BackupConfig expected, BackupConfig actual) {
        assertEquals(expected.getKey(), actual.getKey());
        assertEquals(expected.getScheduleDays(), actual.getScheduleDays());
        assertEquals(21, actual.getScheduleHour());
        assertEquals(30, actual.getScheduleMinute());
        assertTrue(actual.isWifiOnly() && actual.isEncrypt() && actual.isIncludeSms());
        assertFalse(actual.isIncludePhotos());
        assertEquals(CloudProvider.DROPBOX, actual.getEntries().get(0).getSource());
    }

    @Test
    public void eachRecordComesBackFromStorage() throws Exception {
        BackupConfig config = config();
        TempStorage.saveObject("BackupConfig", config);
        // The key is read from the very object that was saved, so saveObject must set it on the
        // caller's instance.
        assertNotNull("the key is made when the settings are first written", config.getKey());
        assertSameConfig(config, (BackupConfig) TempStorage.loadObject("BackupConfig"));

        BackupRestoreReport report = new BackupRestoreReport();
        // A created date of 5000 ms lets the load check that the date survives as an exact
        // millisecond value.
        report.getReports().add(new ReportEntry<>("and_1", "Global.Backup", "INFO", "Global.SMS", "Constant_MESSAGE_YOUR_BACKUP_COMPLETED", new Date(5000)));
        TempStorage.saveObject("BackupRestoreReport", report);
        ReportEntry entry = ((BackupRestoreReport) TempStorage.loadObject("BackupRestoreReport")).getReports().get(0);
        assertEquals("Global.SMS", entry.getCategory());
        assertEquals(5000, entry.getCreatedDate().getTime());

        // The profile nests settings, an account and a token, and the load checks each nested
        // object's fields, not just the profile itself.
        HardwareBackup profile = new HardwareBackup();
        profile.setBackupConfig(config);
        AccountInfo account = new AccountInfo();
        account.setAccountType(CloudProvider.ONEDRIVE);
        account.setUsedBytes(1234);
        profile.setAccountInfo(account);
        profile.setAccessToken(new AccessToken("tok", "ref", 99));
        TempStorage.saveObject("HardwareBackupProfile", profile);
        HardwareBackup loaded = (HardwareBackup) TempStorage.loadObject("HardwareBackupProfile");
        assertSameConfig(config, loaded.getBackupConfig());
        assertEquals(CloudProvider.ONEDRIVE, loaded.getAccountInfo().getAccountType());
        assertEquals(1234, loaded.getAccountInfo().getUsedBytes());
        assertEquals("ref", loaded.getAccessToken().getRefreshToken());

        SocialAccountInfo social = new SocialAccountInfo();
        social.setSocialType(AppConstants.SocialProvider.TencentWeibo);
        social.setAccessToken("t1");
        TempStorage.saveObject("SocialAccountInfo", social);
        assertEquals(AppConstants.SocialProvider.TencentWeibo, ((SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo")).getSocialType());

        // exists is checked both ways: false for a name never saved, true for one just saved.
        TempStorage.saveObject("twitter", new TwitterToken("tok", "secret", "ann", "42"));
        assertEquals("secret", ((TwitterToken) TempStorage.loadObject("twitter")).getTokenSecret());
        assertFalse(TempStorage.exists("nothing"));
        assertTrue(TempStorage.exists("twitter"));
    }

    @Test
    public void theKeyMadeOnTheFirstSaveKeepsEveryRandomByte() throws Exception {
        BackupConfig config = config();
        TempStorage.saveObject("BackupConfig", config);
        // A length of 256 with no U+FFFD shows that the random bytes became characters without any
        // being swapped for the decoder's substitute for invalid input.
        assertEquals(256, config.getKey().length());
        assertEquals(-1, config.getKey().indexOf('\uFFFD'));
        assertSameConfig(config, (BackupConfig) TempStorage.loadObject("BackupConfig"));
    }

    @Test
    public void aSaveInterruptedAfterItsTemporaryCopyIsRecovered() {
        // Only the temporary name is written here, as an interrupted save would leave it; loading
        // by the plain name must still return the token.
        s.a().a("tmp_token", new AccessToken("tok", "ref", 7));
        AccessToken token = (AccessToken) TempStorage.loadObject("token");
        assertEquals("tok", token.getAccessToken());
        assertTrue(s.a().d("token"));
        assertFalse(s.a().d("tmp_token"));
    }

    @Test
    public void theAlarmReceiverReadsTheSettingsFileAsStored() throws Exception {
        BackupConfig config = config();
        TempStorage.saveObject("BackupConfig", config);
        // Opens the stored settings file directly from the files directory with a DataInputStream,
        // bypassing TempStorage, as code outside it reads it.
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(activity.getFilesDir(), "BackupConfig")))) {
            assertSameConfig(config, (BackupConfig) com.codename1.io.Util.readObject(in));
        }
    }

    @Test
    public void aStorageStreamReadsItsEntryAndDeletesItOnClose() throws Exception {
        // try-with-resources closes the output so the three bytes are in place before
        // StorageInputStream opens the entry.
        try (java.io.OutputStream out = s.a().b("download_1")) {
            out.write(new byte[]{1, 2, 3});
        }
        StorageInputStream in = new StorageInputStream("download_1");
        byte[] read = new byte[3];
        assertEquals(3, in.read(read));
        assertArrayEquals(new byte[]{1, 2, 3}, read);
        // Closing the stream is the step that must remove the entry, so the check after it runs
        // only once close has returned.
        in.close();
        assertFalse(s.a().d("download_1"));
    }
}
