/*
 * Drives the first-run wizard by pressing its components in order, with one SMS already on the
 * device. It then checks what that run leaves behind: the saved BackupConfig, the profile key, the
 * next alarm, and an SMS backup on the test server's Dropbox store that is encrypted with the
 * config's key. Finally it relaunches to show that a second sign-in goes straight to FormMain.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.PbeInputStream;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.codename1.q.aj;
import com.codename1.q.o;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.List;

public class WizardTest extends AppTest {

    @Test
    public void aFirstRunIsSetUpThroughTheWizardAndALaterStartSkipsIt() throws Exception {
        // An incoming SMS in the device's sms provider, which Ui.launch registers, so the SMS
        // backup has a message to carry.
        ContentValues sms = new ContentValues();
        sms.put("address", "+15550001");
        sms.put("body", "Lunch at noon?");
        sms.put("type", 1);
        activity.getContentResolver().insert(Uri.parse("content://sms/"), sms);

        Ui.press("BtnFacebook");
        Ui.awaitForm("FormWizardWelcome");
        Ui.press("BtnNext");
        Ui.chooseCloud("BtnDropBox");
        Ui.press("BtnNext");
        Ui.press("ChkBoxSMS");
        Ui.press("BtnNext");
        Ui.press("BtnSchBackupDay");
        Ui.press("BtnMonday");
        Ui.press("BtnFriday");
        Ui.press("BtnSchDayBack");
        ((aj) Ui.find("TextFieldSchTime")).b("07:30");
        Ui.press("BtnSchBackupTime");
        Ui.press("ChkBoxSchRunOnOff");
        Ui.press("BtnNext");
        Ui.press("ChkBoxEncryptionOnOff");
        Ui.press("BtnNext");
        ((aj) Ui.find("TextFieldEncryptProfile")).b("profile key");
        Ui.press("BtnEncryptProfileOk");
        Ui.press("BtnNext");
        Ui.awaitForm("FormMain");

        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        assertEquals(CloudProvider.DROPBOX, config.getEntries().get(0).getSource());
        assertTrue(config.isIncludeSms() && !config.isIncludePhotos() && config.isEncrypt() && config.isEnabled());
        // The two pressed days, Monday and Friday, as java.util.Calendar numbers them (MONDAY is
        // 2, FRIDAY is 6).
        assertEquals(List.of(2, 6), config.getScheduleDays());
        assertEquals("profile key", TempStorage.loadObject("PROFILE_ENCRYPTION_KEY"));
        Calendar at = Calendar.getInstance();
        // The trigger time is read back in the default time zone, so the 07:30 given on the
        // schedule form must come back as hour 7, minute 30.
        at.setTimeInMillis(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Kept to tell the main form shown after the backup apart from the one shown before it;
        // waiting on the name alone would pass at once.
        Object form = o.c().x();
        Ui.press("ButtonBackup");
        Ui.await("the main form again", () -> o.c().x() != form && "FormMain".equals(o.c().x().bi()));
        String folder = AppConstants.getHardwareId() + "/SMS/";
        byte[] stored = server.dropbox().file(folder + server.dropbox().list(folder).get(0));
        // ISO-8859-1 maps each byte to one char, so the raw upload can be searched for the
        // plaintext without decoding errors; only decrypting with the config's key yields the
        // message.
        assertFalse(new String(stored, "ISO-8859-1").contains("Lunch"));
        assertTrue(new String(new PbeInputStream(new ByteArrayInputStream(stored), config.getKey()).readAllBytes(), "UTF-8").contains("Lunch at noon?"));

        // A second launch with the setup saved skips the wizard: signing in leads straight to
        // FormMain.
        Ui.launch();
        Ui.press("BtnFacebook");
        Ui.awaitForm("FormMain");
    }
}
