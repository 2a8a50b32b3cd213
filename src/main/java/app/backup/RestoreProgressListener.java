/*
 * Like BackupProgressListener, its a method wraps each incoming event with this listener in a
 * RestoreProgressTask and passes it to o.c().a, and the task does all the work. The fields give
 * that task the per-category flags and managers to clear on a stop, the state machine, the widgets
 * to update and a fixed totalSize. Only chunkBytes and transferredBytes change, and tasks write to
 * them directly, so progress accumulates across events on this one listener.
 */
package app.backup;

import com.alrero.mobile.backup.AudioBackupManager;
import com.alrero.mobile.backup.BookmarkBackupManager;
import com.alrero.mobile.backup.ContactBackupManager;
import com.alrero.mobile.backup.PhotoBackupManager;
import com.alrero.mobile.backup.SmsBackupManager;
import com.alrero.mobile.backup.VideoBackupManager;
import com.alrero.mobile.backup.WhatsAppBackupManager;
import com.codename1.q.aj;
import com.codename1.q.b.b_2;
import com.codename1.q.j_2;
import com.codename1.q.k;
import com.codename1.q.o;
import com.codename1.q.w;

import java.util.ArrayList;

class RestoreProgressListener implements b_2 {

    final BackupStateMachine stateMachine;

    /**
     * Element 0 must be a Long holding the bytes already restored; it seeds transferredBytes and
     * receives each new committed total.
     */
    final ArrayList totals;
    final aj statusLabel;
    /**
     * Receives the text of -4 events, the role the progress label plays in the backup listener.
     */
    final w detailLabel;
    final boolean audioSelected;
    final AudioBackupManager audioManager;
    final boolean bookmarkSelected;
    final BookmarkBackupManager bookmarkManager;
    final boolean contactSelected;
    final ContactBackupManager contactManager;
    final boolean smsSelected;
    final SmsBackupManager smsManager;
    final boolean photoSelected;
    final PhotoBackupManager photoManager;
    final boolean videoSelected;
    final VideoBackupManager videoManager;
    final boolean whatsAppSelected;
    final WhatsAppBackupManager whatsAppManager;
    final k form;
    final com.codename1.q.d_2 stopButton;
    final com.codename1.q.l progress;
    final com.codename1.q.l spaceRowLeft;
    final com.codename1.q.l spaceRowMiddle;
    final j_2 stopCommand;
    /**
     * Denominator of every percentage. There is no mutable copy of it, since no event code handled
     * for a restore changes the total.
     */
    final long totalSize;
    final w percentLabel;
    final w iconLabel;
    long chunkBytes;
    /**
     * Starts at the value in totals, so a restore that resumes with 2,000,000 already counted
     * begins there instead of at 0.
     */
    long transferredBytes;

    RestoreProgressListener(final BackupStateMachine stateMachine,
            final ArrayList totals,
            final aj statusLabel,
            final w detailLabel,
            final boolean audioSelected,
            final AudioBackupManager audioManager,
            final boolean bookmarkSelected,
            final BookmarkBackupManager bookmarkManager,
            final boolean contactSelected,
            final ContactBackupManager contactManager,
            final boolean smsSelected,
            final SmsBackupManager smsManager,
            final boolean photoSelected,
            final PhotoBackupManager photoManager,
            final boolean videoSelected,
            final VideoBackupManager videoManager,
            final boolean whatsAppSelected,
            final WhatsAppBackupManager whatsAppManager,
            final k form,
            final com.codename1.q.d_2 stopButton,
            final com.codename1.q.l progress,
            final com.codename1.q.l spaceRowLeft,
            final com.codename1.q.l spaceRowMiddle,
            final j_2 stopCommand,
            final long totalSize,
            final w percentLabel,
            final w iconLabel) {

        this.stateMachine = stateMachine;
        this.totals = totals;
        this.statusLabel = statusLabel;
        this.detailLabel = detailLabel;
        this.audioSelected = audioSelected;
        this.audioManager = audioManager;
        this.bookmarkSelected = bookmarkSelected;
        this.bookmarkManager = bookmarkManager;
        this.contactSelected = contactSelected;
        this.contactManager = contactManager;
        this.smsSelected = smsSelected;
        this.smsManager = smsManager;
        this.photoSelected = photoSelected;
        this.photoManager = photoManager;
        this.videoSelected = videoSelected;
        this.videoManager = videoManager;
        this.whatsAppSelected = whatsAppSelected;
        this.whatsAppManager = whatsAppManager;
        this.form = form;
        this.stopButton = stopButton;
        this.progress = progress;
        this.spaceRowLeft = spaceRowLeft;
        this.spaceRowMiddle = spaceRowMiddle;
        this.stopCommand = stopCommand;
        this.totalSize = totalSize;

        this.percentLabel = percentLabel;
        this.iconLabel = iconLabel;

        chunkBytes = 0;
        // A totals list that is empty, or whose element 0 is not a Long, throws here.
        transferredBytes = ((Long) totals.get(0)).longValue();
    }

    @Override
    public void a(final com.codename1.q.b.a_2 evt) {
        // Each event gets its own task, and all of them update this listener's counters.
        o.c().a(new RestoreProgressTask(this, evt));
    }

}
