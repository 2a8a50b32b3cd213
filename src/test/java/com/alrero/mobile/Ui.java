package com.alrero.mobile;

import com.codename1.q.d_2;
import com.codename1.q.k;
import com.codename1.q.l;
import com.codename1.q.n;
import com.codename1.q.o;

import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import stubdevice.DeviceProvider;

import java.util.function.BooleanSupplier;

/**
 * What the tests do as the device and as the person: start the app, wait for the screen, press buttons.
 */
public final class Ui {

    private Ui() {
    }

    /** Launches the app's activity as the device does, with the device's SMS, media, bookmark and contacts providers. */
    public static MainUIStub launch() {
        // A launch starts from a clean screen, as a new process on the device does
        while (o.c().x() instanceof n) {
            ((n) o.c().x()).bQ();
        }
        for (String authority : new String[] { "sms", "media", "browser", ContactsContract.AUTHORITY }) {
            Robolectric.setupContentProvider(DeviceProvider.class, authority);
        }
        return Robolectric.buildActivity(MainUIStub.class).setup().get();
    }

    /** Waits up to 20 seconds for the condition. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a dialog with a button of this label, presses it and returns the dialog. */
    public static n pressInDialog(String label) {
        await("a dialog with " + label, () -> o.c().x() instanceof n && button((n) o.c().x(), label) != null);
        n dialog = (n) o.c().x();
        button(dialog, label).press();
        return dialog;
    }

    /** The button of this label in the container, or null. */
    public static d_2 button(l container, String label) {
        for (int i = 0; i < container.M(); i++) {
            k c = container.e(i);
            if (c instanceof d_2 && label.equals(((d_2) c).bA())) {
                return (d_2) c;
            }
        }
        return null;
    }

    /** The component of that name on the form shown now, or null. */
    public static k find(String name) {
        return find(o.c().x(), name);
    }

    private static k find(l container, String name) {
        for (int i = 0; i < container.M(); i++) {
            k c = container.e(i);
            k found = name.equals(c.bi()) ? c : c instanceof l ? find((l) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the form of that name to be shown. */
    public static void awaitForm(String name) {
        await("form " + name, () -> o.c().x() != null && name.equals(o.c().x().bi()));
    }

    /** Presses the component of that name on the form shown now. */
    public static void press(String name) {
        k c = find(name);
        if (c == null) {
            throw new AssertionError(name + " is not on " + o.c().x().bi() + " " + o.c().x().getTitle()
                    + (o.c().x().M() > 0 && o.c().x().e(0) instanceof com.codename1.q.aj ? ((com.codename1.q.aj) o.c().x().e(0)).getText() : ""));
        }
        c.press();
    }

    /**
     * Signs in as the person does on a fresh install: with Facebook on the sign-in form, then through
     * the setup wizard, choosing the cloud on its destination form and nothing else, to the main form.
     */
    public static void signIn(String cloudButton) {
        press("BtnFacebook");
        awaitForm("FormWizardWelcome");
        press("BtnNext");
        chooseCloud(cloudButton);
        // destination, backup sources, schedule, others, end
        for (int i = 0; i < 5; i++) {
            press("BtnNext");
        }
        awaitForm("FormMain");
    }

    /** Presses the cloud's button on the wizard's destination form and waits until its account is shown. */
    public static void chooseCloud(String cloudButton) {
        press(cloudButton);
        await("the cloud account shown", () -> "FormWizardDestination".equals(o.c().x().bi()) && find("LabelDestDescription") != null
                && !java.util.List.of("", "Choose where your backups go").contains(((com.codename1.q.w) find("LabelDestDescription")).bA()));
    }
}
