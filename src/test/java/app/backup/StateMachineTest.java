/*
 * Tests the form state machine behind the UI: the launch form and its buttons, the order in which
 * navigation, start, resume, exit and state hooks fire, how an action event reaches the hook named
 * after its form and component, and whether each one-argument getter finds a component of its
 * return type. Recording overrides hooks to append to the static seen list. Each test clears that
 * list first, then compares it against the expected sequence.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrero.mobile.MainUI;
import com.alrero.mobile.MainUIStub;
import com.alrero.mobile.Ui;
import com.codename1.components.SpanLabel;
import com.codename1.q.b.a_2;
import com.codename1.q.j_2;
import com.codename1.q.k;
import com.codename1.q.o;
import com.codename1.q.w;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Form;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    /** Hooks run while the base constructor still runs, so what they see is kept in a static list. */
    static final List<String> seen = new ArrayList<>();

    /**
     * Creating one already shows FormSocial and records its three hooks, so seen starts with those
     * entries in each test.
     */
    static class Recording extends BackupStateMachine {
        Recording() {
            super("/theme");
        }

        void dispatch(k component) {
            // Builds an action event sourced from component and passes both to the base class's a,
            // standing in for a press of component.
            a(component, new a_2(component));
        }

        @Override protected void onSocialNavigated() { seen.add("SocialNavigated"); }
        @Override protected void onSocialStarted(Form f) { seen.add("SocialStarted"); }
        /**
         * Records whether the resumed form is already the one on screen.
         */
        @Override protected void onSocialResumed(Form f) { seen.add("SocialResumed " + (o.c().x() == f)); }
        @Override protected void onSocialExited(Form f) { seen.add("SocialExited"); }
        /**
         * Stores 7 under scroll when leaving, so a 7 in the restore hook proves the saved value
         * reaches it.
         */
        @Override protected void onSocialStateSaving(Form f, Hashtable h) { h.put("scroll", 7); seen.add("SocialStateSaving"); }
        @Override protected void onSocialStateRestored(Form f, Hashtable h) { seen.add("SocialStateRestored " + h.get("scroll")); }
        @Override protected void onMainNavigated() { seen.add("MainNavigated"); }
        @Override protected void onMainExited(Form f) { seen.add("MainExited"); }
        @Override protected void onMainBackupClicked(k c, a_2 e) { seen.add("MainBackupClicked " + c.bi()); }
        @Override protected void onMainShareClicked(k c, a_2 e) { seen.add("MainShareClicked " + c.getClass().getSimpleName()); }
        @Override protected void onDestinationDropBoxClicked(k c, a_2 e) { seen.add("DestinationDropBoxClicked"); }
        @Override protected void onTwitterStarted(Form f) { seen.add("TwitterTitle " + (getContainerTwitterTitle() != null)); }
    }

    @Before
    public void clear() {
        // seen is static, so without this, entries from earlier tests would remain.
        seen.clear();
    }

    @Test
    public void theAppStartsOnTheSocialSignInForm() {
        MainUIStub activity = Ui.launch();
        // Launching sets the stub's static instance and its app handler.
        assertSame(activity, MainUIStub.getInstance());
        assertTrue(activity.isRunning());
        assertTrue(MainUIStub.getAppHandler() instanceof MainUI);
        Form form = (Form) o.c().x();
        assertEquals("FormSocial", form.bi());
        // A separate machine serves only to call the getters that take a form.
        BackupStateMachine finder = new BackupStateMachine("/theme");
        assertEquals("Sign in with Google", finder.getBtnGooglePlus(form).bA());
        assertEquals("Sign in with Twitter", finder.getBtnTwitter(form).bA());
        assertEquals("Sign in with Facebook", finder.getBtnFacebook(form).bA());
        assertEquals("Sign in with Microsoft", finder.getBtnMicrosoft(form).bA());
        assertEquals("Sign in with Sina Weibo", finder.getBtnSinaWeibo(form).bA());
        assertEquals("Sign in with Tencent Weibo", finder.getBtnTencentWeibo(form).bA());
        assertEquals("Tencent Weibo", finder.getLabelTencentWeibo(form).bA());
    }

    @Test
    public void showingAndLeavingFormsRunsTheirHooksAndGoingBackRestoresState() {
        Recording machine = new Recording();
        machine.a("FormMain", (j_2) null);
        machine.a("FormSocial", (j_2) null);
        // The constructor adds FormSocial's three hooks. Showing FormMain fires MainNavigated
        // before FormSocial saves its state and exits. Showing FormSocial again fires its
        // navigated hook, then MainExited, then restores the saved 7 before start and resume.
        assertEquals(List.of("SocialNavigated", "SocialStarted", "SocialResumed true",
                "MainNavigated", "SocialStateSaving", "SocialExited",
                "SocialNavigated", "MainExited", "SocialStateRestored 7", "SocialStarted", "SocialResumed true"), seen);
    }

    @Test
    public void anActionReachesTheHookOfItsFormAndName() {
        Recording machine = new Recording();
        Form main = machine.a("FormMain", (j_2) null);
        machine.getButtonBackup(main).press();
        // Showing Destination records MainExited between the two clicks, since Destination has no
        // navigated hook overridden.
        machine.getBtnDropBox(machine.a("Destination", (j_2) null)).press();

        SpanLabel row = new SpanLabel();
        row.setName("ButtonShare");
        Button inner = new Button();
        inner.setName("ShareRowText");
        row.a(inner);
        // The inner button leads the SpanLabel, so an event from the button reaches the hook with
        // the SpanLabel, whose name ButtonShare selects the share hook.
        row.setLeadComponent(inner);
        main.a(row);
        machine.dispatch(inner);
        // The first six entries are the constructor's three and the three from showing FormMain,
        // so these are entries 6 to 9.
        assertEquals(List.of("MainBackupClicked ButtonBackup", "MainExited", "DestinationDropBoxClicked",
                "MainShareClicked SpanLabel"), seen.subList(6, 10));
    }

    @Test
    public void eachGetterFindsItsComponentWithItsTypeAndRootlessOnesAlsoSearchTheFormBeingShown() throws Exception {
        Recording machine = new Recording();
        String[] forms = {"FormWizardDestination", "Loading", "FormAccount", "FormWizardBackupDay", "FormEncryptProfile",
                "FormSocial", "ScheduleBackupDay", "FormMain", "FormSinaWeibo", "FormTwitter", "FormWizardWelcome",
                "FormFacebook", "FormWizardBackupSource", "FormWizardEncryptKey", "Schedule", "FormBackupSource",
                "FormHistory", "FormAuthorization", "Login", "FormWizardSchedule", "FormRestoreHardwareList",
                "FormRestore", "FormTencentWeibo", "FormWizardAuthorization", "FormRemindOverriden", "FormWizardEnd",
                "Destination", "FormSettings", "FormWizardOthers", "FormShare"};
        int getters = 0;
        for (Method getter : app.ui.base.BackupStateMachine.class.getDeclaredMethods()) {
            // Only getters taking one form argument are checked here; the no-argument ones are
            // checked after showing a form.
            if (!getter.getName().startsWith("get") || getter.getParameterCount() != 1) {
                continue;
            }
            getters++;
            Object found = null;
            for (int i = 0; i < forms.length && found == null; i++) {
                // Each form name in turn is passed with the theme path to b, and the result to the
                // getter, until one gives a non-null component.
                found = getter.invoke(machine, machine.b("/theme", forms[i]));
            }
            assertNotNull(getter.getName(), found);
            assertTrue(getter.getName(), getter.getReturnType().isInstance(found));
        }
        // The count keeps a getter from being added or dropped unnoticed.
        assertEquals(100, getters);

        machine.a("FormHistory", (j_2) null);
        // These rootless getters read the form being shown, here FormHistory.
        assertTrue(machine.getContainerHistoryCenter() instanceof Container);
        assertTrue(machine.getLabelHistorySortingArrow() instanceof w);
        seen.clear();
        machine.a("FormTwitter", (j_2) null);
        // The Twitter start hook can already reach its title container through the rootless
        // getter.
        assertEquals(List.of("TwitterTitle true"), seen);
    }
}
