package app.backup;

import com.alrero.mobile.api.AuthRequest;
import com.alrero.mobile.api.SocialAccountInfo;
import com.alrero.mobile.backup.BackupManager;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.AppConstants.SocialProvider;
import com.alrero.mobile.backup2.BackupConfig;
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
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;
import com.codename1.q.d_2;
import com.codename1.q.j_2;
import com.codename1.q.k;
import com.codename1.q.l;
import com.codename1.q.s;
import com.codename1.ui.Image;

import java.io.IOException;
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

    public BackupStateMachine(String resourceFile) {
        super(resourceFile);
        try {
            for (int i = 0; i < icons.length; i++) {
                icons[i] = Image.createImage("/progress/" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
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
            getLabelDestDescription(form).a(account.getAccountId());
            getLabelDestinationQuotaUsed(form).a((long) (account.getUsedSpace() / 1048576) + " MB");
            getLabelDestinationQuotaTotal(form).a((long) (account.getTotalSpace() / 1048576) + " MB");
        } catch (CloudException | IOException ex) {
            NetworkRetry.runWhenOnline((String) strings.get("Global.Error"), ex.getMessage(), (String) strings.get("Global.OK"), null);
        }
    }
}
