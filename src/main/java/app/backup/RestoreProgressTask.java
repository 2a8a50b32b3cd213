/*
 * Handles one restore network event by the int that c() returns, along the same lines as the
 * backup task. The differences: the total stays fixed at totalSize, and code 3 redraws the
 * percentage from committed bytes alone. Bytes are counted only for the download request types or
 * a null g(). A user stop (-2) saves stop and reset actions and clears temporary data without
 * leaving the screen. A network stop (-1) clears temporary data and returns to the first screen.
 * Neither touches a scheduler flag.
 */
package app.backup;

import com.alrero.mobile.backup.TransferSession;
import com.alrero.mobile.oauth.OAuth2Client;
import com.alrero.mobile.cloud.box.request.BoxDownloadRequest;
import com.alrero.mobile.cloud.disk.request.DiskDownloadRequest;
import com.alrero.mobile.cloud.drive.request.DriveDownloadRequest;
import com.alrero.mobile.dropbox.request.DownloadFileRequest;
import com.alrero.mobile.dialog.NetworkRetry;
import com.alrero.mobile.backup2.TempStorage;
import com.codename1.g.n;
import com.codename1.q.o;

import java.io.IOException;
import java.util.Vector;

class RestoreProgressTask implements Runnable {

    final RestoreProgressListener listener;
    final com.codename1.q.b.a_2 event;

