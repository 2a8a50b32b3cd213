/*
 * Drives the app's screens by overriding the base state machine's event hooks, and keeps its
 * lasting state in TempStorage under keys such as "BackupConfig", "DoAction", "RestoreCat",
 * "SocialAccountInfo", "AutoSignIn" and "PROFILE_ENCRYPTION_KEY". A backup or restore builds one
 * manager per chosen category in an array indexed like CATEGORIES, sums their sizes, wires a
 * progress listener and a Stop command, writes "DoAction" and runs the managers in order on a
 * worker thread. Social sign-in runs signIn, then the OAuth client, then signedIn, which stores a
 * SocialAccountInfo that devices() and takeOverProfile later need. Choosing a cloud goes from
 * chooseCloud to cloudSignedIn, which writes the single destination entry that destination() reads
 * back.
 */
package app.backup;

import com.alrero.mobile.api.AuthRequest;
import com.alrero.mobile.api.CopyProfileRequest;
import com.alrero.mobile.api.GetProfileRequest;
import com.alrero.mobile.api.GetHardwareListRequest;
import com.alrero.mobile.api.SocialAccountInfo;
import com.alrero.mobile.backup.AbstractBackupManager;
import com.alrero.mobile.backup.AudioBackupManager;
import com.alrero.mobile.backup.BackupManager;
import com.alrero.mobile.backup.BookmarkBackupManager;
import com.alrero.mobile.backup.ContactBackupManager;
import com.alrero.mobile.backup.PhotoBackupManager;
import com.alrero.mobile.backup.SmsBackupManager;
import com.alrero.mobile.backup.VideoBackupManager;
import com.alrero.mobile.backup.WhatsAppBackupManager;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.AppConstants.SocialProvider;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.BackupDestination;
import com.alrero.mobile.backup2.BackupRestoreReport;
import com.alrero.mobile.backup2.EncryptionUtil;
import com.alrero.mobile.backup2.HardwareBackup;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.common.RequestSender;
import com.alrero.mobile.dialog.NetworkRetry;
import com.alrero.mobile.mnative.KeyValueStore;
import com.alrero.mobile.oauth.AccessToken;
import com.alrero.mobile.oauth.OAuth1Client;
import com.alrero.mobile.oauth.OAuth2Client;
import com.alrero.mobile.oauth.TwitterToken;
import com.codename1.g.n;
import com.codename1.q.aj;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;
import com.codename1.q.d_2;
import com.codename1.q.j_2;
import com.codename1.q.k;
import com.codename1.q.l;
import com.codename1.q.o;
import com.codename1.q.s;
import com.codename1.q.w;
import com.codename1.ui.CheckBox;
import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.Label;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.util.encoders.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The app's state machine: the base class routes every form event and click to a hook, and this
 * class overrides the hooks that hand each part of the app on to the next.
 */
public class BackupStateMachine extends app.ui.base.BackupStateMachine {

    /** Authorize URL, token URL and scope of each social sign-in, in AppConstants.SocialProvider order. */
    static final String[][] SOCIAL_OAUTH = {
        {"https://www.facebook.com/dialog/oauth", "https://graph.facebook.com/oauth/access_token", "public_profile,email"},
        {"https://accounts.google.com/o/oauth2/auth", "https://oauth2.googleapis.com/token", "openid email"},
        {"https://login.live.com/oauth20_authorize.srf", "https://login.live.com/oauth20_token.srf", "wl.signin"},
        {"https://api.twitter.com/oauth/authorize", "https://api.twitter.com/oauth/access_token", ""},
        {"https://api.weibo.com/oauth2/authorize", "https://api.weibo.com/oauth2/access_token", "email"},
        {"https://open.t.qq.com/cgi-bin/oauth2/authorize", "https://open.t.qq.com/cgi-bin/oauth2/access_token", "all"}};
    /**
     * These three values go unchanged into both the OAuth1Client and the OAuth2Client constructors
     * in signIn, so every provider in SOCIAL_OAUTH uses the same client id, secret and redirect
     * address.
     */
    static final String CLIENT_ID = "alrero-mobile";
    static final String CLIENT_SECRET = "alrero-mobile-secret";
    static final String REDIRECT_URI = "https://alrero.example/oauth/social";

    /** The app's texts, which the progress screens show. */
    final Hashtable strings = LocaleStrings.getInstance().getStrings();

    /** What a stopped backup or restore leaves to do at the next start, saved as "DoAction". */
    Vector pendingActions = new Vector();

    /** The progress icon for each percentage, 0 to 100. */
    final Image[] icons = new Image[101];

    /** The categories a backup or restore can take, by the names of their check boxes ("ChkBox" + name). */
    static final String[] CATEGORIES = {"Photos", "Videos", "Audio", "Contacts", "SMS", "Bookmarks", "WhatsApp"};

