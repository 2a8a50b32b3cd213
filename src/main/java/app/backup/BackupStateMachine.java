package app.backup;

import com.alrero.mobile.api.AuthRequest;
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
import com.codename1.q.s;
import com.codename1.q.w;
import com.codename1.ui.CheckBox;
import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.Label;

import java.io.IOException;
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
        {"https://accounts.google.com/o/oauth2/auth", "https://oauth2.googleapis.com/token", "openid%20email"},
        {"https://login.live.com/oauth20_authorize.srf", "https://login.live.com/oauth20_token.srf", "wl.signin"},
        {"https://api.twitter.com/oauth/authorize", "https://api.twitter.com/oauth/access_token", ""},
        {"https://api.weibo.com/oauth2/authorize", "https://api.weibo.com/oauth2/access_token", "email"},
        {"https://open.t.qq.com/cgi-bin/oauth2/authorize", "https://open.t.qq.com/cgi-bin/oauth2/access_token", "all"}};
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

    public BackupStateMachine(String resourceFile) {
        super(resourceFile);
        try {
            for (int i = 0; i < icons.length; i++) {
                icons[i] = Image.createImage("/progress/" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Vector saved = (Vector) TempStorage.loadObject("DoAction");
        if (saved != null) {
            pendingActions = saved;
        }
    }

    private static KeyValueStore device() {
        return com.codename1.p.c_2.a(KeyValueStore.class);
    }

    private static BackupConfig config() {
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        return config == null ? new BackupConfig() : config;
    }

    private void save(String name, Object value) {
        try {
            TempStorage.saveObject(name, value);
        } catch (IOException e) {
            NetworkRetry.runWhenOnline((String) strings.get("Global.Error"), e.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }

    private static boolean chosen(BackupConfig config, int category) {
        switch (category) {
            case 0: return config.isIncludePhotos();
            case 1: return config.isIncludeVideos();
            case 3: return config.isIncludeContacts();
            case 4: return config.isIncludeSms();
            default: return config.getExtraFlag(CATEGORIES[category]);
        }
    }

    private static void choose(BackupConfig config, int category, boolean on) {
        switch (category) {
            case 0: config.setIncludePhotos(on); break;
            case 1: config.setIncludeVideos(on); break;
            case 3: config.setIncludeContacts(on); break;
            case 4: config.setIncludeSms(on); break;
            default: config.setExtraFlag(CATEGORIES[category], on);
        }
    }

    private CheckBox categoryBox(k form, int category) {
        return (CheckBox) a("ChkBox" + CATEGORIES[category], form);
    }

    private void checkAll(k form, boolean on) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            categoryBox(form, i).setSelected(on);
        }
    }

    /** The manager of a category on the cloud; refresh reads the device's list of files anew. */
    private static AbstractBackupManager manager(int category, CloudManager cloud, boolean refresh) {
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
        switch (category) {
            case 0: return ((PhotoBackupManager) m).getTotalSize3();
            case 1: return ((VideoBackupManager) m).getTotalSize4();
            case 2: return ((AudioBackupManager) m).totalSize();
            case 3: return ((ContactBackupManager) m).getEstimatedSize();
            case 4: return ((SmsBackupManager) m).getBackupFileSize();
            case 5: return ((BookmarkBackupManager) m).getFileSize();
            default: return ((WhatsAppBackupManager) m).getTotalSize2();
        }
    }

    /** The cloud that BackupConfig names as the destination. */
    private CloudManager destination() throws CloudException {
        BackupConfig config = config();
        return CloudManager.create(config.getEntries().isEmpty() ? null : config.getEntries().get(0).getSource());
    }

    /** Stops a run: the managers stop at their next check and the screen is told that the person stopped it. */
    private static j_2 stopCommand(final AbstractBackupManager[] managers, final b_2[] screen) {
        return new j_2("Stop") {
            public void a(a_2 evt) {
                for (AbstractBackupManager m : managers) {
                    if (m != null) {
                        m.pause();
                    }
                }
                BackupManager.getInstance().cancelAll();
                screen[0].a(new n(null, -2));
            }
        };
    }

    private static boolean stopped(AbstractBackupManager[] managers) {
        for (AbstractBackupManager m : managers) {
            if (m != null && m.isPaused()) {
                return true;
            }
        }
        return false;
    }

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
        startBackup(a("FormMain", (j_2) null));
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
        final BackupConfig config = config();
        final AbstractBackupManager[] m = new AbstractBackupManager[CATEGORIES.length];
        long total = 0;
        try {
            CloudManager cloud = destination();
            for (int i = 0; i < m.length; i++) {
                if (chosen(config, i)) {
                    m[i] = manager(i, cloud, true);
                    total += backupSize(i, m[i]);
                }
            }
        } catch (CloudException | IOException ex) {
            NetworkRetry.runWhenOnline((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
            return;
        }
        resume(m);
        final Container buttons = getContainerCreateNewBackup(form);
        final Container progress = getContainerProgress(form);
        final d_2 stopButton = (d_2) a("BtnStop", form);
        final BackupProgressListener[] screen = new BackupProgressListener[1];
        j_2 stop = stopCommand(m, screen);
        ArrayList totals = new ArrayList();
        totals.add(0L);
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
        pendingActions = new Vector();
        pendingActions.addElement(1);
        save("DoAction", pendingActions);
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
            if (!stopped(m)) {
                pendingActions = new Vector();
                pendingActions.addElement(0);
                save("DoAction", pendingActions);
                if (device().isLocked()) {
                    device().open();
                }
                if (config.isNotifyOnFinish()) {
                    device().put(AppConstants.appName, (String) strings.get("Constant_MESSAGE_YOUR_BACKUP_COMPLETED"));
                }
            }
            showFirstScreen(form, buttons, stopButton, progress, null, null, listener);
        }, "Backup").start();
    }

    @Override
    protected void onRestoreRestoreClicked(k c, a_2 e) {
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
        final AbstractBackupManager[] m = new AbstractBackupManager[CATEGORIES.length];
        long total = 0;
        try {
            CloudManager cloud = destination();
            for (int i = 0; i < m.length; i++) {
                if (categories.contains(CATEGORIES[i])) {
                    m[i] = manager(i, cloud, false);
                    total += m[i].getTotalSize();
                }
            }
        } catch (CloudException | IOException ex) {
            NetworkRetry.runWhenOnline((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
            return;
        }
        resume(m);
        final BackupConfig config = config();
        final d_2 stopButton = (d_2) a("BtnRestoreStop", form);
        final RestoreProgressListener[] screen = new RestoreProgressListener[1];
        j_2 stop = stopCommand(m, screen);
        ArrayList totals = new ArrayList();
        totals.add(0L);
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
        pendingActions = new Vector();
        pendingActions.addElement(2);
        save("DoAction", pendingActions);
        save("RestoreCat", categories);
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
            showFirstScreen(form, form.aD(), stopButton, null, null, null, listener);
        }, "Restore").start();
    }

    /** Starts again a backup or restore that was running when the app last stopped, as "DoAction" and "RestoreCat" say. */
    public void resumePendingAction() {
        if (pendingActions.contains(1)) {
            backUpNow();
        } else if (pendingActions.contains(2) && TempStorage.loadObject("RestoreCat") != null) {
            startRestore(a("FormRestore", (j_2) null), (Vector) TempStorage.loadObject("RestoreCat"));
        }
    }

    @Override
    protected void onBackupSourceStarted(Form f) {
        BackupConfig config = config();
        for (int i = 0; i < CATEGORIES.length; i++) {
            categoryBox(f, i).setSelected(chosen(config, i));
        }
    }

    /** Leaving the form keeps the chosen categories in BackupConfig. */
    @Override
    protected void onBackupSourceShown(Form f) {
        BackupConfig config = config();
        for (int i = 0; i < CATEGORIES.length; i++) {
            choose(config, i, categoryBox(f, i).isSelected());
        }
        save("BackupConfig", config);
    }

    @Override
    protected void onBackupSourceSelectClicked(k c, a_2 e) {
        checkAll(c.aD(), true);
    }

    @Override
    protected void onBackupSourceEditClicked(k c, a_2 e) {
        checkAll(c.aD(), false);
    }

    @Override
    protected void onRestoreSelectClicked(k c, a_2 e) {
        checkAll(c.aD(), true);
    }

    @Override
    protected void onRestoreEditClicked(k c, a_2 e) {
        checkAll(c.aD(), false);
    }

    @Override
    protected void onSettingsStarted(Form f) {
        BackupConfig config = config();
        getChkBoxWifiOnOff(f).setSelected(config.isWifiOnly());
        getChkBoxNotificationOnOff(f).setSelected(config.isNotifyOnFinish());
        getChkBoxEncryptionOnOff(f).setSelected(config.isEncrypt());
    }

    @Override
    protected void onSettingsWifiOnOffClicked(k c, a_2 e) {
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
        save("PROFILE_ENCRYPTION_KEY", getTextFieldEncryptProfile(c.aD()).getText());
        a("FormSettings", (j_2) null);
    }

    @Override
    protected void onScheduleStarted(Form f) {
        BackupConfig config = config();
        getChkBoxSchRunOnOff(f).setSelected(config.isEnabled());
        String time = String.format("%02d:%02d", config.getRetentionCount(), config.getTimeoutSeconds());
        getLabelSchBackupTimeDescription(f).a(time);
        ((aj) a("TextFieldSchTime", f)).b(time);
        String days = "";
        for (int day : config.getScheduleDays()) {
            days += (days.isEmpty() ? "" : " ") + DAYS[day - 1];
        }
        getLabelSchBackupDayDescription(f).a(days);
    }

    /** Turns the daily backup on or off; the alarm reads the days and time from BackupConfig. */
    @Override
    protected void onScheduleSchRunOnOffClicked(k c, a_2 e) {
        BackupConfig config = config();
        config.setEnabled(((CheckBox) c).isSelected());
        save("BackupConfig", config);
        if (config.isEnabled()) {
            device().reset();
        } else {
            device().flush();
        }
    }

    /** Takes the time ("hh:mm") typed beside the button: the hour is kept as retentionCount, the minute as timeoutSeconds. */
    @Override
    protected void onScheduleBackupTimeClicked(k c, a_2 e) {
        String[] time = ((aj) a("TextFieldSchTime", c.aD())).getText().trim().split(":");
        BackupConfig config = config();
        config.setRetentionCount(Integer.parseInt(time[0]));
        config.setTimeoutSeconds(Integer.parseInt(time[1]));
        save("BackupConfig", config);
        getLabelSchBackupTimeDescription(c.aD()).a(String.format("%02d:%02d", config.getRetentionCount(), config.getTimeoutSeconds()));
        if (config.isEnabled()) {
            device().reset();
        }
    }

    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    @Override
    protected void onScheduleBackupDayStarted(Form f) {
        BackupConfig config = config();
        for (int day = 1; day <= DAYS.length; day++) {
            ((w) a("Label" + DAYS[day - 1] + "Tick", f)).a(config.getScheduleDays().contains(day) ? "x" : "");
        }
    }

    /** A day button adds the day to the scheduled ones, or takes it out (1 = Sunday to 7 = Saturday, as Calendar counts). */
    private void toggleDay(k button, int day) {
        BackupConfig config = config();
        if (!config.getScheduleDays().remove((Integer) day)) {
            config.getScheduleDays().add(day);
        }
        save("BackupConfig", config);
        ((w) a("Label" + DAYS[day - 1] + "Tick", button.aD())).a(config.getScheduleDays().contains(day) ? "x" : "");
        if (config.isEnabled()) {
            device().reset();
        }
    }

    @Override
    protected void onScheduleBackupDaySundayClicked(k c, a_2 e) {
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
            boolean descending = BackupRestoreReport.SortOrder.DESCENDING.name().equals(report.getSortOrder());
            report.setSortOrder((descending ? BackupRestoreReport.SortOrder.ASCENDING : BackupRestoreReport.SortOrder.DESCENDING).name());
            save("BackupRestoreReport", report);
            showHistory();
        }
    }

    /** Lists the report's entries, one label each, in the report's order. */
    private void showHistory() {
        Container list = getContainerHistoryCenter();
        list.i();
        BackupRestoreReport report = (BackupRestoreReport) TempStorage.loadObject("BackupRestoreReport");
        if (report == null) {
            return;
        }
        boolean descending = BackupRestoreReport.SortOrder.DESCENDING.name().equals(report.getSortOrder());
        ArrayList<BackupRestoreReport.ReportEntry> entries = new ArrayList<>(report.getReports());
        Collections.sort(entries, descending ? BackupRestoreReport.descendingDateComparator : BackupRestoreReport.ascendingDateComparator);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (BackupRestoreReport.ReportEntry entry : entries) {
            Label row = new Label();
            row.a(format.format(entry.getCreatedDate()) + " " + text(entry.getTitle()) + " " + text(entry.getChecksum())
                    + ": " + text(entry.getDescription()));
            list.a(row);
        }
        getLabelSortingTitle().a(descending ? "Newest first" : "Oldest first");
        getLabelHistorySortingArrow().a(descending ? "v" : "^");
    }

    private String text(String key) {
        return strings.containsKey(key) ? (String) strings.get(key) : key;
    }

    /** Lists the user's devices that the backup service knows, one check box each. */
    @Override
    protected void onRestoreHardwareListStarted(Form f) {
        Container list = getContainerHardwareList(f);
        list.i();
        SocialAccountInfo info = (SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo");
        try {
            for (BackupDestination device : new GetHardwareListRequest().getHardwareList(info.getLoginName(),
                    info.getLoginToken(), AppConstants.getVersionKey())) {
                CheckBox row = new CheckBox();
                row.setName(device.getHardwareId());
                row.a(device.getHardwareDisplayName());
                list.a(row);
            }
        } catch (CloudException ex) {
            NetworkRetry.runWhenOnline((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }

    /** Brings the indexes of the chosen device (none chosen: this one) and opens the restore form for them. */
    @Override
    protected void onRestoreHardwareListNextClicked(k c, a_2 e) {
        Container list = getContainerHardwareList(c.aD());
        for (int i = 0; i < list.M(); i++) {
            CheckBox row = (CheckBox) list.e(i);
            if (row.isSelected() && !row.bi().equals(AppConstants.getVersionKey())) {
                try {
                    BackupManager.getInstance().backupAll(destination(), row.bi());
                } catch (CloudException ex) {
                    NetworkRetry.runWhenOnline((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
                    return;
                }
            }
        }
        a("FormRestore", (j_2) null);
    }

    /**
     * Puts the main screen, with its Backup and Restore buttons, back in place of a progress screen
     * and stops the screen's listener from getting transfer events.
     */
    void showFirstScreen(k form, l buttons, d_2 stopButton, l progress, l status, l detail, b_2 listener) {
        com.codename1.g.o.g().removeProgressListener(listener);
        a("FormMain", (j_2) null);
    }


    /** Each form's navigation buttons: the form they open, and back to the form they came from. */
    @Override
    protected void onMainSettingsClicked(k c, a_2 e) {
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

    @Override
    protected void onSocialFacebookClicked(k c, a_2 e) {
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
        final b_2 done = evt -> signedIn(provider, form, evt.g());
        String[] oauth = SOCIAL_OAUTH[provider.ordinal()];
        String tokenKey = "Social" + provider.getKey();
        if (provider == SocialProvider.Twitter) {
            Hashtable callback = new Hashtable();
            callback.put("oauth_callback", com.codename1.g.t.a(REDIRECT_URI));
            OAuth1Client client = new OAuth1Client(tokenKey, oauth[0], CLIENT_ID, REDIRECT_URI, oauth[2], oauth[1],
                    CLIENT_SECRET, callback, true);
            if (client.hasStoredToken()) {
                done.a(new a_2(client.getToken()));
            } else {
                client.authorize(this, form, done);
            }
        } else {
            new OAuth2Client(tokenKey, oauth[0], CLIENT_ID, REDIRECT_URI, oauth[2], oauth[1], CLIENT_SECRET, null) {
                @Override
                public void onTokenReady() {
                    done.a(new a_2(getToken()));
                }
            }.authorize(this, form, done);
        }
    }

    /** Signs in with the backup service with the provider's token, keeps the account and goes on to the main form. */
    private void signedIn(SocialProvider provider, s form, Object token) {
        String accessToken = token instanceof AccessToken ? ((AccessToken) token).getAccessToken()
                : token instanceof TwitterToken ? ((TwitterToken) token).getToken() : null;
        if (accessToken == null) {
            enableSocialButtons(form, true);
            return;
        }
        try {
            KeyValueStore device = com.codename1.p.c_2.a(KeyValueStore.class);
            AuthRequest.AuthSession session = new AuthRequest().authenticate(provider.getKey(), accessToken,
                    AppConstants.getVersionKey(), device.getPath(), "");
            SocialAccountInfo info = new SocialAccountInfo();
            info.setSocialType(provider);
            info.setAccessToken(accessToken);
            info.setLoginName(session.getUserId());
            info.setLoginToken(session.getSessionKey());
            TempStorage.saveObject("SocialAccountInfo", info);
            a("FormMain", (j_2) null);
        } catch (CloudException | IOException ex) {
            NetworkRetry.runWhenOnline((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
            enableSocialButtons(form, true);
        }
    }

    @Override
    protected void onDestinationDropBoxClicked(k c, a_2 e) {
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
                BackupManager.getStorage().a(provider.getTokenKey());
            }
            final CloudManager cloud = CloudManager.create(provider);
            ((RequestSender) cloud).send(this, evt -> {
                if (evt.g() instanceof AccessToken) {
                    cloudSignedIn(provider, cloud, form);
                }
            });
        } catch (CloudException ex) {
            NetworkRetry.runWhenOnline((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }

    private void cloudSignedIn(CloudProvider provider, CloudManager cloud, s form) {
        try {
            AccountInfo account = cloud.getAccountInfo();
            BackupManager.getInstance().getAccountInfoCache(cloud).save(account);
            BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
            if (config == null) {
                config = new BackupConfig();
            }
            config.getEntries().clear();
            config.addEntry(provider, 0, 0, 0, 0, 0, 0, 0);
            TempStorage.saveObject("BackupConfig", config);
            BackupManager.getInstance().uploadHardwareProfile();
            getLabelDestDescription(form).a(account.getAccountId());
            getLabelDestinationQuotaUsed(form).a((long) (account.getUsedSpace() / 1048576) + " MB");
            getLabelDestinationQuotaTotal(form).a((long) (account.getTotalSpace() / 1048576) + " MB");
        } catch (CloudException | IOException ex) {
            NetworkRetry.runWhenOnline((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }
}
