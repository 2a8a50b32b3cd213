/*
 * End-to-end sign-in tests that drive the UI through Ui.press and Ui.await against a test server
 * playing the OAuth provider, the backup service and Dropbox. Each social button must lead to
 * FormMain with a SocialAccountInfo stored in TempStorage. Going back or a denied sign-in must
 * store nothing. A stored token must skip the browser, and an expired one must be refreshed.
 * Signing in to Dropbox must store its account and token. A last test feeds OAuth2Client's
 * RefreshRequest raw replies, checking an error reply and a reply with no lifetime.
 */
package com.alrero.mobile.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.api.SocialAccountInfo;
import com.alrero.mobile.backup2.AppConstants.SocialProvider;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.alrero.mobile.core.common.AccountInfo;
import com.codename1.q.o;
import com.codename1.ui.Slider;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class SignInTest extends AppTest {

    /**
     * The order must match SocialProvider.values(), because the first test pairs SOCIAL_BUTTONS[i]
     * with providers[i]. A provider without a button here would make that loop index past the end
     * of the array.
     */
    private static final String[] SOCIAL_BUTTONS = {"BtnFacebook", "BtnGooglePlus", "BtnMicrosoft", "BtnTwitter", "BtnSinaWeibo", "BtnTencentWeibo"};

    /**
     * This helper relies on the server approving without user input; the second test switches that
     * off to stop at FormAuthorization.
     */
    private SocialAccountInfo signInWith(String button) {
        Ui.press(button);
        Ui.awaitForm("FormMain");
        return (SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo");
    }

    @Test
    public void eachSocialSignInReachesTheMainFormSignedInWithTheService() throws Exception {
        TempStorage.saveObject("BackupConfig", new BackupConfig());
        SocialProvider[] providers = SocialProvider.values();
        for (int i = 0; i < providers.length; i++) {
            Ui.awaitForm("FormSocial");
            SocialAccountInfo info = signInWith(SOCIAL_BUTTONS[i]);
            assertEquals(providers[i], info.getSocialType());
            String account = server.oauth().accountOf(info.getAccessToken());
            // The login name must be the user id the backup service derives from the provider's
            // key and the account that owns the access token.
            assertEquals(server.backupService().userId(providers[i].getKey(), account), info.getLoginName());
            // The stored login name and token must be usable, meaning logging an activity with
            // them must return 0.
            assertEquals(0, new com.alrero.mobile.api.LogActivityRequest().logActivity(info.getLoginName(), info.getLoginToken(), "and_0",
                    com.alrero.mobile.api.LogActivityRequest.LogActivityType.BACKUP));
            // The app starts over, so the next round waits for FormSocial again.
            Ui.launch();
        }
        // Twitter's stored token must be a TwitterToken; the other providers' tokens are read back
        // as AccessToken.
        assertTrue(TempStorage.loadObject("SocialTwitter") instanceof TwitterToken);
    }

    @Test
    public void goingBackFromTheAuthorizationFormLeavesTheButtonsEnabledAndNothingStored() {
        server.oauth().setAutoApprove(false);
        Ui.press("BtnFacebook");
        Ui.awaitForm("FormAuthorization");
        Ui.press("BtnAuthBack");
        Ui.awaitForm("FormSocial");
        // Every button, not only the one pressed, must be enabled again; the message names the
        // failing button.
        for (String button : SOCIAL_BUTTONS) {
            assertTrue(button, Ui.find(button).isEnabled());
        }
        assertNull(TempStorage.loadObject("SocialAccountInfo"));
        assertNull(TempStorage.loadObject("SocialFacebook"));
    }

    @Test
    public void aDeclinedSignInStoresNothingAndStaysOnItsForm() {
        server.oauth().denyNext();
        Ui.press("BtnGooglePlus");
        // Both conditions must hold together, because FormSocial can be showing before the button
        // is enabled again.
        Ui.await("the buttons enabled again", () -> "FormSocial".equals(o.c().x().bi()) && Ui.find("BtnGooglePlus").isEnabled());
        assertNull(TempStorage.loadObject("SocialAccountInfo"));
        assertNull(TempStorage.loadObject("SocialGoogle"));
    }

    @Test
    public void aStoredTokenSignsInWithoutTheBrowserAndAnExpiredOneIsRefreshed() throws Exception {
        TempStorage.saveObject("BackupConfig", new BackupConfig());
        String token = server.oauth().issueToken("facebook");
        // The token comes from the server, with an empty refresh token and expiry -1. The check
        // right after the press, with no wait, shows sign-in must finish synchronously.
        TempStorage.saveObject("SocialFacebook", new AccessToken(token, "", -1));
        Ui.press("BtnFacebook");
        assertEquals("signed in on the spot", "FormMain", o.c().x().bi());
        assertEquals(token, ((SocialAccountInfo) TempStorage.loadObject("SocialAccountInfo")).getAccessToken());

        Ui.launch();
        signInWith("BtnMicrosoft");
        AccessToken signedIn = (AccessToken) TempStorage.loadObject("SocialMicrosoft");
        // The same tokens are saved again with an expiry one second in the past, so the next press
        // has to refresh.
        TempStorage.saveObject("SocialMicrosoft", new AccessToken(signedIn.getAccessToken(), signedIn.getRefreshToken(), System.currentTimeMillis() - 1000));
        Ui.launch();
        Ui.press("BtnMicrosoft");
        assertEquals("FormMain", o.c().x().bi());
        AccessToken refreshed = (AccessToken) TempStorage.loadObject("SocialMicrosoft");
        assertNotEquals(signedIn.getAccessToken(), refreshed.getAccessToken());
        // 3000000 ms is 50 minutes, so the new expiry is a fresh lifetime rather than the old time
        // a second ago.
        assertTrue(refreshed.getExpiry() > System.currentTimeMillis() + 3000000);
        assertEquals("microsoft-user", server.oauth().accountOf(refreshed.getAccessToken()));
    }

    @Test
    public void choosingDropboxStoresItsAccountAndMakesItTheDestination() throws Exception {
        // The quota is 5 << 20 = 5,242,880 bytes (5 MiB), of which one 1 << 20 byte file (1 MiB)
        // is already used.
        server.dropbox().setQuota(5 << 20);
        server.dropbox().put("notes.txt", new byte[1 << 20]);
        Ui.signIn("BtnDropBox");
        String token = ((AccessToken) TempStorage.loadObject(CloudProvider.DROPBOX.getTokenKey())).getAccessToken();
        assertEquals("dropbox-user", server.oauth().accountOf(token));
        AccountInfo account = (AccountInfo) TempStorage.loadObject("CloudAccountInfo");
        assertEquals("Dropbox User", account.getAccountId());
        // A delta of 0 means the total space must equal the quota exactly.
        assertEquals(5 << 20, account.getTotalSpace(), 0);
        assertEquals(CloudProvider.DROPBOX, ((BackupConfig) TempStorage.loadObject("BackupConfig")).getEntries().get(0).getSource());

        Ui.press("ButtonSettings");
        Ui.press("BtnDestination");
        Ui.press("BtnDropBoxEdit");
        Ui.await("the account shown", () -> Ui.find("LabelDestDescription") instanceof com.codename1.q.w
                && "Dropbox User".equals(((com.codename1.q.w) Ui.find("LabelDestDescription")).bA()));
        // 1 MiB used of a 5 MiB quota gives 20, the value the slider must show.
        assertEquals(20, ((Slider) Ui.find("SliderDestinationQuota")).getProgress());
        // Opening the Dropbox destination page must have left a different token stored.
        assertNotEquals(token, ((AccessToken) TempStorage.loadObject(CloudProvider.DROPBOX.getTokenKey())).getAccessToken());
    }

    @Test
    public void aRefreshAnswerWithoutATokenKeepsTheStoredOneAndOneWithoutALifetimeDoesNotRunOut() throws Exception {
        // The stored token is already expired (expiry 1000 ms after the epoch), and its refresh
        // token is one the server will refuse.
        TempStorage.saveObject("SocialMicrosoft", new AccessToken("expired", "revoked", 1000));
        boolean[] ready = {false};
        // A one-element array lets the anonymous subclass record whether onTokenReady was called.
        OAuth2Client client = new OAuth2Client("SocialMicrosoft", "https://login.live.com/oauth20_authorize.srf", "alrero-mobile",
                "https://alrero.example/oauth/social", "wl.signin", "https://login.live.com/oauth20_token.srf", "secret", null) {
            @Override
            public void onTokenReady() {
                ready[0] = true;
            }
        };
        // the token server turns the refresh token down; a request that reads error replies gets its answer
        assertFalse(client.checkToken());
        // An error reply carries no access token, so it must neither overwrite the stored token
        // nor report the token ready.
        client.new RefreshRequest().a(new ByteArrayInputStream("{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("expired", ((AccessToken) TempStorage.loadObject("SocialMicrosoft")).getAccessToken());
        assertFalse(ready[0]);

        String token = server.oauth().issueToken("microsoft");
        // This reply has an access token but no lifetime, yet the token must be stored, reported
        // ready and still pass checkToken.
        client.new RefreshRequest().a(new ByteArrayInputStream(("{\"access_token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8)));
        assertTrue(ready[0]);
        assertTrue(client.checkToken());
        assertEquals(token, ((AccessToken) TempStorage.loadObject("SocialMicrosoft")).getAccessToken());
    }
}