    /**
     * The order matters: the icons load first, then a saved "DoAction" replaces the empty default,
     * then the stored social sign-in may start, so resumePendingAction sees the saved actions.
     */
    public BackupStateMachine(String resourceFile) {
        super(resourceFile);
        try {
            for (int i = 0; i < icons.length; i++) {
                // The files are "/progress/0.png" to "/progress/100.png", one for each slot of the
                // 101-entry array. An IOException ends the loop, so that slot and every later one
                // stay null.
                icons[i] = Image.createImage("/progress/" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When nothing is stored the empty Vector stays, and both contains checks in
        // resumePendingAction are false, so nothing is resumed.
        Vector saved = (Vector) TempStorage.loadObject("DoAction");
        if (saved != null) {
            pendingActions = saved;
        }
        // With auto sign-in on, the stored social sign-in signs in again as a press of its button does
        final SocialAccountInfo info = (SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo");
        final s form = o.c().x();
        // Both a stored SocialAccountInfo and an "AutoSignIn" value equal to Boolean.TRUE are
        // needed. A missing flag counts as off.
        if (info != null && autoSignIn()) {
            // signIn runs inside a lambda handed to o.c().a, not directly in the constructor. It
            // uses the provider type that was saved with the account.
            o.c().a(() -> signIn(info.getSocialType(), form));
        }
    }

    /**
     * Nothing is cached in a field: each call asks c_2.a for the KeyValueStore again.
     */
    private static KeyValueStore device() {
        return com.codename1.p.c_2.a(KeyValueStore.class);
    }

    /**
     * Never returns null. With nothing stored, callers get a fresh default BackupConfig. A change
     * made through a setter lasts only once the caller passes the object to save("BackupConfig",
     * ...), as each settings handler here does.
     */
    private static BackupConfig config() {
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        return config == null ? new BackupConfig() : config;
    }

    /**
     * A failed write only shows the error dialog. The exception is not rethrown, so the caller
     * goes on as though the value were stored.
     */
    private void save(String name, Object value) {
        try {
            TempStorage.saveObject(name, value);
        } catch (IOException e) {
            NetworkRetry.showInForeground((String) strings.get("Global.Error"), e.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }

    /**
     * Photos (0), Videos (1), Contacts (3) and SMS (4) have their own flags. Audio (2), Bookmarks
     * (5) and WhatsApp (6) fall to the extra flag keyed by the category's name, for example
     * getExtraFlag("Audio"). choose must keep the same mapping, or a saved choice reads back
     * wrong.
     */
    private static boolean chosen(BackupConfig config, int category) {
        switch (category) {
            case 0: return config.isIncludePhotos();
            case 1: return config.isIncludeVideos();
            case 3: return config.isIncludeContacts();
            case 4: return config.isIncludeSms();
            default: return config.getExtraFlag(CATEGORIES[category]);
        }
    }

    /**
     * This mirrors chosen case by case, so whatever the backup source form writes here, chosen
     * reads back for the same index.
     */
    private static void choose(BackupConfig config, int category, boolean on) {
        switch (category) {
            case 0: config.setIncludePhotos(on); break;
            case 1: config.setIncludeVideos(on); break;
            case 3: config.setIncludeContacts(on); break;
            case 4: config.setIncludeSms(on); break;
            default: config.setExtraFlag(CATEGORIES[category], on);
        }
    }

    /**
     * The box is looked up by the name "ChkBox" plus the category, for example "ChkBoxSMS". This
     * is why the form's check boxes must carry exactly the names in CATEGORIES.
     */
    private CheckBox categoryBox(k form, int category) {
        return (CheckBox) a("ChkBox" + CATEGORIES[category], form);
    }

    /**
     * Select passes true and Edit passes false. Every one of the seven boxes is set, whatever its
     * state was before.
     */
    private void checkAll(k form, boolean on) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            categoryBox(form, i).setSelected(on);
        }
    }

    /** The manager of a category on the cloud; refresh reads the device's list of files anew. */
    private static AbstractBackupManager manager(int category, CloudManager cloud, boolean refresh) {
        // The index must match CATEGORIES, because backupSize and the listener constructors cast
        // by the same position. refresh only reaches the photo, video, audio and WhatsApp
        // managers. The default branch takes index 6 and any larger index.
        switch (category) {
            case 0: return PhotoBackupManager.getInstance(cloud, refresh, false);
            case 1: return VideoBackupManager.getInstance(cloud, refresh, false);
            case 2: return AudioBackupManager.getInstance(cloud, refresh);
            case 3: return ContactBackupManager.getInstance(cloud);
            case 4: return SmsBackupManager.getInstance(cloud);
            case 5: return BookmarkBackupManager.getInstance(cloud);
            default: return WhatsAppBackupManager.getInstance(cloud, refresh);
        }
    }

    /** How many bytes a backup of the category would send. */
    private static long backupSize(int category, AbstractBackupManager m) throws IOException {
        // Each case casts m to the manager type that manager() returns for the same index. A
        // manager made for a different index would fail with a ClassCastException here.
        switch (category) {
            case 0: return ((PhotoBackupManager) m).getPhotoTotalSize();
            case 1: return ((VideoBackupManager) m).getVideoTotalSize();
            case 2: return ((AudioBackupManager) m).totalSize();
            case 3: return ((ContactBackupManager) m).getEstimatedSize();
            case 4: return ((SmsBackupManager) m).getBackupFileSize();
            case 5: return ((BookmarkBackupManager) m).getFileSize();
            default: return ((WhatsAppBackupManager) m).getScannedTotalSize();
        }
    }

    /** The cloud that BackupConfig names as the destination. */
    private CloudManager destination() throws CloudException {
        BackupConfig config = config();
        // Only the first entry counts. cloudSignedIn clears the list before adding one, so at most
        // one entry is written by this class. With no entries, CloudManager.create gets null.
        return CloudManager.create(config.getEntries().isEmpty() ? null : config.getEntries().get(0).getSource());
    }

    /** Stops a run: the managers stop at their next check and the screen is told that the person stopped it. */
    private static j_2 stopCommand(final AbstractBackupManager[] managers, final b_2[] screen) {
        // The screen is passed as a one-element array because the command is built before the
        // listener exists. startBackup and startRestore fill screen[0] right after, and the
        // command reads it only when Stop is pressed.
        return new j_2("Stop") {
            public void a(a_2 evt) {
                for (AbstractBackupManager m : managers) {
                    // Null slots are categories that were not chosen for this run.
                    if (m != null) {
                        m.pause();
                    }
                }
                // Besides pausing each manager, the shared BackupManager is told to cancel
                // everything, and the screen's listener then gets a -2 event.
                BackupManager.getInstance().cancelAll();
                screen[0].a(new n(null, -2));
            }
        };
    }

    /**
     * True as soon as any chosen manager is paused. The worker threads use it to decide whether
     * "DoAction" may be reset to 0.
     */
    private static boolean stopped(AbstractBackupManager[] managers) {
        for (AbstractBackupManager m : managers) {
            if (m != null && m.isPaused()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The worker loops skip any manager whose isPaused is true, so each run clears the pause
     * first. The shared BackupManager is resumed after the managers, after an earlier Stop called
     * cancelAll.
     */
    private static void resume(AbstractBackupManager[] managers) {
        for (AbstractBackupManager m : managers) {
            if (m != null) {
                m.resume();
            }
        }
        BackupManager.getInstance().resume();
    }

    /** Shows the main form and backs up the chosen categories, as its Backup button does. */
    public void backUpNow() {
        // Whatever a("FormMain", null) returns is used as the form, so the progress lands on the
        // main form's components.
        startBackup(a("FormMain", (j_2) null));
    }

    /** Shows how much the backups take on the cloud: the cached account's uploaded bytes against its space. */
    @Override
    protected void onMainStarted(Form f) {
        try {
            // Every value comes from the cached AccountInfo; nothing is fetched here. If the cache
            // has nothing, the labels and slider stay as they were.
            AccountInfo account = BackupManager.getInstance().getAccountInfoCache(destination()).load();
            if (account != null) {
                // Bytes are divided by 1048576 to give whole MB. For example, 5,767,168 used bytes
                // show "5 MB", because the division truncates.
                getLabelBackupQuotaUsed(f).a(account.getUsedBytes() / 1048576 + " MB");
                getLabelBackupQuotaTotal(f).a((long) (account.getTotalSpace() / 1048576) + " MB");
                // Used times 100 divided by total gives the slider percentage: 250 MB used of 1000
                // MB gives 25.
                getSliderBackupQuota(f).setProgress((int) (account.getUsedBytes() * 100 / account.getTotalSpace()));
            }
        } catch (CloudException ex) {
            // no destination yet: the theme's values stay
        }
    }

    @Override
    protected void onMainBackupClicked(k c, a_2 e) {
        startBackup(c.aD());
    }

    /**
     * Backs up the categories BackupConfig holds to its destination on a thread of its own, with the
     * progress shown in place of the main form's Backup and Restore buttons.
     */
    private void startBackup(final k form) {
        // The config is read once and captured by the worker thread, so a Wi-Fi setting changed
        // during the run does not reach the managers.
        final BackupConfig config = config();
        final AbstractBackupManager[] m = new AbstractBackupManager[CATEGORIES.length];
        long total = 0;
        try {
            CloudManager cloud = destination();
            // Only chosen categories get a manager and add to the total. With photos at 300 MB and
            // contacts at 2 MB, total is 302 MB. A category the config leaves out stays null in m.
            for (int i = 0; i < m.length; i++) {
                if (chosen(config, i)) {
                    m[i] = manager(i, cloud, true);
                    total += backupSize(i, m[i]);
                }
            }
        } catch (CloudException | IOException ex) {
            NetworkRetry.showInForeground((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
            return;
        }
        resume(m);
        final Container buttons = getContainerCreateNewBackup(form);
        final Container progress = getContainerProgress(form);
        final d_2 stopButton = (d_2) a("BtnStop", form);
        final BackupProgressListener[] screen = new BackupProgressListener[1];
        // The stop command is built while screen[0] is still null. It is filled on the next
        // statement, before any Stop can be pressed.
        j_2 stop = stopCommand(m, screen);
        ArrayList totals = new ArrayList();
        totals.add(0L);
        // The listener gets each category as a has-it flag and the manager itself, in the order
        // audio, bookmarks, contacts, SMS, photos, videos, WhatsApp. That is indexes 2, 5, 3, 4,
        // 0, 1, 6, not CATEGORIES order.
        screen[0] = new BackupProgressListener(this, totals, total,
                (aj) a("TextAreaProgressStatus", form), (aj) a("TextAreaProgressDetail", form),
                m[2] != null, (AudioBackupManager) m[2], m[5] != null, (BookmarkBackupManager) m[5],
                m[3] != null, (ContactBackupManager) m[3], m[4] != null, (SmsBackupManager) m[4],
                m[0] != null, (PhotoBackupManager) m[0], m[1] != null, (VideoBackupManager) m[1],
                m[6] != null, (WhatsAppBackupManager) m[6], device(), form, buttons, stopButton, progress,
                getContainerSpaceRowLeft(form), getContainerSpaceRowMiddle(form), stop,
                (w) a("LabelProgressPercent", form), (w) a("LabelProgressIcon", form));
        buttons.ag().b(buttons);
        form.aD().d(stop);
        stopButton.a(stop);
        final BackupProgressListener listener = screen[0];
        // "DoAction" is set to [1] and saved before the thread starts. If the app ends mid-run,
        // resumePendingAction finds 1 and starts the backup again.
        pendingActions = new Vector();
        pendingActions.addElement(1);
        save("DoAction", pendingActions);
        // On the thread named "Backup", the managers run one after another in array order: photos,
        // videos, audio, contacts, SMS, bookmarks, WhatsApp. A manager paused by Stop before its
        // turn is skipped. The callback passed to backup ignores its event.
        new Thread(() -> {
            try {
                for (AbstractBackupManager manager : m) {
                    if (manager != null && !manager.isPaused()) {
                        manager.backup(this, listener, evt -> { }, config.isWifiOnly());
                    }
                }
            } catch (CloudException | IOException ex) {
                listener.a(new n(null, -1, ex.getMessage()));
                return;
            }
            // A stopped run keeps "DoAction" at [1], so resumePendingAction would start it again.
            // Only a run where no manager is paused writes [0] and may show the finished
            // notification.
            if (!stopped(m)) {
                pendingActions = new Vector();
                pendingActions.addElement(0);
                save("DoAction", pendingActions);
                // The scheduler's launch flag is cleared only after a completed backup, not after
                // a stopped one.
                if (device().isLaunchedByScheduler()) {
                    device().clearSchedulerLaunchFlag();
                }
                if (config.isNotifyOnFinish()) {
                    device().showNotification(AppConstants.appName, (String) strings.get("Constant_MESSAGE_YOUR_BACKUP_COMPLETED"));
                }
            }
            // This is reached both after completion and after Stop. It passes null for the two
            // space rows that startBackup fetched for the listener.
            showFirstScreen(form, buttons, stopButton, progress, null, null, listener);
        }, "Backup").start();
    }

    @Override
    protected void onRestoreRestoreClicked(k c, a_2 e) {
        // The names of the checked boxes are gathered. With Photos and SMS checked this gives
        // ["Photos", "SMS"]. With nothing checked the Vector is empty, no manager is made, total
        // is 0 and the thread runs nothing.
        Vector categories = new Vector();
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (categoryBox(c.aD(), i).isSelected()) {
                categories.addElement(CATEGORIES[i]);
            }
        }
        startRestore(c.aD(), categories);
    }

    /** Restores the categories from the destination on a thread of their own, with the progress on the restore form. */
    private void startRestore(final k form, final Vector categories) {
        // Unlike startBackup, the managers are made with refresh false, and the total comes from
        // each manager's getTotalSize, not from backupSize.
        final AbstractBackupManager[] m = new AbstractBackupManager[CATEGORIES.length];
        long total = 0;
        try {
            CloudManager cloud = destination();
            for (int i = 0; i < m.length; i++) {
                // The match is on the category name, which is why RestoreCat can be stored and
                // read back as plain names.
                if (categories.contains(CATEGORIES[i])) {
                    m[i] = manager(i, cloud, false);
                    total += m[i].getTotalSize();
                }
            }
        } catch (CloudException | IOException ex) {
            NetworkRetry.showInForeground((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
            return;
        }
        resume(m);
        // The config is read only after the managers are made, and the thread keeps it for the
        // Wi-Fi flag.
        final BackupConfig config = config();
        final d_2 stopButton = (d_2) a("BtnRestoreStop", form);
        final RestoreProgressListener[] screen = new RestoreProgressListener[1];
        j_2 stop = stopCommand(m, screen);
        ArrayList totals = new ArrayList();
        totals.add(0L);
        // As in startBackup, the managers go in the order 2, 5, 3, 4, 0, 1, 6. Here total comes
        // after the stop command, and null fills the two space-row slots.
        screen[0] = new RestoreProgressListener(this, totals,
                (aj) a("TextAreaRestoreStatus", form), (w) a("LabelRestoreDetail", form),
                m[2] != null, (AudioBackupManager) m[2], m[5] != null, (BookmarkBackupManager) m[5],
                m[3] != null, (ContactBackupManager) m[3], m[4] != null, (SmsBackupManager) m[4],
                m[0] != null, (PhotoBackupManager) m[0], m[1] != null, (VideoBackupManager) m[1],
                m[6] != null, (WhatsAppBackupManager) m[6], form, stopButton,
                (l) a("ContainerRestoreProgress", form), null, null, stop, total,
                (w) a("LabelRestorePercent", form), (w) a("LabelRestoreIcon", form));
        form.aD().d(stop);
        stopButton.a(stop);
        final RestoreProgressListener listener = screen[0];
        // [2] and the category names are both saved before the thread starts, so
        // resumePendingAction can restore the same categories.
        pendingActions = new Vector();
        pendingActions.addElement(2);
        save("DoAction", pendingActions);
        save("RestoreCat", categories);
        // This is the same loop as backup, calling restore, but with no notification and no
        // scheduler flag at the end.
        new Thread(() -> {
            try {
                for (AbstractBackupManager manager : m) {
                    if (manager != null && !manager.isPaused()) {
                        manager.restore(this, listener, evt -> { }, config.isWifiOnly());
                    }
                }
            } catch (CloudException | IOException ex) {
                listener.a(new n(null, -1, ex.getMessage()));
                return;
            }
            if (!stopped(m)) {
                pendingActions = new Vector();
                pendingActions.addElement(0);
                save("DoAction", pendingActions);
            }
            // form.aD() goes in where startBackup passes its buttons container, and null where it
            // passes progress.
            showFirstScreen(form, form.aD(), stopButton, null, null, null, listener);
        }, "Restore").start();
    }

    /** Starts again a backup or restore that was running when the app last stopped, as "DoAction" and "RestoreCat" say. */
    public void resumePendingAction() {
        // contains(1) boxes to Integer 1, matching the Integer that addElement(1) stored. If both
        // 1 and 2 were present, backup would win. [0] or an empty Vector starts nothing.
        if (pendingActions.contains(1)) {
            backUpNow();
        } else if (pendingActions.contains(2) && TempStorage.loadObject("RestoreCat") != null) {
            // A restore is resumed only when "RestoreCat" was saved as well. The categories are
            // read again from storage, not kept from the check.
            startRestore(a("FormRestore", (j_2) null), (Vector) TempStorage.loadObject("RestoreCat"));
        }
    }

    @Override
    protected void onBackupSourceStarted(Form f) {
        // Each box shows the stored choice through chosen, so Audio, Bookmarks and WhatsApp come
        // from the extra flags.
        BackupConfig config = config();
        for (int i = 0; i < CATEGORIES.length; i++) {
            categoryBox(f, i).setSelected(chosen(config, i));
        }
    }

    /** Leaving the form keeps the chosen categories in BackupConfig. */
    @Override
    protected void onBackupSourceExited(Form f) {
        // All seven boxes are written back on exit, and the config is saved once at the end. The
        // wizard's source form does the same through onWizardBackupSourceExited.
        BackupConfig config = config();
        for (int i = 0; i < CATEGORIES.length; i++) {
            choose(config, i, categoryBox(f, i).isSelected());
        }
        save("BackupConfig", config);
    }

    @Override
    protected void onBackupSourceSelectClicked(k c, a_2 e) {
        // Select checks all seven boxes and Edit clears them. Nothing is saved until the form is
        // exited.
        checkAll(c.aD(), true);
    }

    @Override
    protected void onBackupSourceEditClicked(k c, a_2 e) {
        checkAll(c.aD(), false);
    }

    @Override
    protected void onRestoreSelectClicked(k c, a_2 e) {
        // These are the same two actions on the restore form. The restore reads the boxes directly
        // when Restore is pressed.
        checkAll(c.aD(), true);
    }

    @Override
    protected void onRestoreEditClicked(k c, a_2 e) {
        checkAll(c.aD(), false);
    }

    @Override
    protected void onSettingsStarted(Form f) {
        // The three boxes show the stored Wi-Fi-only, notify-on-finish and encrypt flags. The
        // wizard's Others form reuses this.
        BackupConfig config = config();
        getChkBoxWifiOnOff(f).setSelected(config.isWifiOnly());
        getChkBoxNotificationOnOff(f).setSelected(config.isNotifyOnFinish());
        getChkBoxEncryptionOnOff(f).setSelected(config.isEncrypt());
    }

    @Override
    protected void onSettingsWifiOnOffClicked(k c, a_2 e) {
        // Each toggle reloads the config, changes only its own flag and saves at once. The three
        // toggles cannot overwrite each other's values.
        BackupConfig config = config();
        config.setWifiOnly(((CheckBox) c).isSelected());
        save("BackupConfig", config);
    }

    @Override
    protected void onSettingsNotificationOnOffClicked(k c, a_2 e) {
        BackupConfig config = config();
        config.setNotifyOnFinish(((CheckBox) c).isSelected());
        save("BackupConfig", config);
    }

    @Override
    protected void onSettingsEncryptionOnOffClicked(k c, a_2 e) {
        BackupConfig config = config();
        config.setEncrypt(((CheckBox) c).isSelected());
        save("BackupConfig", config);
    }

    @Override
    protected void onEncryptProfileOkClicked(k c, a_2 e) {
        // The key is saved and uploaded before the handler moves on to "FormSettings".
        saveProfileKey(c.aD());
        a("FormSettings", (j_2) null);
    }

    /** Keeps the profile key typed on the form and uploads the profile again, so the service holds it under that key. */
    private void saveProfileKey(k form) {
        // The text is stored as typed, even when empty. takeOverProfile reads the same
        // "PROFILE_ENCRYPTION_KEY" and treats null or empty as "N".
        save("PROFILE_ENCRYPTION_KEY", getTextFieldEncryptProfile(form).getText());
        try {
            // If the upload fails, only the error shows, and the key stays stored.
            BackupManager.getInstance().uploadHardwareProfile();
        } catch (IOException ex) {
            NetworkRetry.showInForeground((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }

    @Override
    protected void onScheduleStarted(Form f) {
        // The time is formatted with two digits each: hour 7, minute 5 gives "07:05". The same
        // text goes to the label and to the time field.
        BackupConfig config = config();
        getChkBoxSchRunOnOff(f).setSelected(config.isEnabled());
        String time = String.format("%02d:%02d", config.getScheduleHour(), config.getScheduleMinute());
        getLabelSchBackupTimeDescription(f).a(time);
        ((aj) a("TextFieldSchTime", f)).b(time);
        String days = "";
        // Days are stored as 1 to 7 and index DAYS at day - 1, in list order. [2, 4] gives "Monday
        // Wednesday", and an empty list gives "".
        for (int day : config.getScheduleDays()) {
            days += (days.isEmpty() ? "" : " ") + DAYS[day - 1];
        }
        getLabelSchBackupDayDescription(f).a(days);
    }

    /** Turns the daily backup on or off; the alarm reads the days and time from BackupConfig. */
    @Override
    protected void onScheduleSchRunOnOffClicked(k c, a_2 e) {
        BackupConfig config = config();
        // The flag is saved before the scheduler is told, so the scheduler finds the new value in
        // BackupConfig.
        config.setEnabled(((CheckBox) c).isSelected());
        save("BackupConfig", config);
        if (config.isEnabled()) {
            device().enableScheduler();
        } else {
            device().disableScheduler();
        }
    }

    /** Takes the time ("hh:mm") typed beside the button as the schedule's hour and minute. */
    @Override
    protected void onScheduleBackupTimeClicked(k c, a_2 e) {
        // The field is trimmed and split on ":". " 7:30 " gives hour 7 and minute 30. Text with no
        // colon or with non-digits throws on the lines below, and this method does not catch it.
        String[] time = ((aj) a("TextFieldSchTime", c.aD())).getText().trim().split(":");
        BackupConfig config = config();
        config.setScheduleHour(Integer.parseInt(time[0]));
        config.setScheduleMinute(Integer.parseInt(time[1]));
        save("BackupConfig", config);
        // The label is rebuilt from the stored numbers, so "7:5" shows as "07:05".
        getLabelSchBackupTimeDescription(c.aD()).a(String.format("%02d:%02d", config.getScheduleHour(), config.getScheduleMinute()));
        // The scheduler is called again only when the schedule is on, so a changed time reaches
        // it. When the schedule is off, the time is only stored.
        if (config.isEnabled()) {
            device().enableScheduler();
        }
    }

    /**
     * Index 0 is Sunday, so day numbers 1 to 7 map to DAYS[day - 1].
     */
    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    @Override
    protected void onScheduleBackupDayStarted(Form f) {
        BackupConfig config = config();
        // Each day's tick label, for example "LabelMondayTick", shows "x" when that day is
        // scheduled and empty text otherwise.
        for (int day = 1; day <= DAYS.length; day++) {
            ((w) a("Label" + DAYS[day - 1] + "Tick", f)).a(config.getScheduleDays().contains(day) ? "x" : "");
        }
    }

    /** A day button adds the day to the scheduled ones, or takes it out (1 = Sunday to 7 = Saturday, as Calendar counts). */
    private void toggleDay(k button, int day) {
        BackupConfig config = config();
        // The (Integer) cast makes this List.remove(Object). Without it, remove(int) would remove
        // by position. remove returns false when the day is absent, and only then is it added, so
        // toggling 4 on [2, 4] gives [2], and toggling 6 gives [2, 6].
        if (!config.getScheduleDays().remove((Integer) day)) {
            config.getScheduleDays().add(day);
        }
        // The list is saved before the tick is redrawn and before the scheduler is told, so both
        // see the new days.
        save("BackupConfig", config);
        ((w) a("Label" + DAYS[day - 1] + "Tick", button.aD())).a(config.getScheduleDays().contains(day) ? "x" : "");
        if (config.isEnabled()) {
            device().enableScheduler();
        }
    }

    @Override
    protected void onScheduleBackupDaySundayClicked(k c, a_2 e) {
        // Each weekday handler passes its Calendar-style number, from Sunday 1 to Saturday 7. The
        // wizard's day handlers pass the same numbers.
        toggleDay(c, 1);
    }

    @Override
    protected void onScheduleBackupDayMondayClicked(k c, a_2 e) {
        toggleDay(c, 2);
    }

    @Override
    protected void onScheduleBackupDayTuesdayClicked(k c, a_2 e) {
        toggleDay(c, 3);
    }

    @Override
    protected void onScheduleBackupDayWednesdayClicked(k c, a_2 e) {
        toggleDay(c, 4);
    }

    @Override
    protected void onScheduleBackupDayThursdayClicked(k c, a_2 e) {
        toggleDay(c, 5);
    }

    @Override
    protected void onScheduleBackupDayFridayClicked(k c, a_2 e) {
        toggleDay(c, 6);
    }

    @Override
    protected void onScheduleBackupDaySaturdayClicked(k c, a_2 e) {
        toggleDay(c, 7);
    }

    @Override
    protected void onHistoryStarted(Form f) {
        showHistory();
    }

    /** Turns the history round: newest first or oldest first. */
    @Override
    protected void onHistorySortingClicked(k c, a_2 e) {
        BackupRestoreReport report = (BackupRestoreReport) TempStorage.loadObject("BackupRestoreReport");
        if (report != null) {
            // Only a stored value equal to DESCENDING's name counts as descending. Any other
            // value, including null, flips to DESCENDING.
            boolean descending = BackupRestoreReport.SortOrder.DESCENDING.name().equals(report.getSortOrder());
            report.setSortOrder((descending ? BackupRestoreReport.SortOrder.ASCENDING : BackupRestoreReport.SortOrder.DESCENDING).name());
            save("BackupRestoreReport", report);
            showHistory();
        }
    }

    /** Lists the report's entries, one label each, in the report's order. */
    private void showHistory() {
        Container list = getContainerHistoryCenter();
        // The report is read only after list.i(). With no stored report, the method returns
        // without adding rows or changing the sort labels.
        list.i();
        BackupRestoreReport report = (BackupRestoreReport) TempStorage.loadObject("BackupRestoreReport");
        if (report == null) {
            return;
        }
        boolean descending = BackupRestoreReport.SortOrder.DESCENDING.name().equals(report.getSortOrder());
        // The entries are sorted in a copy, so the report's own list keeps its stored order.
        ArrayList<BackupRestoreReport.ReportEntry> entries = new ArrayList<>(report.getReports());
        Collections.sort(entries, descending ? BackupRestoreReport.descendingDateComparator : BackupRestoreReport.ascendingDateComparator);
        // A new formatter is made on each call. The pattern gives a 24-hour time with seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (BackupRestoreReport.ReportEntry entry : entries) {
            Label row = new Label();
            // Title, category and description are each looked up as text keys, so an entry can
            // hold either a key or literal text.
            row.a(format.format(entry.getCreatedDate()) + " " + text(entry.getTitle()) + " " + text(entry.getCategory())
                    + ": " + text(entry.getDescription()));
            list.a(row);
        }
        getLabelSortingTitle().a(descending ? "Newest first" : "Oldest first");
        getLabelHistorySortingArrow().a(descending ? "v" : "^");
    }

    /**
     * A key missing from the texts is shown as it is. A null key makes Hashtable.containsKey throw
     * NullPointerException.
     */
    private String text(String key) {
        return strings.containsKey(key) ? (String) strings.get(key) : key;
    }

    /** Lists the user's devices that the backup service knows, one check box each. */
    @Override
    protected void onRestoreHardwareListStarted(Form f) {
        Container list = getContainerHardwareList(f);
        // Each device becomes an unchecked box named with its hardware id and labelled with its
        // display name. The Next handler compares against that id.
        list.i();
        try {
            for (BackupDestination device : devices()) {
                CheckBox row = new CheckBox();
                row.setName(device.getHardwareId());
                row.a(device.getHardwareDisplayName());
                list.a(row);
            }
        } catch (CloudException ex) {
            // A failure shows the error. Rows added before it stay listed.
            NetworkRetry.showInForeground((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }

    /** The user's devices that the backup service knows. */
    private static ArrayList<BackupDestination> devices() throws CloudException {
        // Needs a stored SocialAccountInfo, that is, a signed-in user. The service's login name
        // and session token, and this device's id, go with the request.
        SocialAccountInfo info = (SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo");
        return new GetHardwareListRequest().getHardwareList(info.getLoginName(), info.getLoginToken(), AppConstants.getHardwareId());
    }

    /** Brings the indexes of the chosen device (none chosen: this one) and opens the restore form for them. */
    @Override
    protected void onRestoreHardwareListNextClicked(k c, a_2 e) {
        Container list = getContainerHardwareList(c.aD());
        // Each checked device other than this one has its profile taken over first, then its
        // indexes copied. Because takeOverProfile has just replaced BackupConfig, destination()
        // then points at that device's cloud. The first failure shows the error and stays on this
        // form.
        for (int i = 0; i < list.M(); i++) {
            CheckBox row = (CheckBox) list.e(i);
            if (row.isSelected() && !row.bi().equals(AppConstants.getHardwareId())) {
                try {
                    takeOverProfile(row.bi(), row.bA());
                    BackupManager.getInstance().copyIndexesFromCloud(destination(), row.bi());
                } catch (CloudException | IOException | InvalidCipherTextException ex) {
                    NetworkRetry.showInForeground((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
                    return;
                }
            }
        }
        // With no device checked, or only this device checked, the loop does nothing and the
        // restore form opens directly.
        a("FormRestore", (j_2) null);
    }

    @Override
    protected void onRestoreHardwareListSelectClicked(k c, a_2 e) {
        // Checks every row, this device's own row included. The Next handler skips that row.
        Container list = getContainerHardwareList(c.aD());
        for (int i = 0; i < list.M(); i++) {
            ((CheckBox) list.e(i)).setSelected(true);
        }
    }

    /**
     * Takes over another device's profile from the backup service, the reverse of
     * BackupManager.uploadHardwareProfile: its settings with their file key, its cloud account and
     * token become this device's, and the service copies the profile to this device.
     */
    private void takeOverProfile(String hardwareId, String displayName) throws CloudException, IOException, InvalidCipherTextException {
        SocialAccountInfo info = (SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo");
        String key = (String) TempStorage.loadObject("PROFILE_ENCRYPTION_KEY");
        // "N" marks no key. The same value is sent to the service and means no decryption below.
        if (key == null || key.equals("")) {
            key = "N";
        }
        String profile = new GetProfileRequest().fetchProfile(info.getLoginName(), info.getLoginToken(), hardwareId,
                displayName, key);
        if (profile == null) {
            throw new CloudException("Cannot get profile");
        }
        // The profile comes as Base64 text. Only when a real key is set are the decoded bytes
        // decrypted with it. A wrong key surfaces as InvalidCipherTextException to the caller.
        byte[] data = Base64.decode(profile);
        if (!key.equals("N")) {
            data = EncryptionUtil.decrypt(key, data);
        }
        // try-with-resources closes the stream before the next line reads the same
        // "HardwareBackupProfile" name back as a HardwareBackup.
        try (OutputStream os = com.codename1.g.s.a().b("HardwareBackupProfile")) {
            os.write(data);
        }
        HardwareBackup hardware = (HardwareBackup) TempStorage.loadObject("HardwareBackupProfile");
        // The other device's settings, cloud account and cloud token overwrite this device's. The
        // token is stored under the account type's token key.
        TempStorage.saveObject("BackupConfig", hardware.getBackupConfig());
        TempStorage.saveObject("CloudAccountInfo", hardware.getAccountInfo());
        TempStorage.saveObject(hardware.getAccountInfo().getAccountType().getTokenKey(), hardware.getAccessToken());
        // The copy request runs last, after the profile has been stored locally, and uses the same
        // key.
        new CopyProfileRequest().copyProfile(info.getLoginName(), info.getLoginToken(), hardwareId,
                AppConstants.getHardwareId(), key);
    }

    /**
     * Puts the main screen, with its Backup and Restore buttons, back in place of a progress screen
     * and stops the screen's listener from getting transfer events.
     */
    void showFirstScreen(k form, l buttons, d_2 stopButton, l progress, l spaceRowLeft, l spaceRowMiddle, b_2 listener) {
        // Only the listener argument is used here. It is removed before a("FormMain", null) is
        // called.
        com.codename1.g.o.g().removeProgressListener(listener);
        a("FormMain", (j_2) null);
    }


    /** Each form's navigation buttons: the form they open, and back to the form they came from. */
    @Override
    protected void onMainSettingsClicked(k c, a_2 e) {
        // Each navigation handler only passes a form name to a. None of them reads or writes
        // state.
        a("FormSettings", (j_2) null);
    }

    @Override
    protected void onMainHistoryClicked(k c, a_2 e) {
        a("FormHistory", (j_2) null);
    }

    @Override
    protected void onMainRestoreClicked(k c, a_2 e) {
        a("FormRestoreHardwareList", (j_2) null);
    }

    @Override
    protected void onSettingsBackClicked(k c, a_2 e) {
        a("FormMain", (j_2) null);
    }

    @Override
    protected void onSettingsBackupSourceClicked(k c, a_2 e) {
        a("FormBackupSource", (j_2) null);
    }

    @Override
    protected void onSettingsDestinationClicked(k c, a_2 e) {
        a("Destination", (j_2) null);
    }

    @Override
    protected void onSettingsBackupScheduleClicked(k c, a_2 e) {
        a("Schedule", (j_2) null);
    }

    @Override
    protected void onSettingsEncryptProfileClicked(k c, a_2 e) {
        a("FormEncryptProfile", (j_2) null);
    }

    @Override
    protected void onSettingsAccountClicked(k c, a_2 e) {
        a("FormAccount", (j_2) null);
    }

    @Override
    protected void onAccountSocialAccountBackClicked(k c, a_2 e) {
        a("FormSettings", (j_2) null);
    }

    @Override
    protected void onScheduleBackClicked(k c, a_2 e) {
        a("FormSettings", (j_2) null);
    }

    @Override
    protected void onScheduleBackupDayClicked(k c, a_2 e) {
        a("ScheduleBackupDay", (j_2) null);
    }

    @Override
    protected void onScheduleBackupDaySchDayBackClicked(k c, a_2 e) {
        a("Schedule", (j_2) null);
    }

    @Override
    protected void onDestinationBackClicked(k c, a_2 e) {
        a("FormSettings", (j_2) null);
    }

    @Override
    protected void onBackupSourceBackClicked(k c, a_2 e) {
        a("FormSettings", (j_2) null);
    }

    @Override
    protected void onEncryptProfileBackClicked(k c, a_2 e) {
        a("FormSettings", (j_2) null);
    }

    @Override
    protected void onHistoryBackClicked(k c, a_2 e) {
        a("FormMain", (j_2) null);
    }

    @Override
    protected void onRestoreBackClicked(k c, a_2 e) {
        a("FormMain", (j_2) null);
    }

    /** Whether the backup service listed this device when the wizard began: FormRemindOverriden comes before the destination. */
    private boolean listed;

    /** The setup wizard of a first run: each form hands on to the settings code and opens the next. */
    @Override
    protected void onWizardWelcomeNextClicked(k c, a_2 e) {
        // listed starts false on each press. Any device entry whose id matches this device's sets
        // it. If the request fails, matches found before the failure still count, and the dialog
        // shows.
        listed = false;
        try {
            for (BackupDestination device : devices()) {
                listed |= device.getHardwareId().equals(AppConstants.getHardwareId());
            }
        } catch (CloudException ex) {
            NetworkRetry.showInForeground((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
        }
        a(listed ? "FormRemindOverriden" : "FormWizardDestination", (j_2) null);
    }

    @Override
    protected void onRemindOverridenNextClicked(k c, a_2 e) {
        a("FormWizardDestination", (j_2) null);
    }

    @Override
    protected void onRemindOverridenBackClicked(k c, a_2 e) {
        a("FormWizardWelcome", (j_2) null);
    }

    @Override
    protected void onWizardDestinationNextClicked(k c, a_2 e) {
        a("FormWizardBackupSource", (j_2) null);
    }

    @Override
    protected void onWizardDestinationBackClicked(k c, a_2 e) {
        // Back returns to whichever form Next came from, chosen by the same listed flag.
        a(listed ? "FormRemindOverriden" : "FormWizardWelcome", (j_2) null);
    }

    @Override
    protected void onWizardBackupSourceStarted(Form f) {
        // The wizard's forms call the settings handlers, so the wizard and the settings forms read
        // and write the same BackupConfig.
        onBackupSourceStarted(f);
    }

    @Override
    protected void onWizardBackupSourceExited(Form f) {
        onBackupSourceExited(f);
    }

    @Override
    protected void onWizardBackupSourceSelectClicked(k c, a_2 e) {
        // Select and Edit on the wizard's source form check or clear all seven boxes, as on the
        // settings form.
        checkAll(c.aD(), true);
    }

    @Override
    protected void onWizardBackupSourceEditClicked(k c, a_2 e) {
        checkAll(c.aD(), false);
    }

    @Override
    protected void onWizardBackupSourceNextClicked(k c, a_2 e) {
        a("FormWizardSchedule", (j_2) null);
    }

    @Override
    protected void onWizardScheduleStarted(Form f) {
        // The wizard's schedule form shares the settings code for its display, the on/off toggle
        // and the time.
        onScheduleStarted(f);
    }

    @Override
    protected void onWizardScheduleSchRunOnOffClicked(k c, a_2 e) {
        onScheduleSchRunOnOffClicked(c, e);
    }

    @Override
    protected void onWizardScheduleBackupTimeClicked(k c, a_2 e) {
        onScheduleBackupTimeClicked(c, e);
    }

    @Override
    protected void onWizardScheduleBackupDayClicked(k c, a_2 e) {
        a("FormWizardBackupDay", (j_2) null);
    }

    @Override
    protected void onWizardScheduleNextClicked(k c, a_2 e) {
        a("FormWizardOthers", (j_2) null);
    }

    @Override
    protected void onWizardScheduleBackClicked(k c, a_2 e) {
        a("FormWizardBackupSource", (j_2) null);
    }

    @Override
    protected void onWizardBackupDayStarted(Form f) {
        onScheduleBackupDayStarted(f);
    }

    @Override
    protected void onWizardBackupDaySundayClicked(k c, a_2 e) {
        // The wizard's day buttons pass the same numbers, Sunday 1 to Saturday 7, as the settings
        // day buttons.
        toggleDay(c, 1);
    }

    @Override
    protected void onWizardBackupDayMondayClicked(k c, a_2 e) {
        toggleDay(c, 2);
    }

    @Override
    protected void onWizardBackupDayTuesdayClicked(k c, a_2 e) {
        toggleDay(c, 3);
    }

    @Override
    protected void onWizardBackupDayWednesdayClicked(k c, a_2 e) {
        toggleDay(c, 4);
    }

    @Override
    protected void onWizardBackupDayThursdayClicked(k c, a_2 e) {
        toggleDay(c, 5);
    }

    @Override
    protected void onWizardBackupDayFridayClicked(k c, a_2 e) {
        toggleDay(c, 6);
    }

    @Override
    protected void onWizardBackupDaySaturdayClicked(k c, a_2 e) {
        toggleDay(c, 7);
    }

    @Override
    protected void onWizardBackupDaySchDayBackClicked(k c, a_2 e) {
        a("FormWizardSchedule", (j_2) null);
    }

    @Override
    protected void onWizardOthersStarted(Form f) {
        // The wizard's Others form shares the settings form's three toggles.
        onSettingsStarted(f);
    }

    @Override
    protected void onWizardOthersWifiOnOffClicked(k c, a_2 e) {
        onSettingsWifiOnOffClicked(c, e);
    }

    @Override
    protected void onWizardOthersNotificationOnOffClicked(k c, a_2 e) {
        onSettingsNotificationOnOffClicked(c, e);
    }

    @Override
    protected void onWizardOthersEncryptionOnOffClicked(k c, a_2 e) {
        onSettingsEncryptionOnOffClicked(c, e);
    }

    @Override
    protected void onWizardOthersNextClicked(k c, a_2 e) {
        // The encrypt flag, just saved by the Others toggles, decides whether the key form comes
        // before the end.
        a(config().isEncrypt() ? "FormWizardEncryptKey" : "FormWizardEnd", (j_2) null);
    }

    @Override
    protected void onWizardOthersBackClicked(k c, a_2 e) {
        a("FormWizardSchedule", (j_2) null);
    }

    @Override
    protected void onWizardEncryptKeyOkClicked(k c, a_2 e) {
        // The same key handling as the settings form: the key is stored and the profile is
        // uploaded.
        saveProfileKey(c.aD());
        a("FormWizardEnd", (j_2) null);
    }

    @Override
    protected void onWizardEncryptKeyBackClicked(k c, a_2 e) {
        a("FormWizardOthers", (j_2) null);
    }

    @Override
    protected void onWizardEndNextClicked(k c, a_2 e) {
        a("FormMain", (j_2) null);
    }

    @Override
    protected void onMainShareClicked(k c, a_2 e) {
        a("FormShare", (j_2) null);
    }

    @Override
    protected void onShareBackClicked(k c, a_2 e) {
        a("FormMain", (j_2) null);
    }

    @Override
    protected void onFacebookBackClicked(k c, a_2 e) {
        a("FormShare", (j_2) null);
    }

    @Override
    protected void onTwitterBackClicked(k c, a_2 e) {
        a("FormShare", (j_2) null);
    }

    @Override
    protected void onSinaWeiboBackClicked(k c, a_2 e) {
        a("FormShare", (j_2) null);
    }

    @Override
    protected void onTencentWeiboBackClicked(k c, a_2 e) {
        a("FormShare", (j_2) null);
    }

    /** Each network's button shows its share-text form; its OK opens the network's web share page with the text as typed. */
    @Override
    protected void onShareFacebookClicked(k c, a_2 e) {
        editShareText("FormFacebook");
    }

    @Override
    protected void onShareTwitterClicked(k c, a_2 e) {
        editShareText("FormTwitter");
    }

    @Override
    protected void onShareSinaWeiboClicked(k c, a_2 e) {
        editShareText("FormSinaWeibo");
    }

    @Override
    protected void onShareTencentWeiboClicked(k c, a_2 e) {
        editShareText("FormTencentWeibo");
    }

    @Override
    protected void onFacebookOkClicked(k c, a_2 e) {
        // Each OK takes the text as edited on the form and appends it, URL-encoded, to that
        // network's share address.
        open("https://www.facebook.com/sharer/sharer.php?quote=", getTextAreaShareContent(c.aD()).getText());
    }

    @Override
    protected void onTwitterOkClicked(k c, a_2 e) {
        open("https://twitter.com/intent/tweet?text=", getTextAreaShareContent(c.aD()).getText());
    }

    @Override
    protected void onSinaWeiboOkClicked(k c, a_2 e) {
        open("https://service.weibo.com/share/share.php?title=", getTextAreaShareContent(c.aD()).getText());
    }

    @Override
    protected void onTencentWeiboOkClicked(k c, a_2 e) {
        open("https://share.v.t.qq.com/index.php?c=share&a=index&title=", getTextAreaShareContent(c.aD()).getText());
    }

    /** WhatsApp, e-mail, SMS and Line get the share text from their app on the device. */
    @Override
    protected void onShareWhatsappClicked(k c, a_2 e) {
        // These four buttons skip the edit form and send the stored share text unchanged.
        open("whatsapp://send?text=", (String) strings.get("StateMachine_ShareText"));
    }

    @Override
    protected void onShareEmailClicked(k c, a_2 e) {
        open("mailto:?body=", (String) strings.get("StateMachine_ShareText"));
    }

    @Override
    protected void onShareSMSClicked(k c, a_2 e) {
        open("sms:?body=", (String) strings.get("StateMachine_ShareText"));
    }

    @Override
    protected void onShareLineClicked(k c, a_2 e) {
        open("line://msg/text/", (String) strings.get("StateMachine_ShareText"));
    }

    /** Shows the network's share-text form with the app's share text to edit. */
    private void editShareText(String form) {
        // The share-text field is filled with the app's share text each time the form opens,
        // replacing any earlier edit.
        getTextAreaShareContent(a(form, (j_2) null)).b((String) strings.get("StateMachine_ShareText"));
    }

    /** Opens the address, with the text URL-encoded at its end, in the device's app for it. */
    private static void open(String address, String text) {
        // The text is URL-encoded before it is appended. For example, "sms:?body=" plus the
        // encoded text gives a single address.
        o.c().execute(address + com.codename1.g.t.a(text));
    }

    @Override
    protected void onSocialFacebookClicked(k c, a_2 e) {
        // Each provider button passes its SocialProvider. The provider's ordinal then picks the
        // row of SOCIAL_OAUTH, so the enum order must match the table.
        signIn(SocialProvider.Facebook, c.aD());
    }

    @Override
    protected void onSocialGooglePlusClicked(k c, a_2 e) {
        signIn(SocialProvider.Google, c.aD());
    }

    @Override
    protected void onSocialMicrosoftClicked(k c, a_2 e) {
        signIn(SocialProvider.Microsoft, c.aD());
    }

    @Override
    protected void onSocialTwitterClicked(k c, a_2 e) {
        signIn(SocialProvider.Twitter, c.aD());
    }

    @Override
    protected void onSocialSinaWeiboClicked(k c, a_2 e) {
        signIn(SocialProvider.SinaWeibo, c.aD());
    }

    @Override
    protected void onSocialTencentWeiboClicked(k c, a_2 e) {
        signIn(SocialProvider.TencentWeibo, c.aD());
    }

    /**
     * signIn passes false before it starts. signedIn passes true only on failure, so a successful
     * sign-in leaves the buttons as they were set.
     */
    private void enableSocialButtons(s form, boolean enabled) {
        getBtnFacebook(form).u(enabled);
        getBtnGooglePlus(form).u(enabled);
        getBtnMicrosoft(form).u(enabled);
        getBtnTwitter(form).u(enabled);
        getBtnSinaWeibo(form).u(enabled);
        getBtnTencentWeibo(form).u(enabled);
    }

    /** Signs in with the provider (a stored valid token is used as it is), then with the backup service. */
    private void signIn(final SocialProvider provider, final s form) {
        enableSocialButtons(form, false);
        // The value of evt.g() is handed to signedIn as the token, whether it came from a stored
        // token or from a new authorization.
        final b_2 done = evt -> signedIn(provider, form, evt.g());
        // The row holds the authorize address, token address and scope. Twitter's row, index 3,
        // has an empty scope.
        String[] oauth = SOCIAL_OAUTH[provider.ordinal()];
        // The token is kept under "Social" plus the provider's key. onAccountSignOutClicked builds
        // the same name.
        String tokenKey = "Social" + provider.getKey();
        // Twitter goes through OAuth 1, with its callback set to the URL-encoded redirect address.
        // Every other provider goes through OAuth 2.
        if (provider == SocialProvider.Twitter) {
            Hashtable callback = new Hashtable();
            callback.put("oauth_callback", com.codename1.g.t.a(REDIRECT_URI));
            OAuth1Client client = new OAuth1Client(tokenKey, oauth[0], CLIENT_ID, REDIRECT_URI, oauth[2], oauth[1],
                    CLIENT_SECRET, callback, true);
            // A stored token is passed straight to done, with no authorization screen.
            if (client.hasStoredToken()) {
                done.a(new a_2(client.getToken()));
            } else {
                client.authorize(this, form, done);
            }
        } else {
            // The OAuth 2 client reports through onTokenReady, which wraps getToken() and passes
            // it to the same done. authorize is given done as well.
            new OAuth2Client(tokenKey, oauth[0], CLIENT_ID, REDIRECT_URI, oauth[2], oauth[1], CLIENT_SECRET, null) {
                @Override
                public void onTokenReady() {
                    done.a(new a_2(getToken()));
                }
            }.authorize(this, form, done);
        }
    }

    /**
     * Signs in with the backup service with the provider's token, keeps the account and goes on to the
     * main form, or to the setup wizard on a first run (no BackupConfig stored yet).
     */
    private void signedIn(SocialProvider provider, s form, Object token) {
        // An AccessToken from OAuth 2 gives getAccessToken(), and a TwitterToken gives getToken().
        // Any other value, null included, leaves accessToken null, and the buttons come back.
        String accessToken = token instanceof AccessToken ? ((AccessToken) token).getAccessToken()
                : token instanceof TwitterToken ? ((TwitterToken) token).getToken() : null;
        if (accessToken == null) {
            enableSocialButtons(form, true);
            return;
        }
        try {
            KeyValueStore device = com.codename1.p.c_2.a(KeyValueStore.class);
            // The service is given the provider key, the provider's token, this device's hardware
            // id, the device info and an empty string. Its session supplies the login name and
            // token that later requests use.
            AuthRequest.AuthSession session = new AuthRequest().authenticate(provider.getKey(), accessToken,
                    AppConstants.getHardwareId(), device.getDeviceInfo(), "");
            SocialAccountInfo info = new SocialAccountInfo();
            info.setSocialType(provider);
            info.setAccessToken(accessToken);
            info.setLoginName(session.getUserId());
            info.setLoginToken(session.getSessionKey());
            TempStorage.saveObject("SocialAccountInfo", info);
            // The first run is detected as no stored BackupConfig. config() itself never stores
            // one, so the wizard shows until a handler saves a config.
            a(TempStorage.loadObject("BackupConfig") == null ? "FormWizardWelcome" : "FormMain", (j_2) null);
        } catch (CloudException | IOException ex) {
            // A failed service sign-in shows the error and brings the buttons back.
            // SocialAccountInfo is not written.
            NetworkRetry.showInForeground((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
            enableSocialButtons(form, true);
        }
    }

    /** The account form shows the social account signed in and whether it signs in by itself at the next start. */
    @Override
    protected void onAccountStarted(Form f) {
        SocialAccountInfo info = (SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo");
        // Needs a stored SocialAccountInfo. The label shows the provider's key, not the user's
        // name.
        getLabelAccountNameValue(f).a(info.getSocialType().getKey());
        getChkBoxAutoSignInOnOff(f).setSelected(autoSignIn());
    }

    @Override
    protected void onAccountAutoSignInOnOffClicked(k c, a_2 e) {
        // The check box's state is stored as a Boolean, which autoSignIn compares with
        // Boolean.TRUE.
        save("AutoSignIn", ((CheckBox) c).isSelected());
    }

    /** Whether a start signs in again with the stored social sign-in, as the account form's check box says. */
    private static boolean autoSignIn() {
        // Anything other than a stored Boolean.TRUE, including nothing stored, counts as off.
        return Boolean.TRUE.equals(TempStorage.loadObject("AutoSignIn"));
    }

    /** Forgets the social account and the provider's token, and shows the sign-in form. */
    @Override
    protected void onAccountSignOutClicked(k c, a_2 e) {
        // The account is loaded before the two storage calls, because the second name is built
        // from its social type.
        SocialAccountInfo info = (SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo");
        BackupManager.getStorage().a("SocialAccountInfo");
        BackupManager.getStorage().a("Social" + info.getSocialType().getKey());
        a("FormSocial", (j_2) null);
    }

    @Override
    protected void onDestinationDropBoxClicked(k c, a_2 e) {
        // The plain button keeps a stored cloud token, and Edit passes true. The settings and
        // wizard destination forms behave the same for all three clouds.
        chooseCloud(CloudProvider.DROPBOX, false, c.aD());
    }

    @Override
    protected void onDestinationDropBoxEditClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.DROPBOX, true, c.aD());
    }

    @Override
    protected void onWizardDestinationDropBoxClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.DROPBOX, false, c.aD());
    }

    @Override
    protected void onWizardDestinationDropBoxEditClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.DROPBOX, true, c.aD());
    }

    @Override
    protected void onDestinationGDriveClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.GDRIVE, false, c.aD());
    }

    @Override
    protected void onDestinationGDriveEditClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.GDRIVE, true, c.aD());
    }

    @Override
    protected void onWizardDestinationGDriveClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.GDRIVE, false, c.aD());
    }

    @Override
    protected void onWizardDestinationGDriveEditClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.GDRIVE, true, c.aD());
    }

    @Override
    protected void onDestinationOneDriveClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.ONEDRIVE, false, c.aD());
    }

    @Override
    protected void onDestinationOneDriveEditClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.ONEDRIVE, true, c.aD());
    }

    @Override
    protected void onWizardDestinationOneDriveClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.ONEDRIVE, false, c.aD());
    }

    @Override
    protected void onWizardDestinationOneDriveEditClicked(k c, a_2 e) {
        chooseCloud(CloudProvider.ONEDRIVE, true, c.aD());
    }

    /**
     * Signs in to the cloud (Edit signs in again), keeps its account and makes it the backup
     * destination.
     */
    private void chooseCloud(final CloudProvider provider, boolean signInAgain, final s form) {
        try {
            if (signInAgain) {
                // With Edit, the provider's token key goes to the storage call before the cloud is
                // created and asked to sign in.
                BackupManager.getStorage().a(provider.getTokenKey());
            }
            final CloudManager cloud = CloudManager.create(provider);
            ((RequestSender) cloud).send(this, evt -> {
                // Only an AccessToken event goes on to cloudSignedIn. Any other result leaves the
                // destination and the stored config unchanged.
                if (evt.g() instanceof AccessToken) {
                    cloudSignedIn(provider, cloud, form);
                }
            });
        } catch (CloudException ex) {
            NetworkRetry.showInForeground((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }

    private void cloudSignedIn(CloudProvider provider, CloudManager cloud, s form) {
        try {
            AccountInfo account = cloud.getAccountInfo();
            // The account is cached for this cloud, where onMainStarted later reads its figures.
            BackupManager.getInstance().getAccountInfoCache(cloud).save(account);
            BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
            if (config == null) {
                config = new BackupConfig();
            }
            // Clearing first leaves exactly one entry, so destination(), which reads entry 0,
            // returns this provider.
            config.getEntries().clear();
            config.addEntry(provider, 0, 0, 0, 0, 0, 0, 0);
            TempStorage.saveObject("BackupConfig", config);
            // The profile is uploaded after the new destination is saved, so the service gets a
            // profile naming this cloud.
            BackupManager.getInstance().uploadHardwareProfile();
            getLabelDestDescription(form).a(account.getAccountId());
            // Used and total space are shown in whole MB. Used times 100 divided by total gives
            // the slider, so 2 GB used of 15 GB gives 13.
            getLabelDestinationQuotaUsed(form).a((long) (account.getUsedSpace() / 1048576) + " MB");
            getLabelDestinationQuotaTotal(form).a((long) (account.getTotalSpace() / 1048576) + " MB");
            getSliderDestinationQuota(form).setProgress((int) (account.getUsedSpace() * 100 / account.getTotalSpace()));
        } catch (CloudException | IOException ex) {
            NetworkRetry.showInForeground((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }
}