    RestoreProgressTask(final RestoreProgressListener listener,
            final com.codename1.q.b.a_2 event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        // Any event that is not an n throws ClassCastException at this cast.
        final n networkEvent = (n) this.event;
        // Built fresh for each event and used only by the -2 branch, so nothing saved by an
        // earlier event is reused.
        final Vector stopAction = new Vector();
        // events from the transfer session are ignored unless they carry a status message
        if (!(networkEvent.g() instanceof TransferSession) || networkEvent.c() == -5) {
            switch (networkEvent.c()) {
                case -5:
                    // -5 gets through even for TransferSession events, and its text goes to the
                    // status label.
                    this.listener.statusLabel.b(networkEvent.f());
                    this.listener.statusLabel.ag().G();
                    break;
                case -4:
                    // -4 text goes to detailLabel, and the status label is blanked.
                    this.listener.detailLabel.a(networkEvent.f());
                    this.listener.detailLabel.ag().G();
                    this.listener.statusLabel.b("");
                    this.listener.statusLabel.ag().G();
                    break;
                case -2:
                    // stopped by the user, clear everything
                    NetworkRetry.showInForeground((String) (this.listener.stateMachine.strings.get("StateMachine_RestoreStopped")),
                            (String) (this.listener.stateMachine.strings.get("StateMachine_RestoreStopRequest")),
                            (String) (this.listener.stateMachine.strings.get("Global.OK")),
                            null);
                    // send stop request
                    stopAction.addElement(0);
                    // The single action 0 is saved under DoAction before cleanup, and the state
                    // machine's pendingActions is not touched. If saving fails, a dialog reports
                    // it and cleanup continues anyway.
                    try {
                        TempStorage.saveObject("DoAction", stopAction);
                    } catch (IOException e) {
                        e.printStackTrace();
                        NetworkRetry.showInForeground((String) (this.listener.stateMachine.strings.get("Global.Error")),
                                "Error: " + e.getMessage(),
                                (String) (this.listener.stateMachine.strings.get("Global.OK")),
                                null);
                    }
                    // clear temp data
                    if (this.listener.audioSelected) this.listener.audioManager.clearTempData();
                    if (this.listener.bookmarkSelected) this.listener.bookmarkManager.clearTempData();
                    if (this.listener.contactSelected) this.listener.contactManager.clearTempData();
                    if (this.listener.smsSelected) this.listener.smsManager.clearTempData();
                    if (this.listener.photoSelected) this.listener.photoManager.clearTempData();
                    if (this.listener.videoSelected) this.listener.videoManager.clearTempData();
                    if (this.listener.whatsAppSelected) this.listener.whatsAppManager.clearTempData();
                    // TransferSession data is cleared whichever categories were selected.
                    TransferSession.getInstance().clearTempData();
                    // The stop command is passed to form.aD().d before the restore categories are
                    // reset, so that call happens even if the saves below fail.
                    this.listener.form.aD().d(this.listener.stopCommand);
                    // clear restore categories
                    Vector resetAction = new Vector();
                    // DoAction is written again with a new vector holding 0, and RestoreCat with a
                    // vector holding one empty string. Both saves share one try, so if the first
                    // throws, RestoreCat is not written.
                    resetAction.addElement(0);
                    Vector resetRestoreCatID = new Vector();
                    resetRestoreCatID.addElement("");
                    try {
                        TempStorage.saveObject("DoAction", resetAction);
                        TempStorage.saveObject("RestoreCat", resetRestoreCatID);
                    } catch (IOException e) {
                        e.printStackTrace();
                        NetworkRetry.showInForeground((String) (this.listener.stateMachine.strings.get("Global.Error")),
                                "Error: " + e.getMessage(),
                                (String) (this.listener.stateMachine.strings.get("Global.OK")),
                                null);
                    }
                    break;
                case -1:
                    // send user a message
                    NetworkRetry.showInForeground((String) (this.listener.stateMachine.strings.get("StateMachine_RestoreStopped")),
                            (String) (this.listener.stateMachine.strings.get("StateMachine_RestoreStoppedNetworkProblem")),
                            (String) (this.listener.stateMachine.strings.get("Global.OK")),
                            null);
                    // clear temporary restored data
                    if (this.listener.audioSelected) this.listener.audioManager.clearTempData();
                    if (this.listener.bookmarkSelected) this.listener.bookmarkManager.clearTempData();
                    if (this.listener.contactSelected) this.listener.contactManager.clearTempData();
                    if (this.listener.smsSelected) this.listener.smsManager.clearTempData();
                    if (this.listener.photoSelected) this.listener.photoManager.clearTempData();
                    if (this.listener.videoSelected) this.listener.videoManager.clearTempData();
                    if (this.listener.whatsAppSelected) this.listener.whatsAppManager.clearTempData();
                    // A network stop clears the same data as a user stop but saves neither
                    // DoAction nor RestoreCat.
                    TransferSession.getInstance().clearTempData();
                    // This listener has no buttons field, so form.aD() is passed where the backup
                    // task passes its listener's buttons.
                    this.listener.stateMachine.showFirstScreen(
                            this.listener.form,
                            this.listener.form.aD(),
                            this.listener.stopButton,
                            this.listener.progress,
                            this.listener.spaceRowLeft,
                            this.listener.spaceRowMiddle,
                            this.listener);
                    this.listener.form.aD().d(this.listener.stopCommand);
                    break;
            }

            // Only the download request types or a null g() reach the byte counting; codes -2 and
            // -1 arriving here match no case.
            if (networkEvent.g() instanceof DriveDownloadRequest
                    || networkEvent.g() instanceof DownloadFileRequest
                    || networkEvent.g() instanceof DiskDownloadRequest
                    || networkEvent.g() instanceof BoxDownloadRequest
                    || networkEvent.g() == null) {

                switch (networkEvent.c()) {
                    case 3:
                        if (!(networkEvent.g() instanceof OAuth2Client.RefreshRequest)) {
                            // Code 3 zeroes the chunk, so the percent reflects committed bytes
                            // only: 3,000,000 of 12,000,000 shows 25%.
                            this.listener.chunkBytes = 0;
                            // calculate percentage
                            int percent = (Double.valueOf(new Double(this.listener.transferredBytes + this.listener.chunkBytes).doubleValue() / new Double(this.listener.totalSize).doubleValue() * 100)).intValue();
                            // Clamping to 0..100 matches the icons index. A totalSize of 0 gives
                            // NaN, shown as 0%, when nothing is committed, and Infinity, shown as
                            // 100%, otherwise.
                            if (percent > 100) percent = 100;
                            if (percent < 0) percent = 0;
                            // The widgets are updated only when the text that bA() returns differs
                            // from the new percent string.
                            if (!this.listener.percentLabel.bA().equals(percent + "%")) {
                                this.listener.percentLabel.a(percent + "%");
                                this.listener.iconLabel.e(this.listener.stateMachine.icons[percent]);
                                o.c().x().s(0);
                            }
                        }
                        break;
                    case 4:
                        // Negative or unparsable values count as 0, and each code-4 event adds its
                        // value to the committed total once per arrival.
                        if (!(networkEvent.g() instanceof OAuth2Client.RefreshRequest)) { // transferred size
                            try {
                                this.listener.chunkBytes = Long.parseLong(networkEvent.f());
                                if (this.listener.chunkBytes < 0) this.listener.chunkBytes = 0;
                            } catch (Exception ex) {
                                this.listener.chunkBytes = 0;
                                ex.printStackTrace();
                            }
                            // update total
                            this.listener.transferredBytes = this.listener.transferredBytes + this.listener.chunkBytes;
                            // The shared list receives the new total; for example, 3,000,000 plus
                            // a 1,500,000 chunk stores 4,500,000.
                            this.listener.totals.set(0, new Long(this.listener.transferredBytes));

                            int percent_ = (Double.valueOf(new Double(this.listener.transferredBytes).doubleValue() / new Double(this.listener.totalSize).doubleValue() * 100)).intValue();
                            if (percent_ > 100) percent_ = 100;
                            if (percent_ < 0) percent_ = 0;

                            // The label and icon are set on every code-4 event, without the text
                            // comparison that code 3 makes and without calling o.c().x().s(0).
                            this.listener.percentLabel.a(percent_ + "%");
                            this.listener.iconLabel.e(this.listener.stateMachine.icons[percent_]);
                        }
                        break;
                }
            }
        }
    }
}
