/*
 * Turns one network event into backup UI updates and cleanup, keyed on the int that c() returns.
 * Codes -5 and -4 update labels. Codes -2 and -1 show a dialog, clear the temporary data of each
 * selected category and of the transfer session, and reset the scheduler flag; -1 also returns to
 * the first screen. The byte codes drive the percentage: -3 sets the byte total, 2 shows progress
 * including the chunk in flight, and 4 commits that chunk to the listener's running total and to
 * its shared totals list.
 */
package app.backup;

import com.alrero.mobile.backup.TransferSession;
import com.alrero.mobile.oauth.OAuth2Client;
import com.alrero.mobile.cloud.box.request.BoxMetadataRequest;
import com.alrero.mobile.cloud.box.request.BoxUploadRequest;
import com.alrero.mobile.cloud.disk.request.DiskMetadataRequest;
import com.alrero.mobile.cloud.disk.request.DiskUploadRequest;
import com.alrero.mobile.cloud.drive.request.DriveMetadataRequest;
import com.alrero.mobile.dropbox.request.UploadRequest;
import com.alrero.mobile.gdrive.api.DriveUploadRequest;
import com.alrero.mobile.dialog.NetworkRetry;
import com.alrero.mobile.backup2.TempStorage;
import com.codename1.g.n;
import com.codename1.q.o;

import java.io.IOException;
import java.util.Vector;

class BackupProgressTask implements Runnable {

    final BackupProgressListener listener;
    final com.codename1.q.b.a_2 event;

