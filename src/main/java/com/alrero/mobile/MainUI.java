package com.alrero.mobile;

import app.backup.BackupStateMachine;

import com.alrero.mobile.api.SocialAccountInfo;
import com.alrero.mobile.backup.BackupIndex;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.HardwareBackup;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.mnative.KeyValueStore;
import com.alrero.mobile.oauth.AccessToken;
import com.alrero.mobile.oauth.TwitterToken;
import com.codename1.g.t;

/**
 * The app handler that MainUIStub starts: it registers the stored record types so that they can be
 * read back, and builds the state machine, which shows the first form. Started by the daily alarm,
 * it runs the backup; a backup or restore that was cut off is taken up again.
 */
public class MainUI {

    private BackupStateMachine stateMachine;

    public void start() {
        t.a("BackupConfig", BackupConfig.class);
        t.a("BackupRestoreReport", BackupRestoreReport.class);
        t.a("FileIndex", BackupIndex.FileIndex.class);
        t.a("HardwareBackupProfile", HardwareBackup.class);
        t.a("SocialAccountInfo", SocialAccountInfo.class);
        t.a("AccountInfo", AccountInfo.class);
        t.a("access_token20", AccessToken.class);
        t.a("TWITTER", TwitterToken.class);
        stateMachine = new BackupStateMachine("/theme");
        if (com.codename1.p.c_2.a(KeyValueStore.class).isLaunchedByScheduler()) {
            onScheduledLaunch();
        } else {
            com.codename1.q.o.c().a(() -> stateMachine.resumePendingAction());
        }
    }

    /** Called by the alarm receiver when the daily backup is due while the app is running. */
    public void onScheduledLaunch() {
        com.codename1.q.o.c().a(() -> stateMachine.backUpNow());
    }
}
