package com.alrero.mobile;

import app.backup.BackupStateMachine;

/**
 * The app handler that MainUIStub starts: it builds the state machine, which shows the first form.
 */
public class MainUI {

    private BackupStateMachine stateMachine;

    public void start() {
        stateMachine = new BackupStateMachine("/theme");
    }

    /** Called by the alarm receiver when the daily backup is due while the app is running. */
    public void onScheduledLaunch() {
    }
}