    BackupProgressTask(final BackupProgressListener listener,
            final com.codename1.q.b.a_2 event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        // The cast assumes every event delivered here is an n; any other event type throws
        // ClassCastException before anything is updated.
        final n networkEvent = (n) this.event;
        // events from the transfer session are ignored unless they carry a status message
        if (!(networkEvent.g() instanceof TransferSession) || networkEvent.c() == -5) {

            switch (networkEvent.c()) {
                case -5:
                    // -5 is the one code still handled for TransferSession events; the string that
                    // f() returns goes to the status label.
                    this.listener.statusLabel.b(networkEvent.f());
                    this.listener.statusLabel.ag().G();
                    break;
                case -4:
                    // -4 moves the new text into the progress label and blanks the status label,
                    // so an older status line does not stay next to it.
                    this.listener.progressLabel.b(networkEvent.f());
                    this.listener.progressLabel.ag().G();
                    this.listener.statusLabel.b("");
                    this.listener.statusLabel.ag().G();
                    break;
                case -2:
                    // stopped by the user, clear everything
                    NetworkRetry.showInForeground((String) (this.listener.stateMachine.strings.get("StateMachine_BackupStopped")),
                            (String) (this.listener.stateMachine.strings.get("StateMachine_BackupStopRequest")),
                            (String) (this.listener.stateMachine.strings.get("Global.OK")),
                            null);
                    // send stop request
                    this.listener.stateMachine.pendingActions = new Vector();
                    // The state machine's pendingActions is replaced, not appended to, so it holds
                    // just the single action 0 when it is saved under DoAction.
                    this.listener.stateMachine.pendingActions.addElement(0);
                    try {
                        TempStorage.saveObject("DoAction", this.listener.stateMachine.pendingActions);
                    } catch (IOException e) {
                        // A failed save is reported in a dialog but does not stop the cleanup
                        // below, so temporary data is cleared even when the stop action was not
                        // stored.
                        e.printStackTrace();
                        NetworkRetry.showInForeground((String) (this.listener.stateMachine.strings.get("Global.Error")),
                                "Error: " + e.getMessage(),
                                (String) (this.listener.stateMachine.strings.get("Global.OK")),
                                null);
                    }
                    // Only the categories chosen for this run are cleared; the TransferSession
                    // data after them is cleared unconditionally.
                    if (this.listener.audioSelected) this.listener.audioManager.clearTempData();
                    if (this.listener.bookmarkSelected) this.listener.bookmarkManager.clearTempData();
                    if (this.listener.contactSelected) this.listener.contactManager.clearTempData();
                    if (this.listener.smsSelected) this.listener.smsManager.clearTempData();
                    if (this.listener.photoSelected) this.listener.photoManager.clearTempData();
                    if (this.listener.videoSelected) this.listener.videoManager.clearTempData();
                    if (this.listener.whatsAppSelected) this.listener.whatsAppManager.clearTempData();
                    TransferSession.getInstance().clearTempData();
                    // The scheduler's launch flag is cleared, so a later start is not taken for a
                    // scheduled one.
                    if (this.listener.keyValueStore.isLaunchedByScheduler()) this.listener.keyValueStore.clearSchedulerLaunchFlag();
                    // Both stop codes end by passing stopCommand to form.aD().d. For -2 the
                    // current screen is left as it is, whereas -1 calls showFirstScreen first.
                    this.listener.form.aD().d(this.listener.stopCommand);
                    break;
                case -1:
                    // send user a message
                    NetworkRetry.showInForeground((String) (this.listener.stateMachine.strings.get("StateMachine_BackupStopped")),
                            (String) (this.listener.stateMachine.strings.get("StateMachine_BackupStoppedNetworkProblem")),
                            (String) (this.listener.stateMachine.strings.get("Global.OK")),
                            null);
                    // clear temporary backup data
                    if (this.listener.audioSelected) this.listener.audioManager.clearTempData();
                    if (this.listener.bookmarkSelected) this.listener.bookmarkManager.clearTempData();
                    if (this.listener.contactSelected) this.listener.contactManager.clearTempData();
                    if (this.listener.smsSelected) this.listener.smsManager.clearTempData();
                    if (this.listener.photoSelected) this.listener.photoManager.clearTempData();
                    if (this.listener.videoSelected) this.listener.videoManager.clearTempData();
                    if (this.listener.whatsAppSelected) this.listener.whatsAppManager.clearTempData();
                    TransferSession.getInstance().clearTempData();
                    // This is the same cleanup as a user stop, except that nothing is saved under
                    // DoAction for a network stop.
                    if (this.listener.keyValueStore.isLaunchedByScheduler()) this.listener.keyValueStore.clearSchedulerLaunchFlag();
                    // Unlike a user stop, a network stop goes back to the first screen before the
                    // stop command is set as the back command.
                    this.listener.stateMachine.showFirstScreen(
                            this.listener.form,
                            this.listener.buttons,
                            this.listener.stopButton,
                            this.listener.progress,
                            this.listener.spaceRowLeft,
                            this.listener.spaceRowMiddle,
                            this.listener);
                    this.listener.form.aD().d(this.listener.stopCommand);
                    break;
            }

            // Byte counting runs only for events whose g() is one of the upload or metadata
            // request types, or null. A -2 or -1 event can also reach this switch but matches none
            // of its cases.
            if (networkEvent.g() instanceof DriveUploadRequest
                    || networkEvent.g() instanceof UploadRequest
                    || networkEvent.g() instanceof DriveMetadataRequest
                    || networkEvent.g() instanceof DiskUploadRequest
                    || networkEvent.g() instanceof DiskMetadataRequest
                    || networkEvent.g() instanceof BoxUploadRequest
                    || networkEvent.g() instanceof BoxMetadataRequest
                    || networkEvent.g() == null) {

                switch (networkEvent.c()) {
                    case -3:
                        // -3 replaces the total set in the constructor, so every percent computed
                        // after it divides by the size this event reports.
                        this.listener.totalBytes = Long.parseLong(networkEvent.f());
                        break;
                    case 2:
                        // For the four upload request types, the string that f() returns is parsed
                        // straight away. For other types, a metadata request zeroes the chunk, a
                        // RefreshRequest leaves the switch, and anything else, including a null
                        // g(), is parsed too.
                        if (!(networkEvent.g() instanceof DriveUploadRequest)
                                && !(networkEvent.g() instanceof UploadRequest)
                                && !(networkEvent.g() instanceof DiskUploadRequest)
                                && !(networkEvent.g() instanceof BoxUploadRequest)) {
                            if (networkEvent.g() instanceof BoxMetadataRequest
                                    || networkEvent.g() instanceof DiskMetadataRequest
                                    || networkEvent.g() instanceof DriveMetadataRequest) {
                                this.listener.chunkBytes = 0;
                            } else if (networkEvent.g() instanceof OAuth2Client.RefreshRequest) {
                                // This break exits the whole switch, skipping the percent update
                                // below and leaving chunkBytes at its old value.
                                break;
                            } else { // transferred size
                                try {
                                    this.listener.chunkBytes = Long.parseLong(networkEvent.f());
                                    // Negative values and unparsable strings both leave chunkBytes
                                    // at 0, so the shown percent never drops below the committed
                                    // total.
                                    if (this.listener.chunkBytes < 0) this.listener.chunkBytes = 0;
                                } catch (NumberFormatException nfe) {
                                    this.listener.chunkBytes = 0;
                                    nfe.printStackTrace();
                                }
                            }
                        } else { // transferred size
                            try {
                                this.listener.chunkBytes = Long.parseLong(networkEvent.f());
                                if (this.listener.chunkBytes < 0) this.listener.chunkBytes = 0;
                            } catch (NumberFormatException nfe) {
                                this.listener.chunkBytes = 0;
                                nfe.printStackTrace();
                            }
                        }

                        // Example: 4,000,000 committed plus a 1,000,000 chunk over 10,000,000
                        // gives 50.0, shown as 50%. With totalBytes at 0 the double division gives
                        // NaN or Infinity, which intValue turns into 0 or Integer.MAX_VALUE before
                        // the clamps.
                        int percent = (Double.valueOf(new Double(this.listener.transferredBytes + this.listener.chunkBytes).doubleValue() / new Double(this.listener.totalBytes).doubleValue() * 100)).intValue();
                        // Clamping keeps the value in 0..100, which is also the index into icons,
                        // so icons needs at least 101 entries.
                        if (percent > 100) percent = 100;
                        if (percent < 0) percent = 0;
                        // The widgets and o.c().x().s(0) are touched only when the text that bA()
                        // returns differs from the new percent string, so a run of events at the
                        // same percent costs one update.
                        if (!this.listener.percentLabel.bA().equals(percent + "%")) {
                            this.listener.percentLabel.a(percent + "%");
                            this.listener.iconLabel.e(this.listener.stateMachine.icons[percent]);
                            o.c().x().s(0);
                        }
                        break;
                    case 4:
                        // Unlike code 2, code 4 adds the chunk to transferredBytes. Each code-4
                        // event is therefore counted once per arrival, and the same value sent
                        // twice is added twice.
                        if (!(networkEvent.g() instanceof OAuth2Client.RefreshRequest)) { // transferred size
                            try {
                                this.listener.chunkBytes = Long.parseLong(networkEvent.f());
                                if (this.listener.chunkBytes < 0) this.listener.chunkBytes = 0;
                            } catch (Exception ex) {
                                this.listener.chunkBytes = 0;
                            }
                            // update total
                            this.listener.transferredBytes = this.listener.transferredBytes + this.listener.chunkBytes;
                            // Writing back into the shared list lets the creator of the listener
                            // see the committed total; for example, 4,000,000 plus 1,000,000
                            // stores 5,000,000.
                            this.listener.totals.set(0, new Long(this.listener.transferredBytes));

                            int percent_ = (Double.valueOf(new Double(this.listener.transferredBytes).doubleValue() / new Double(this.listener.totalBytes).doubleValue() * 100)).intValue();
                            if (percent_ > 100) percent_ = 100;
                            if (percent_ < 0) percent_ = 0;
                            // Here the label and icon are set on every code-4 event, with no check
                            // against the current text.
                            this.listener.percentLabel.a(percent_ + "%");
                            this.listener.iconLabel.e(this.listener.stateMachine.icons[percent_]);
                            o.c().x().s(0);
                        }
                        break;
                }
            }
        }
    }
}
