/*
 * Shows and drives named forms on top of f: the constructor calls loadForm, which passes eleven
 * component classes to f.a, obtains a resource, applies its first theme and shows the form named
 * by getDefaultFormName. Eight dispatcher overrides compare a form's or container's bi() string,
 * or a given string, with the same 30 names and call one empty hook for the match. A ninth routes
 * component actions by form and component name, so subclasses act by overriding hooks. Getters
 * cast components found under fixed names. fallbackContainer gives seven no-argument getters a
 * second root while a start or container-set hook runs.
 */
package app.ui.base;

import com.codename1.components.InfiniteProgress;
import com.codename1.components.SpanLabel;
import com.codename1.components.WebBrowser;
import com.codename1.q.g.g;
import com.codename1.q.j.e_2;
import com.codename1.q.j.f;
import com.codename1.q.j_2;
import com.codename1.q.k;
import com.codename1.q.o;
import com.codename1.ui.Button;
import com.codename1.ui.CheckBox;
import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.Slider;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;

import java.io.IOException;
import java.util.Hashtable;

public abstract class BackupStateMachine extends f {
    /**
     * Second search root for the seven no-argument getters. Only f(Form) and b(Container) give it
     * a non-null value, each assigning the object being dispatched before any name is tested. All
     * eight dispatchers set it to null after a matched hook returns. If the name matches none of
     * the 30, the assigned object stays until a later matched dispatch clears it. Example: b(c)
     * with c.bi() equal to "FormMain" sets it to c, runs onMainContainerSet(c), then nulls it. The
     * action router neither reads nor clears it.
     */
    private Container fallbackContainer;
    
    /**
     * Invoked before the component types are registered and the resource file is loaded.
     */
    protected void beforeLoad() {
    }
    
    /**
     * Invoked with the resource file before the first form is shown.
     * 
     * @param res the resource file
     */
    protected void onThemeLoaded(e_2 res) {
    }
    
    /**
     * Calls loadForm and discards the returned form, so every hook reachable from loadForm runs
     * during construction. Java runs a subclass's field initializers and constructor body only
     * after this constructor returns, so an overriding hook sees the subclass's fields still at
     * their default values. A non-null theme skips the open attempt. With parseUI false nothing is
     * opened or themed, and a null theme sends the first form through b(resourceName, ...).
     */
    public BackupStateMachine(e_2 theme, String resourceFile, boolean parseUI) {
        loadForm(theme, resourceFile, parseUI);
    }
    
    /**
     * Registers the component types, loads the resource file and shows the first form.
     * 
     * @param res an already loaded resource file, or null to open it by name
     * @param resourceName the name of the resource file
     * @param parseUI whether the resource file is opened here and its theme applied
     * @return the first form
     */
    public Container loadForm(e_2 res, String resourceName, boolean parseUI) {
        // beforeLoad runs before any of the f.a calls, so an override that depends on those
        // classes being passed in would run too early.
        beforeLoad();
        // Every type the getters below cast to is among these eleven classes. Form, WebBrowser and
        // InfiniteProgress are also passed in, although no getter here returns them.
        f.a("Container", Container.class);
        f.a("Slider", Slider.class);
        f.a("WebBrowser", WebBrowser.class);
        f.a("Form", Form.class);
        f.a("Button", Button.class);
        f.a("InfiniteProgress", InfiniteProgress.class);
        f.a("TextArea", TextArea.class);
        f.a("CheckBox", CheckBox.class);
        f.a("Label", Label.class);
        f.a("TextField", TextField.class);
        f.a("SpanLabel", SpanLabel.class);
        Form form;
        // With parseUI false, both the open attempt and applyResourceTheme are skipped, even for a
        // res the caller passed in. That res still takes the lower branch that uses it, only
        // unthemed here.
        if(parseUI) {
            // Only a null res is looked up by name. A res supplied by the caller is used as given
            // and is never replaced.
            if(res == null) {
                try {
                    // Names ending in ".res" go through e_2.d and also print a console warning.
                    // Other names go through e_2.c. Example: "backup.res" takes e_2.d, while
                    // "backup" takes e_2.c. resourceName must be non-null here, because endsWith
                    // would throw a NullPointerException, and the catch below handles only
                    // IOException.
                    if(resourceName.endsWith(".res")) {
                        res = e_2.d(resourceName);
                        System.out.println("Warning: you should construct the state machine without the .res extension to allow theme overlays");
                    } else {
                        res = e_2.c(resourceName);
                    }
                } catch(IOException err) {
                    // The IOException is printed and swallowed. res stays null, so the theme step
                    // is skipped and loadForm falls through to the branch that hands resourceName
                    // to b.
                    err.printStackTrace();
                }
            }
            // Runs whenever parseUI is true and a res is at hand after any open attempt above.
            // applyResourceTheme calls res.c() unconditionally, so it needs a non-null res; a
            // failed open leaves res null for the else branch below.
            if(res != null) {
                applyResourceTheme(res);
            }
        }
        // The branch depends only on whether res is null, not on parseUI. A caller's res or a
        // successfully obtained one comes here, and only a null res reaches b(resourceName, ...).
        if(res != null) {
            // On this path c receives resourceName even when the caller supplied res. Both c and
            // a(res) run before onThemeLoaded, so the subclass hook comes after them.
            c(resourceName);
            a(res);
            onThemeLoaded(res);
            // The cast of null to j_2 fixes which overload of a is called. The form it returns
            // becomes loadForm's result without passing through the dispatchers here.
            form = a(getDefaultFormName(), (j_2) null);
        } else {
            // Here the form comes from b with resourceName and the default name. The cast to Form
            // throws ClassCastException if b returns some other kind of container.
            form = (Form)b(resourceName, getDefaultFormName());
            // res is null on this path, so the hook gets c() instead. It runs before f(form), and
            // therefore ahead of any start hook.
            onThemeLoaded(c());
            // The start dispatcher sets fallbackContainer to form, runs the matching on...Started
            // hook and clears the field. bO and the resume dispatcher g follow. Example: if
            // form.bi() returns "FormSocial", onSocialStarted runs before onSocialResumed.
            f(form);
            // bO runs between the start and resume dispatchers. The res path above calls neither
            // dispatcher directly.
            form.bO();
            g(form);
        }
        // Both branches assign form before this point. The two constructors ignore the returned
        // value.
        return form;
    }
    
    /**
     * Invoked to retrieve the name of the Form to open 
     * 
     * @return the name of the form to open
     */
    protected String getDefaultFormName() {
        // Both branches of loadForm use this string. "FormSocial" is one of the 30 names the
        // dispatchers test. Overriding the method to return another of them, such as "FormMain",
        // means the startup form's bi() would need that value for its hooks to fire.
        return "FormSocial";
    }
    
    /**
     * Applies the first theme found in the resource file.
     * 
     * @param res the resource file
     */
    protected void applyResourceTheme(e_2 res) {
        // loadForm calls this only with a non-null res. A null or empty array applies nothing.
        // Otherwise only element 0 is used. Example: {"A", "B"} passes res.h("A") to g.a().a(...)
        // and ignores "B".
        String[] themes = res.c();
        if(themes != null && themes.length > 0) {
            g.a().a(res.h(themes[0]));
        }
    }
    
    /**
     * No resource is passed in and parseUI is true, so loadForm always tries to obtain
     * resourceFile by name and apply its first theme. Going by the warning in loadForm, pass
     * "backup" rather than "backup.res".
     */
    public BackupStateMachine(String resourceFile) {
        this(null, resourceFile, true);
    }
    
    /**
     * Each getter that takes a root searches it through a, using a literal name, and casts the
     * result. A null from a passes through the cast unchanged. A component of another class under
     * that name throws ClassCastException. The literal has to match the name in the resource
     * exactly, including case. "ButtonAuthOk" routes only on form Login.
     */
    public Button getButtonAuthOk(k root) {
        return (Button)a("ButtonAuthOk", root);
    }


    /**
     * The action router has no branch for "ContainerSignOut". It routes "BtnSignOut" on
     * FormAccount instead, and this class has no getter for that name.
     */
    public Container getContainerSignOut(k root) {
        return (Container)a("ContainerSignOut", root);
    }


    /**
     * "BtnDropBox" routes on both FormWizardDestination and Destination. The root passed in
     * decides which form's button comes back.
     */
    public Button getBtnDropBox(k root) {
        return (Button)a("BtnDropBox", root);
    }


    /**
     * Any Container subclass passes this cast, so the getter cannot tell a plain Container from a
     * Form registered under the same name.
     */
    public Container getContainerDestinationOuter(k root) {
        return (Container)a("ContainerDestinationOuter", root);
    }


    /**
     * No action branch routes "LabelBackupQuotaUsed". The same holds for every Label name fetched
     * by the getters in this class.
     */
    public Label getLabelBackupQuotaUsed(k root) {
        return (Label)a("LabelBackupQuotaUsed", root);
    }


    public Label getLabelDestDescription(k root) {
        return (Label)a("LabelDestDescription", root);
    }


    /**
     * "BtnGooglePlus" routes only on FormSocial. This label name has no branch.
     */
    public Label getLabelGooglePlus(k root) {
        return (Label)a("LabelGooglePlus", root);
    }


    /**
     * The name says TextField, but the cast is to SpanLabel. The component stored as
     * "TextFieldCode" must be a SpanLabel, or this throws. The action router has no branch for it.
     */
    public SpanLabel getTextFieldCode(k root) {
        return (SpanLabel)a("TextFieldCode", root);
    }


    /**
     * Unlike the root-taking getters, this one picks its own roots: first o.c().x(), then
     * fallbackContainer when that search finds nothing and the field is set. Example: called
     * inside onTwitterStarted(f), the field holds f, so the title can still be found in f. Called
     * outside such a hook, the field is null unless a preceding start or container-set dispatch
     * matched no name.
     */
    public Container getContainerTwitterTitle() {
        Container result = (Container)a("ContainerTwitterTitle", o.c().x());
        // The fallback is tried only after a null from the first search. A hit under o.c().x()
        // wins even if fallbackContainer holds a different form.
        if(result == null && fallbackContainer != null) {
            result = (Container)a("ContainerTwitterTitle", fallbackContainer);
        }
        return result;
    }


    /**
     * "SliderBackupQuota" and "SliderDestinationQuota" are the only two Slider names here. Neither
     * has an action branch.
     */
    public Slider getSliderBackupQuota(k root) {
        return (Slider)a("SliderBackupQuota", root);
    }


    public Button getBtnTencentWeiboBack(k root) {
        return (Button)a("BtnTencentWeiboBack", root);
    }


    /**
     * "ContainerBackupButton" is a different name from "ButtonBackup", which is the one routed on
     * FormMain. This getter does not return the routed button.
     */
    public Container getContainerBackupButton(k root) {
        return (Container)a("ContainerBackupButton", root);
    }


    /**
     * This is a two-root lookup like getContainerTwitterTitle. It returns null when the first
     * search misses and fallbackContainer is null, so callers must check for null.
     */
    public Container getContainerHistoryCenter() {
        Container result = (Container)a("ContainerHistoryCenter", o.c().x());
        if(result == null && fallbackContainer != null) {
            result = (Container)a("ContainerHistoryCenter", fallbackContainer);
        }
        return result;
    }


    /**
     * The matching "BtnSinaWeibo" routes on FormSocial and FormShare. "LabelSinaWeibo" itself has
     * no branch.
     */
    public Label getLabelSinaWeibo(k root) {
        return (Label)a("LabelSinaWeibo", root);
    }


    /**
     * "BtnNext" routes on eight forms: FormWizardDestination, FormWizardWelcome,
     * FormWizardBackupSource, FormWizardSchedule, FormRestoreHardwareList, FormRemindOverriden,
     * FormWizardEnd and FormWizardOthers. Each has its own handler, and the root decides which
     * button is fetched.
     */
    public Button getBtnNext(k root) {
        return (Button)a("BtnNext", root);
    }


    public Button getBtnEncryptProfileBack(k root) {
        return (Button)a("BtnEncryptProfileBack", root);
    }


    /**
     * This is the Label form of the two-root lookup. A non-Label stored as "LabelSortingTitle"
     * throws ClassCastException in whichever search finds it.
     */
    public Label getLabelSortingTitle() {
        Label result = (Label)a("LabelSortingTitle", o.c().x());
        if(result == null && fallbackContainer != null) {
            result = (Label)a("LabelSortingTitle", fallbackContainer);
        }
        return result;
    }


    public Button getBtnSinaWeibo(k root) {
        return (Button)a("BtnSinaWeibo", root);
    }


    /**
     * "LabelSchBackupDayDescription" has no branch. On the schedule forms the routed entry is
     * "BtnSchBackupDay".
     */
    public Label getLabelSchBackupDayDescription(k root) {
        return (Label)a("LabelSchBackupDayDescription", root);
    }


    public Button getBtnSettingsBack(k root) {
        return (Button)a("BtnSettingsBack", root);
    }


    public Button getBtnSchDayBack(k root) {
        return (Button)a("BtnSchDayBack", root);
    }


    /**
     * "BtnWednesday" routes on both FormWizardBackupDay and ScheduleBackupDay. Pass the root of
     * the form whose button is wanted.
     */
    public Button getBtnWednesday(k root) {
        return (Button)a("BtnWednesday", root);
    }


    public Button getBtnGDrive(k root) {
        return (Button)a("BtnGDrive", root);
    }


    /**
     * The seven "...Tick" labels have no action branch. Clicks route through the matching
     * "Btn...day" buttons only.
     */
    public Label getLabelWednesdayTick(k root) {
        return (Label)a("LabelWednesdayTick", root);
    }


    public Label getLabelTuesdayTick(k root) {
        return (Label)a("LabelTuesdayTick", root);
    }


    public Button getBtnGooglePlus(k root) {
        return (Button)a("BtnGooglePlus", root);
    }


    public Button getBtnTwitterBack(k root) {
        return (Button)a("BtnTwitterBack", root);
    }


    public Label getLabelTencentWeibo(k root) {
        return (Label)a("LabelTencentWeibo", root);
    }


    /**
     * "ButtonRestore" routes on FormMain to onMainRestoreClicked. The separate name "BtnRestore"
     * routes on FormRestore, so these two getters fetch different components.
     */
    public Button getButtonRestore(k root) {
        return (Button)a("ButtonRestore", root);
    }


    public Container getContainerAutoSignIn(k root) {
        return (Container)a("ContainerAutoSignIn", root);
    }


    public Label getLabelAccountDescription(k root) {
        return (Label)a("LabelAccountDescription", root);
    }


    public Container getContainerProgress(k root) {
        return (Container)a("ContainerProgress", root);
    }


    public Button getBtnSinaWeiboBack(k root) {
        return (Button)a("BtnSinaWeiboBack", root);
    }


    /**
     * "LabelSplashLogo" and "LabelLogo" are distinct names with separate getters, and neither
     * routes actions.
     */
    public Label getLabelSplashLogo(k root) {
        return (Label)a("LabelSplashLogo", root);
    }


    public Button getBtnSchBack(k root) {
        return (Button)a("BtnSchBack", root);
    }


    public Button getBtnSaturday(k root) {
        return (Button)a("BtnSaturday", root);
    }


    public Container getContainerCreateNewBackup(k root) {
        return (Container)a("ContainerCreateNewBackup", root);
    }


    /**
     * Inside onHistoryStarted or onHistoryContainerSet, fallbackContainer holds the form or
     * container being dispatched. This getter can therefore find the arrow there when the search
     * under o.c().x() returns null.
     */
    public Label getLabelHistorySortingArrow() {
        Label result = (Label)a("LabelHistorySortingArrow", o.c().x());
        if(result == null && fallbackContainer != null) {
            result = (Label)a("LabelHistorySortingArrow", fallbackContainer);
        }
        return result;
    }


    public Label getLabelBackupQuotaTotal(k root) {
        return (Label)a("LabelBackupQuotaTotal", root);
    }


    /**
     * "ChkBoxAutoSignInOnOff" routes only on FormAccount, to onAccountAutoSignInOnOffClicked.
     */
    public CheckBox getChkBoxAutoSignInOnOff(k root) {
        return (CheckBox)a("ChkBoxAutoSignInOnOff", root);
    }


    /**
     * "ChkBoxWifiOnOff" routes on FormSettings and on FormWizardOthers, each with its own handler.
     */
    public CheckBox getChkBoxWifiOnOff(k root) {
        return (CheckBox)a("ChkBoxWifiOnOff", root);
    }


    public Label getLabelLogo(k root) {
        return (Label)a("LabelLogo", root);
    }


    public Label getLabelFacebook(k root) {
        return (Label)a("LabelFacebook", root);
    }


    public Container getContainerSchBackupDay(k root) {
        return (Container)a("ContainerSchBackupDay", root);
    }


    /**
     * The seven day buttons, Sunday through Saturday, each route on FormWizardBackupDay and on
     * ScheduleBackupDay. That gives fourteen separate day handlers.
     */
    public Button getBtnSunday(k root) {
        return (Button)a("BtnSunday", root);
    }


    /**
     * This follows the same two-root rule as the other title getters. A null return means neither
     * root held "ContainerTencentWeiboTitle" as seen by a.
     */
    public Container getContainerTencentWeiboTitle() {
        Container result = (Container)a("ContainerTencentWeiboTitle", o.c().x());
        if(result == null && fallbackContainer != null) {
            result = (Container)a("ContainerTencentWeiboTitle", fallbackContainer);
        }
        return result;
    }


    public Button getBtnTwitter(k root) {
        return (Button)a("BtnTwitter", root);
    }


    public Button getBtnTuesday(k root) {
        return (Button)a("BtnTuesday", root);
    }


    public Button getBtnRestore(k root) {
        return (Button)a("BtnRestore", root);
    }


    /**
     * "BtnSchBackupDay" routes on form Schedule to onScheduleBackupDayClicked and on
     * FormWizardSchedule to onWizardScheduleBackupDayClicked. onScheduleBackupDayClicked belongs
     * to form Schedule, not to form ScheduleBackupDay. That form's handlers carry a day or
     * SchDayBack suffix.
     */
    public Button getBtnSchBackupDay(k root) {
        return (Button)a("BtnSchBackupDay", root);
    }


    public Container getContainerNotification(k root) {
        return (Container)a("ContainerNotification", root);
    }


    /**
     * This is the two-root lookup for "ContainerFacebookTitle". During onFacebookStarted the
     * fallback holds the Facebook form being started.
     */
    public Container getContainerFacebookTitle() {
        Container result = (Container)a("ContainerFacebookTitle", o.c().x());
        if(result == null && fallbackContainer != null) {
            result = (Container)a("ContainerFacebookTitle", fallbackContainer);
        }
        return result;
    }


    public Slider getSliderDestinationQuota(k root) {
        return (Slider)a("SliderDestinationQuota", root);
    }


    public Button getBtnFacebook(k root) {
        return (Button)a("BtnFacebook", root);
    }


    public Button getBtnDestBack(k root) {
        return (Button)a("BtnDestBack", root);
    }


    /**
     * One name serves four share forms. On FormSinaWeibo, FormTwitter, FormFacebook and
     * FormTencentWeibo it routes to that form's ...ShareContentClicked handler.
     */
    public TextArea getTextAreaShareContent(k root) {
        return (TextArea)a("TextAreaShareContent", root);
    }


    public Container getContainerSchBackupTime1(k root) {
        return (Container)a("ContainerSchBackupTime1", root);
    }


    public Button getBtnMonday(k root) {
        return (Button)a("BtnMonday", root);
    }


    /**
     * "BtnBack" routes on five forms: FormWizardDestination, FormWizardEncryptKey,
     * FormWizardSchedule, FormRemindOverriden and FormWizardOthers. Other forms use back buttons
     * with their own names.
     */
    public Button getBtnBack(k root) {
        return (Button)a("BtnBack", root);
    }


    public Button getBtnFriday(k root) {
        return (Button)a("BtnFriday", root);
    }


    /**
     * "TextFieldEncryptProfile" routes on both FormEncryptProfile and FormWizardEncryptKey, so
     * text-field actions reach a handler much like button clicks.
     */
    public TextField getTextFieldEncryptProfile(k root) {
        return (TextField)a("TextFieldEncryptProfile", root);
    }


    /**
     * "ButtonSettings" routes only on FormMain. The settings form's own back control is
     * "BtnSettingsBack".
     */
    public Button getButtonSettings(k root) {
        return (Button)a("ButtonSettings", root);
    }


    public Button getBtnFacebookBack(k root) {
        return (Button)a("BtnFacebookBack", root);
    }


    /**
     * "ChkBoxNotificationOnOff" routes on FormSettings and FormWizardOthers.
     */
    public CheckBox getChkBoxNotificationOnOff(k root) {
        return (CheckBox)a("ChkBoxNotificationOnOff", root);
    }


    public Label getLabelMondayTick(k root) {
        return (Label)a("LabelMondayTick", root);
    }


    public Button getButtonShare(k root) {
        return (Button)a("ButtonShare", root);
    }


    public Button getBtnSocialAccountBack(k root) {
        return (Button)a("BtnSocialAccountBack", root);
    }


    public Button getBtnBackupSourceBack(k root) {
        return (Button)a("BtnBackupSourceBack", root);
    }


    public Button getBtnOneDrive(k root) {
        return (Button)a("BtnOneDrive", root);
    }


    public Container getContainerSpaceColumnSecond(k root) {
        return (Container)a("ContainerSpaceColumnSecond", root);
    }


    public Button getBtnHistoryBack(k root) {
        return (Button)a("BtnHistoryBack", root);
    }


    public Label getLabelNewDeviceRestoreStatus(k root) {
        return (Label)a("LabelNewDeviceRestoreStatus", root);
    }


    public Container getContainerSch(k root) {
        return (Container)a("ContainerSch", root);
    }


    public Button getBtnShareBack(k root) {
        return (Button)a("BtnShareBack", root);
    }


    /**
     * The three ...Edit drive buttons route on the same two forms as their plain counterparts,
     * FormWizardDestination and Destination.
     */
    public Button getBtnDropBoxEdit(k root) {
        return (Button)a("BtnDropBoxEdit", root);
    }


    /**
     * "ChkBoxEncryptionOnOff" routes on FormSettings and FormWizardOthers. The key entry itself
     * sits on FormWizardEncryptKey and FormEncryptProfile.
     */
    public CheckBox getChkBoxEncryptionOnOff(k root) {
        return (CheckBox)a("ChkBoxEncryptionOnOff", root);
    }


    public Label getLabelDestinationQuotaTotal(k root) {
        return (Label)a("LabelDestinationQuotaTotal", root);
    }


    public Button getBtnMicrosoft(k root) {
        return (Button)a("BtnMicrosoft", root);
    }


    public Container getContainerSpaceColumnFirst(k root) {
        return (Container)a("ContainerSpaceColumnFirst", root);
    }


    public Label getLabelTwitter(k root) {
        return (Label)a("LabelTwitter", root);
    }


    public Label getLabelSchDescription(k root) {
        return (Label)a("LabelSchDescription", root);
    }


    public Label getLabelMicrosoft(k root) {
        return (Label)a("LabelMicrosoft", root);
    }


    public Label getLabelDestinationQuotaUsed(k root) {
        return (Label)a("LabelDestinationQuotaUsed", root);
    }


    public Button getBtnThursday(k root) {
        return (Button)a("BtnThursday", root);
    }


    public Button getBtnOneDriveEdit(k root) {
        return (Button)a("BtnOneDriveEdit", root);
    }


    public Label getLabelSchBackupTimeDescription(k root) {
        return (Label)a("LabelSchBackupTimeDescription", root);
    }


    public Container getContainerSchRun(k root) {
        return (Container)a("ContainerSchRun", root);
    }


    public Label getLabelSchValue(k root) {
        return (Label)a("LabelSchValue", root);
    }


    public Label getLabelSaturdayTick(k root) {
        return (Label)a("LabelSaturdayTick", root);
    }


    public Label getLabelAccountNameValue(k root) {
        return (Label)a("LabelAccountNameValue", root);
    }


    public Container getContainerSchBackupTime(k root) {
        return (Container)a("ContainerSchBackupTime", root);
    }


    public Label getLabelEncryptionDescription(k root) {
        return (Label)a("LabelEncryptionDescription", root);
    }


    public Button getBtnRestoreBack(k root) {
        return (Button)a("BtnRestoreBack", root);
    }


    public Container getContainerSpaceRowLeft(k root) {
        return (Container)a("ContainerSpaceRowLeft", root);
    }


    public Button getBtnTencentWeibo(k root) {
        return (Button)a("BtnTencentWeibo", root);
    }


    public Container getContainerMainOuter(k root) {
        return (Container)a("ContainerMainOuter", root);
    }


    /**
     * "ChkBoxSchRunOnOff" routes on Schedule and on FormWizardSchedule.
     */
    public CheckBox getChkBoxSchRunOnOff(k root) {
        return (CheckBox)a("ChkBoxSchRunOnOff", root);
    }


    /**
     * This is the two-root lookup for "ContainerSinaWeiboTitle". It behaves the same as the other
     * six no-argument getters.
     */
    public Container getContainerSinaWeiboTitle() {
        Container result = (Container)a("ContainerSinaWeiboTitle", o.c().x());
        if(result == null && fallbackContainer != null) {
            result = (Container)a("ContainerSinaWeiboTitle", fallbackContainer);
        }
        return result;
    }


    public Label getLabelSundayTick(k root) {
        return (Label)a("LabelSundayTick", root);
    }


    public Label getLabelFridayTick(k root) {
        return (Label)a("LabelFridayTick", root);
    }


    public Label getLabelThursdayTick(k root) {
        return (Label)a("LabelThursdayTick", root);
    }


    /**
     * "ContainerHardwareList" has no branch. The routed controls on FormRestoreHardwareList are
     * "BtnSelect" and "BtnNext".
     */
    public Container getContainerHardwareList(k root) {
        return (Container)a("ContainerHardwareList", root);
    }


    public Button getBtnGDriveEdit(k root) {
        return (Button)a("BtnGDriveEdit", root);
    }


    public Button getBtnAuthBack(k root) {
        return (Button)a("BtnAuthBack", root);
    }


    /**
     * The lookup key is "ContainerBOOKMARKS" in upper case, not the spelling in the method name. A
     * resource entry named "ContainerBookmarks" would not be found.
     */
    public Container getContainerBookmarks(k root) {
        return (Container)a("ContainerBOOKMARKS", root);
    }


    public Container getContainerSpaceRowMiddle(k root) {
        return (Container)a("ContainerSpaceRowMiddle", root);
    }


    /**
     * "ButtonBackup" routes only on FormMain, to onMainBackupClicked.
     */
    public Button getButtonBackup(k root) {
        return (Button)a("ButtonBackup", root);
    }
    
    
    
    /**
     * Calls the on...Exited hook for the form whose bi() equals the tested name. The first match
     * returns. The 30 names are distinct, so the order of the tests does not matter. A name not
     * listed runs no hook. This method never sets fallbackContainer, it only clears it after a
     * match. During these hooks it keeps the value it had on entry.
     */
    @Override
    protected void e(Form f) {
        // The literal is the receiver of equals, so a null from f.bi() matches nothing and causes
        // no NullPointerException. A null f itself throws at the first bi() call.
        if("FormWizardDestination".equals(f.bi())){
            onWizardDestinationExited(f);
            // This is cleared after the hook returns, so an unmatched form leaves the field
            // unchanged.
            fallbackContainer = null;
            return;
        }
        if("Loading".equals(f.bi())){
            onLoadingExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormAccount".equals(f.bi())){
            onAccountExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupDay".equals(f.bi())){
            onWizardBackupDayExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormEncryptProfile".equals(f.bi())){
            onEncryptProfileExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormSocial".equals(f.bi())){
            onSocialExited(f);
            fallbackContainer = null;
            return;
        }
        if("ScheduleBackupDay".equals(f.bi())){
            onScheduleBackupDayExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormMain".equals(f.bi())){
            onMainExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormSinaWeibo".equals(f.bi())){
            onSinaWeiboExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormTwitter".equals(f.bi())){
            onTwitterExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardWelcome".equals(f.bi())){
            onWizardWelcomeExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormFacebook".equals(f.bi())){
            onFacebookExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupSource".equals(f.bi())){
            onWizardBackupSourceExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEncryptKey".equals(f.bi())){
            onWizardEncryptKeyExited(f);
            fallbackContainer = null;
            return;
        }
        if("Schedule".equals(f.bi())){
            onScheduleExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormBackupSource".equals(f.bi())){
            onBackupSourceExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormHistory".equals(f.bi())){
            onHistoryExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormAuthorization".equals(f.bi())){
            onAuthorizationExited(f);
            fallbackContainer = null;
            return;
        }
        if("Login".equals(f.bi())){
            onLoginExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardSchedule".equals(f.bi())){
            onWizardScheduleExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormRestoreHardwareList".equals(f.bi())){
            onRestoreHardwareListExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormRestore".equals(f.bi())){
            onRestoreExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormTencentWeibo".equals(f.bi())){
            onTencentWeiboExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardAuthorization".equals(f.bi())){
            onWizardAuthorizationExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormRemindOverriden".equals(f.bi())){
            onRemindOverridenExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEnd".equals(f.bi())){
            onWizardEndExited(f);
            fallbackContainer = null;
            return;
        }
        if("Destination".equals(f.bi())){
            onDestinationExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormSettings".equals(f.bi())){
            onSettingsExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardOthers".equals(f.bi())){
            onWizardOthersExited(f);
            fallbackContainer = null;
            return;
        }
        if("FormShare".equals(f.bi())){
            onShareExited(f);
            fallbackContainer = null;
            return;
        }
    }
    
    /**
     * All exit hooks are empty. An override runs before e clears fallbackContainer, and its return
     * ends the dispatch.
     */
    protected void onWizardDestinationExited(Form f) {
    }
    /**
     * "Loading" has lifecycle hooks in every dispatcher but no branch in the action router, so
     * clicks on that form reach no handler.
     */
    protected void onLoadingExited(Form f) {
    }
    protected void onAccountExited(Form f) {
    }
    protected void onWizardBackupDayExited(Form f) {
    }
    protected void onEncryptProfileExited(Form f) {
    }
    protected void onSocialExited(Form f) {
    }
    protected void onScheduleBackupDayExited(Form f) {
    }
    protected void onMainExited(Form f) {
    }
    protected void onSinaWeiboExited(Form f) {
    }
    protected void onTwitterExited(Form f) {
    }
    protected void onWizardWelcomeExited(Form f) {
    }
    protected void onFacebookExited(Form f) {
    }
    protected void onWizardBackupSourceExited(Form f) {
    }
    protected void onWizardEncryptKeyExited(Form f) {
    }
    protected void onScheduleExited(Form f) {
    }
    protected void onBackupSourceExited(Form f) {
    }
    protected void onHistoryExited(Form f) {
    }
    protected void onAuthorizationExited(Form f) {
    }
    protected void onLoginExited(Form f) {
    }
    protected void onWizardScheduleExited(Form f) {
    }
    protected void onRestoreHardwareListExited(Form f) {
    }
    protected void onRestoreExited(Form f) {
    }
    protected void onTencentWeiboExited(Form f) {
    }
    protected void onWizardAuthorizationExited(Form f) {
    }
    protected void onRemindOverridenExited(Form f) {
    }
    protected void onWizardEndExited(Form f) {
    }
    protected void onDestinationExited(Form f) {
    }
    protected void onSettingsExited(Form f) {
    }
    protected void onWizardOthersExited(Form f) {
    }
    protected void onShareExited(Form f) {
    }
    /**
     * This start dispatcher assigns fallbackContainer before any test, so the matched on...Started
     * hook can use the no-argument getters against this form. loadForm calls it on the b(...) path
     * before form.bO(). A form whose bi() matches none of the names leaves the field pointing at
     * it.
     */
    @Override
    protected void f(Form f) {
        // This assignment must come before the tests. Placed after the hook call, it would leave
        // the fallback getters with no second root while the hook runs.
        fallbackContainer = f;
        if("FormWizardDestination".equals(f.bi())){
            // Example: for a form with bi() "FormWizardDestination", this hook runs with
            // fallbackContainer equal to that form, and the field becomes null when the hook
            // returns.
            onWizardDestinationStarted(f);
            fallbackContainer = null;
            return;
        }
        if("Loading".equals(f.bi())){
            onLoadingStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormAccount".equals(f.bi())){
            onAccountStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupDay".equals(f.bi())){
            onWizardBackupDayStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormEncryptProfile".equals(f.bi())){
            onEncryptProfileStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormSocial".equals(f.bi())){
            onSocialStarted(f);
            fallbackContainer = null;
            return;
        }
        if("ScheduleBackupDay".equals(f.bi())){
            onScheduleBackupDayStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormMain".equals(f.bi())){
            onMainStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormSinaWeibo".equals(f.bi())){
            onSinaWeiboStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormTwitter".equals(f.bi())){
            onTwitterStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardWelcome".equals(f.bi())){
            onWizardWelcomeStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormFacebook".equals(f.bi())){
            onFacebookStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupSource".equals(f.bi())){
            onWizardBackupSourceStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEncryptKey".equals(f.bi())){
            onWizardEncryptKeyStarted(f);
            fallbackContainer = null;
            return;
        }
        if("Schedule".equals(f.bi())){
            onScheduleStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormBackupSource".equals(f.bi())){
            onBackupSourceStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormHistory".equals(f.bi())){
            onHistoryStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormAuthorization".equals(f.bi())){
            onAuthorizationStarted(f);
            fallbackContainer = null;
            return;
        }
        // Names are compared exactly, so "Login" does not match "FormLogin" or "login". The forms
        // "Loading", "Schedule", "ScheduleBackupDay", "Login" and "Destination" have no "Form"
        // prefix.
        if("Login".equals(f.bi())){
            onLoginStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardSchedule".equals(f.bi())){
            onWizardScheduleStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormRestoreHardwareList".equals(f.bi())){
            onRestoreHardwareListStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormRestore".equals(f.bi())){
            onRestoreStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormTencentWeibo".equals(f.bi())){
            onTencentWeiboStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardAuthorization".equals(f.bi())){
            onWizardAuthorizationStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormRemindOverriden".equals(f.bi())){
            onRemindOverridenStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEnd".equals(f.bi())){
            onWizardEndStarted(f);
            fallbackContainer = null;
            return;
        }
        if("Destination".equals(f.bi())){
            onDestinationStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormSettings".equals(f.bi())){
            onSettingsStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardOthers".equals(f.bi())){
            onWizardOthersStarted(f);
            fallbackContainer = null;
            return;
        }
        if("FormShare".equals(f.bi())){
            onShareStarted(f);
            fallbackContainer = null;
            return;
        }
    }
    
    /**
     * All start hooks are empty. While one runs, fallbackContainer holds the form passed to f,
     * unless the hook triggers another matched dispatch, which clears it.
     */
    protected void onWizardDestinationStarted(Form f) {
    }
    protected void onLoadingStarted(Form f) {
    }
    protected void onAccountStarted(Form f) {
    }
    protected void onWizardBackupDayStarted(Form f) {
    }
    protected void onEncryptProfileStarted(Form f) {
    }
    protected void onSocialStarted(Form f) {
    }
    protected void onScheduleBackupDayStarted(Form f) {
    }
    protected void onMainStarted(Form f) {
    }
    protected void onSinaWeiboStarted(Form f) {
    }
    protected void onTwitterStarted(Form f) {
    }
    protected void onWizardWelcomeStarted(Form f) {
    }
    protected void onFacebookStarted(Form f) {
    }
    protected void onWizardBackupSourceStarted(Form f) {
    }
    protected void onWizardEncryptKeyStarted(Form f) {
    }
    protected void onScheduleStarted(Form f) {
    }
    protected void onBackupSourceStarted(Form f) {
    }
    protected void onHistoryStarted(Form f) {
    }
    protected void onAuthorizationStarted(Form f) {
    }
    protected void onLoginStarted(Form f) {
    }
    protected void onWizardScheduleStarted(Form f) {
    }
    protected void onRestoreHardwareListStarted(Form f) {
    }
    protected void onRestoreStarted(Form f) {
    }
    protected void onTencentWeiboStarted(Form f) {
    }
    protected void onWizardAuthorizationStarted(Form f) {
    }
    protected void onRemindOverridenStarted(Form f) {
    }
    protected void onWizardEndStarted(Form f) {
    }
    protected void onDestinationStarted(Form f) {
    }
    protected void onSettingsStarted(Form f) {
    }
    protected void onWizardOthersStarted(Form f) {
    }
    protected void onShareStarted(Form f) {
    }
    /**
     * This resume dispatcher does not assign fallbackContainer. A hook sees the field as it was,
     * which is null right after a matched start dispatch, as in loadForm's call sequence.
     */
    @Override
    protected void g(Form f) {
        // On the b(...) path, loadForm calls this last, after form.bO().
        if("FormWizardDestination".equals(f.bi())){
            onWizardDestinationResumed(f);
            fallbackContainer = null;
            return;
        }
        if("Loading".equals(f.bi())){
            onLoadingResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormAccount".equals(f.bi())){
            onAccountResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupDay".equals(f.bi())){
            onWizardBackupDayResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormEncryptProfile".equals(f.bi())){
            onEncryptProfileResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormSocial".equals(f.bi())){
            onSocialResumed(f);
            fallbackContainer = null;
            return;
        }
        if("ScheduleBackupDay".equals(f.bi())){
            onScheduleBackupDayResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormMain".equals(f.bi())){
            onMainResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormSinaWeibo".equals(f.bi())){
            onSinaWeiboResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormTwitter".equals(f.bi())){
            onTwitterResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardWelcome".equals(f.bi())){
            onWizardWelcomeResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormFacebook".equals(f.bi())){
            onFacebookResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupSource".equals(f.bi())){
            onWizardBackupSourceResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEncryptKey".equals(f.bi())){
            onWizardEncryptKeyResumed(f);
            fallbackContainer = null;
            return;
        }
        if("Schedule".equals(f.bi())){
            onScheduleResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormBackupSource".equals(f.bi())){
            onBackupSourceResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormHistory".equals(f.bi())){
            onHistoryResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormAuthorization".equals(f.bi())){
            onAuthorizationResumed(f);
            fallbackContainer = null;
            return;
        }
        if("Login".equals(f.bi())){
            onLoginResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardSchedule".equals(f.bi())){
            onWizardScheduleResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormRestoreHardwareList".equals(f.bi())){
            onRestoreHardwareListResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormRestore".equals(f.bi())){
            onRestoreResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormTencentWeibo".equals(f.bi())){
            onTencentWeiboResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardAuthorization".equals(f.bi())){
            onWizardAuthorizationResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormRemindOverriden".equals(f.bi())){
            onRemindOverridenResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEnd".equals(f.bi())){
            onWizardEndResumed(f);
            fallbackContainer = null;
            return;
        }
        if("Destination".equals(f.bi())){
            onDestinationResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormSettings".equals(f.bi())){
            onSettingsResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormWizardOthers".equals(f.bi())){
            onWizardOthersResumed(f);
            fallbackContainer = null;
            return;
        }
        if("FormShare".equals(f.bi())){
            onShareResumed(f);
            fallbackContainer = null;
            return;
        }
    }
    
    /**
     * All resume hooks are empty. No no-argument getter here gets a second root during these hooks
     * unless the field was left set earlier.
     */
    protected void onWizardDestinationResumed(Form f) {
    }
    protected void onLoadingResumed(Form f) {
    }
    protected void onAccountResumed(Form f) {
    }
    protected void onWizardBackupDayResumed(Form f) {
    }
    protected void onEncryptProfileResumed(Form f) {
    }
    protected void onSocialResumed(Form f) {
    }
    protected void onScheduleBackupDayResumed(Form f) {
    }
    protected void onMainResumed(Form f) {
    }
    protected void onSinaWeiboResumed(Form f) {
    }
    protected void onTwitterResumed(Form f) {
    }
    protected void onWizardWelcomeResumed(Form f) {
    }
    protected void onFacebookResumed(Form f) {
    }
    protected void onWizardBackupSourceResumed(Form f) {
    }
    protected void onWizardEncryptKeyResumed(Form f) {
    }
    protected void onScheduleResumed(Form f) {
    }
    protected void onBackupSourceResumed(Form f) {
    }
    protected void onHistoryResumed(Form f) {
    }
    protected void onAuthorizationResumed(Form f) {
    }
    protected void onLoginResumed(Form f) {
    }
    protected void onWizardScheduleResumed(Form f) {
    }
    protected void onRestoreHardwareListResumed(Form f) {
    }
    protected void onRestoreResumed(Form f) {
    }
    protected void onTencentWeiboResumed(Form f) {
    }
    protected void onWizardAuthorizationResumed(Form f) {
    }
    protected void onRemindOverridenResumed(Form f) {
    }
    protected void onWizardEndResumed(Form f) {
    }
    protected void onDestinationResumed(Form f) {
    }
    protected void onSettingsResumed(Form f) {
    }
    protected void onWizardOthersResumed(Form f) {
    }
    protected void onShareResumed(Form f) {
    }
    /**
     * Takes a Container rather than a Form. The names are tested against c.bi() of whatever
     * container is passed, and matches go to the ...ContainerShown hooks. It does not set
     * fallbackContainer before dispatching.
     */
    @Override
    protected void c(Container c) {
        // A null c throws at the first c.bi(). A match still clears fallbackContainer, although
        // this dispatcher never sets it, so a value left by an unmatched start or container-set
        // dispatch is lost here.
        if("FormWizardDestination".equals(c.bi())){
            onWizardDestinationContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("Loading".equals(c.bi())){
            onLoadingContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormAccount".equals(c.bi())){
            onAccountContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupDay".equals(c.bi())){
            onWizardBackupDayContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormEncryptProfile".equals(c.bi())){
            onEncryptProfileContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormSocial".equals(c.bi())){
            onSocialContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("ScheduleBackupDay".equals(c.bi())){
            onScheduleBackupDayContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormMain".equals(c.bi())){
            onMainContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormSinaWeibo".equals(c.bi())){
            onSinaWeiboContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormTwitter".equals(c.bi())){
            onTwitterContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardWelcome".equals(c.bi())){
            onWizardWelcomeContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormFacebook".equals(c.bi())){
            onFacebookContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupSource".equals(c.bi())){
            onWizardBackupSourceContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEncryptKey".equals(c.bi())){
            onWizardEncryptKeyContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("Schedule".equals(c.bi())){
            onScheduleContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormBackupSource".equals(c.bi())){
            onBackupSourceContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormHistory".equals(c.bi())){
            onHistoryContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormAuthorization".equals(c.bi())){
            onAuthorizationContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("Login".equals(c.bi())){
            onLoginContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardSchedule".equals(c.bi())){
            onWizardScheduleContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormRestoreHardwareList".equals(c.bi())){
            onRestoreHardwareListContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormRestore".equals(c.bi())){
            onRestoreContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormTencentWeibo".equals(c.bi())){
            onTencentWeiboContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardAuthorization".equals(c.bi())){
            onWizardAuthorizationContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormRemindOverriden".equals(c.bi())){
            onRemindOverridenContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEnd".equals(c.bi())){
            onWizardEndContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("Destination".equals(c.bi())){
            onDestinationContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormSettings".equals(c.bi())){
            onSettingsContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardOthers".equals(c.bi())){
            onWizardOthersContainerShown(c);
            fallbackContainer = null;
            return;
        }
        if("FormShare".equals(c.bi())){
            onShareContainerShown(c);
            fallbackContainer = null;
            return;
        }
    }
    
    /**
     * All container-shown hooks are empty and receive the container tested, which need not be a
     * Form.
     */
    protected void onWizardDestinationContainerShown(Container c) {
    }
    protected void onLoadingContainerShown(Container c) {
    }
    protected void onAccountContainerShown(Container c) {
    }
    protected void onWizardBackupDayContainerShown(Container c) {
    }
    protected void onEncryptProfileContainerShown(Container c) {
    }
    protected void onSocialContainerShown(Container c) {
    }
    protected void onScheduleBackupDayContainerShown(Container c) {
    }
    protected void onMainContainerShown(Container c) {
    }
    protected void onSinaWeiboContainerShown(Container c) {
    }
    protected void onTwitterContainerShown(Container c) {
    }
    protected void onWizardWelcomeContainerShown(Container c) {
    }
    protected void onFacebookContainerShown(Container c) {
    }
    protected void onWizardBackupSourceContainerShown(Container c) {
    }
    protected void onWizardEncryptKeyContainerShown(Container c) {
    }
    protected void onScheduleContainerShown(Container c) {
    }
    protected void onBackupSourceContainerShown(Container c) {
    }
    protected void onHistoryContainerShown(Container c) {
    }
    protected void onAuthorizationContainerShown(Container c) {
    }
    protected void onLoginContainerShown(Container c) {
    }
    protected void onWizardScheduleContainerShown(Container c) {
    }
    protected void onRestoreHardwareListContainerShown(Container c) {
    }
    protected void onRestoreContainerShown(Container c) {
    }
    protected void onTencentWeiboContainerShown(Container c) {
    }
    protected void onWizardAuthorizationContainerShown(Container c) {
    }
    protected void onRemindOverridenContainerShown(Container c) {
    }
    protected void onWizardEndContainerShown(Container c) {
    }
    protected void onDestinationContainerShown(Container c) {
    }
    protected void onSettingsContainerShown(Container c) {
    }
    protected void onWizardOthersContainerShown(Container c) {
    }
    protected void onShareContainerShown(Container c) {
    }
    /**
     * This container-set dispatcher is the second that assigns fallbackContainer, this time to the
     * container itself. Inside on...ContainerSet hooks, the no-argument getters search c when
     * o.c().x() yields nothing. Example: c.bi() "FormHistory" sets the field to c, runs
     * onHistoryContainerSet(c), then clears it.
     */
    @Override
    protected void b(Container c) {
        // This assignment comes before the tests, as in the start dispatcher. An unmatched c stays
        // in the field after the method returns.
        this.fallbackContainer = c;
        if("FormWizardDestination".equals(c.bi())){
            onWizardDestinationContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("Loading".equals(c.bi())){
            onLoadingContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormAccount".equals(c.bi())){
            onAccountContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupDay".equals(c.bi())){
            onWizardBackupDayContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormEncryptProfile".equals(c.bi())){
            onEncryptProfileContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormSocial".equals(c.bi())){
            onSocialContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("ScheduleBackupDay".equals(c.bi())){
            onScheduleBackupDayContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormMain".equals(c.bi())){
            onMainContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormSinaWeibo".equals(c.bi())){
            onSinaWeiboContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormTwitter".equals(c.bi())){
            onTwitterContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardWelcome".equals(c.bi())){
            onWizardWelcomeContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormFacebook".equals(c.bi())){
            onFacebookContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupSource".equals(c.bi())){
            onWizardBackupSourceContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEncryptKey".equals(c.bi())){
            onWizardEncryptKeyContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("Schedule".equals(c.bi())){
            onScheduleContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormBackupSource".equals(c.bi())){
            onBackupSourceContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormHistory".equals(c.bi())){
            onHistoryContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormAuthorization".equals(c.bi())){
            onAuthorizationContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("Login".equals(c.bi())){
            onLoginContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardSchedule".equals(c.bi())){
            onWizardScheduleContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormRestoreHardwareList".equals(c.bi())){
            onRestoreHardwareListContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormRestore".equals(c.bi())){
            onRestoreContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormTencentWeibo".equals(c.bi())){
            onTencentWeiboContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardAuthorization".equals(c.bi())){
            onWizardAuthorizationContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormRemindOverriden".equals(c.bi())){
            onRemindOverridenContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEnd".equals(c.bi())){
            onWizardEndContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("Destination".equals(c.bi())){
            onDestinationContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormSettings".equals(c.bi())){
            onSettingsContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormWizardOthers".equals(c.bi())){
            onWizardOthersContainerSet(c);
            fallbackContainer = null;
            return;
        }
        if("FormShare".equals(c.bi())){
            onShareContainerSet(c);
            fallbackContainer = null;
            return;
        }
    }
    
    /**
     * All container-set hooks are empty. Override one to reach components of c through the
     * no-argument getters, or through the root getters with c passed as root.
     */
    protected void onWizardDestinationContainerSet(Container c) {
    }
    protected void onLoadingContainerSet(Container c) {
    }
    protected void onAccountContainerSet(Container c) {
    }
    protected void onWizardBackupDayContainerSet(Container c) {
    }
    protected void onEncryptProfileContainerSet(Container c) {
    }
    protected void onSocialContainerSet(Container c) {
    }
    protected void onScheduleBackupDayContainerSet(Container c) {
    }
    protected void onMainContainerSet(Container c) {
    }
    protected void onSinaWeiboContainerSet(Container c) {
    }
    protected void onTwitterContainerSet(Container c) {
    }
    protected void onWizardWelcomeContainerSet(Container c) {
    }
    protected void onFacebookContainerSet(Container c) {
    }
    protected void onWizardBackupSourceContainerSet(Container c) {
    }
    protected void onWizardEncryptKeyContainerSet(Container c) {
    }
    protected void onScheduleContainerSet(Container c) {
    }
    protected void onBackupSourceContainerSet(Container c) {
    }
    protected void onHistoryContainerSet(Container c) {
    }
    protected void onAuthorizationContainerSet(Container c) {
    }
    protected void onLoginContainerSet(Container c) {
    }
    protected void onWizardScheduleContainerSet(Container c) {
    }
    protected void onRestoreHardwareListContainerSet(Container c) {
    }
    protected void onRestoreContainerSet(Container c) {
    }
    protected void onTencentWeiboContainerSet(Container c) {
    }
    protected void onWizardAuthorizationContainerSet(Container c) {
    }
    protected void onRemindOverridenContainerSet(Container c) {
    }
    protected void onWizardEndContainerSet(Container c) {
    }
    protected void onDestinationContainerSet(Container c) {
    }
    protected void onSettingsContainerSet(Container c) {
    }
    protected void onWizardOthersContainerSet(Container c) {
    }
    protected void onShareContainerSet(Container c) {
    }
    /**
     * This navigation dispatcher compares currentFormName itself rather than a bi() result. Its
     * hooks take no arguments, so a hook that needs the form must obtain it another way. A null
     * name matches nothing, and a match clears fallbackContainer although this method never sets
     * it.
     */
    @Override
    protected void f(String currentFormName) {
        // Example: "FormSettings" reaches onSettingsNavigated after twenty-six failed comparisons.
        // The order does not change the result, since each literal appears once.
        if("FormWizardDestination".equals(currentFormName)){
            onWizardDestinationNavigated();
            fallbackContainer = null;
            return;
        }
        if("Loading".equals(currentFormName)){
            onLoadingNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormAccount".equals(currentFormName)){
            onAccountNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupDay".equals(currentFormName)){
            onWizardBackupDayNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormEncryptProfile".equals(currentFormName)){
            onEncryptProfileNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormSocial".equals(currentFormName)){
            onSocialNavigated();
            fallbackContainer = null;
            return;
        }
        if("ScheduleBackupDay".equals(currentFormName)){
            onScheduleBackupDayNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormMain".equals(currentFormName)){
            onMainNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormSinaWeibo".equals(currentFormName)){
            onSinaWeiboNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormTwitter".equals(currentFormName)){
            onTwitterNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormWizardWelcome".equals(currentFormName)){
            onWizardWelcomeNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormFacebook".equals(currentFormName)){
            onFacebookNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupSource".equals(currentFormName)){
            onWizardBackupSourceNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormWizardEncryptKey".equals(currentFormName)){
            onWizardEncryptKeyNavigated();
            fallbackContainer = null;
            return;
        }
        if("Schedule".equals(currentFormName)){
            onScheduleNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormBackupSource".equals(currentFormName)){
            onBackupSourceNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormHistory".equals(currentFormName)){
            onHistoryNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormAuthorization".equals(currentFormName)){
            onAuthorizationNavigated();
            fallbackContainer = null;
            return;
        }
        if("Login".equals(currentFormName)){
            onLoginNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormWizardSchedule".equals(currentFormName)){
            onWizardScheduleNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormRestoreHardwareList".equals(currentFormName)){
            onRestoreHardwareListNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormRestore".equals(currentFormName)){
            onRestoreNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormTencentWeibo".equals(currentFormName)){
            onTencentWeiboNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormWizardAuthorization".equals(currentFormName)){
            onWizardAuthorizationNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormRemindOverriden".equals(currentFormName)){
            onRemindOverridenNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormWizardEnd".equals(currentFormName)){
            onWizardEndNavigated();
            fallbackContainer = null;
            return;
        }
        if("Destination".equals(currentFormName)){
            onDestinationNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormSettings".equals(currentFormName)){
            onSettingsNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormWizardOthers".equals(currentFormName)){
            onWizardOthersNavigated();
            fallbackContainer = null;
            return;
        }
        if("FormShare".equals(currentFormName)){
            onShareNavigated();
            fallbackContainer = null;
            return;
        }
    }
    
    /**
     * All navigation hooks are empty and have no parameters.
     */
    protected void onWizardDestinationNavigated() {
    }
    protected void onLoadingNavigated() {
    }
    protected void onAccountNavigated() {
    }
    protected void onWizardBackupDayNavigated() {
    }
    protected void onEncryptProfileNavigated() {
    }
    protected void onSocialNavigated() {
    }
    protected void onScheduleBackupDayNavigated() {
    }
    protected void onMainNavigated() {
    }
    protected void onSinaWeiboNavigated() {
    }
    protected void onTwitterNavigated() {
    }
    protected void onWizardWelcomeNavigated() {
    }
    protected void onFacebookNavigated() {
    }
    protected void onWizardBackupSourceNavigated() {
    }
    protected void onWizardEncryptKeyNavigated() {
    }
    protected void onScheduleNavigated() {
    }
    protected void onBackupSourceNavigated() {
    }
    protected void onHistoryNavigated() {
    }
    protected void onAuthorizationNavigated() {
    }
    protected void onLoginNavigated() {
    }
    protected void onWizardScheduleNavigated() {
    }
    protected void onRestoreHardwareListNavigated() {
    }
    protected void onRestoreNavigated() {
    }
    protected void onTencentWeiboNavigated() {
    }
    protected void onWizardAuthorizationNavigated() {
    }
    protected void onRemindOverridenNavigated() {
    }
    protected void onWizardEndNavigated() {
    }
    protected void onDestinationNavigated() {
    }
    protected void onSettingsNavigated() {
    }
    protected void onWizardOthersNavigated() {
    }
    protected void onShareNavigated() {
    }
    /**
     * This state-save dispatcher gets the table from super.b(f) first, so a hook sees the entries
     * the superclass already put in and can add its own. Every path, matched or not, returns that
     * same table object. Example: for f.bi() "FormHistory", the caller gets the table after
     * onHistoryStateSaving has run.
     */
    @Override
    protected Hashtable b(Form f) {
        // A hook cannot swap in another table. It receives a copy of the reference, and h itself
        // is what gets returned.
        Hashtable h = super.b(f);
        if("FormWizardDestination".equals(f.bi())){
            onWizardDestinationStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("Loading".equals(f.bi())){
            onLoadingStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormAccount".equals(f.bi())){
            onAccountStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormWizardBackupDay".equals(f.bi())){
            onWizardBackupDayStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormEncryptProfile".equals(f.bi())){
            onEncryptProfileStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormSocial".equals(f.bi())){
            onSocialStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("ScheduleBackupDay".equals(f.bi())){
            onScheduleBackupDayStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormMain".equals(f.bi())){
            onMainStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormSinaWeibo".equals(f.bi())){
            onSinaWeiboStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormTwitter".equals(f.bi())){
            onTwitterStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormWizardWelcome".equals(f.bi())){
            onWizardWelcomeStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormFacebook".equals(f.bi())){
            onFacebookStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormWizardBackupSource".equals(f.bi())){
            onWizardBackupSourceStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormWizardEncryptKey".equals(f.bi())){
            onWizardEncryptKeyStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("Schedule".equals(f.bi())){
            onScheduleStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormBackupSource".equals(f.bi())){
            onBackupSourceStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormHistory".equals(f.bi())){
            onHistoryStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormAuthorization".equals(f.bi())){
            onAuthorizationStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("Login".equals(f.bi())){
            onLoginStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormWizardSchedule".equals(f.bi())){
            onWizardScheduleStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormRestoreHardwareList".equals(f.bi())){
            onRestoreHardwareListStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormRestore".equals(f.bi())){
            onRestoreStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormTencentWeibo".equals(f.bi())){
            onTencentWeiboStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormWizardAuthorization".equals(f.bi())){
            onWizardAuthorizationStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormRemindOverriden".equals(f.bi())){
            onRemindOverridenStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormWizardEnd".equals(f.bi())){
            onWizardEndStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("Destination".equals(f.bi())){
            onDestinationStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormSettings".equals(f.bi())){
            onSettingsStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormWizardOthers".equals(f.bi())){
            onWizardOthersStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        if("FormShare".equals(f.bi())){
            onShareStateSaving(f, h);
            fallbackContainer = null;
            return h;
        }
        // This is reached only when no name matched. The superclass table comes back untouched,
        // and fallbackContainer keeps its value.
        return h;
    }
    
    /**
     * All state-saving hooks are empty. Entries a hook adds go back in the table this dispatcher
     * returns.
     */
    protected void onWizardDestinationStateSaving(Form f, Hashtable h) {
    }
    protected void onLoadingStateSaving(Form f, Hashtable h) {
    }
    protected void onAccountStateSaving(Form f, Hashtable h) {
    }
    protected void onWizardBackupDayStateSaving(Form f, Hashtable h) {
    }
    protected void onEncryptProfileStateSaving(Form f, Hashtable h) {
    }
    protected void onSocialStateSaving(Form f, Hashtable h) {
    }
    protected void onScheduleBackupDayStateSaving(Form f, Hashtable h) {
    }
    protected void onMainStateSaving(Form f, Hashtable h) {
    }
    protected void onSinaWeiboStateSaving(Form f, Hashtable h) {
    }
    protected void onTwitterStateSaving(Form f, Hashtable h) {
    }
    protected void onWizardWelcomeStateSaving(Form f, Hashtable h) {
    }
    protected void onFacebookStateSaving(Form f, Hashtable h) {
    }
    protected void onWizardBackupSourceStateSaving(Form f, Hashtable h) {
    }
    protected void onWizardEncryptKeyStateSaving(Form f, Hashtable h) {
    }
    protected void onScheduleStateSaving(Form f, Hashtable h) {
    }
    protected void onBackupSourceStateSaving(Form f, Hashtable h) {
    }
    protected void onHistoryStateSaving(Form f, Hashtable h) {
    }
    protected void onAuthorizationStateSaving(Form f, Hashtable h) {
    }
    protected void onLoginStateSaving(Form f, Hashtable h) {
    }
    protected void onWizardScheduleStateSaving(Form f, Hashtable h) {
    }
    protected void onRestoreHardwareListStateSaving(Form f, Hashtable h) {
    }
    protected void onRestoreStateSaving(Form f, Hashtable h) {
    }
    protected void onTencentWeiboStateSaving(Form f, Hashtable h) {
    }
    protected void onWizardAuthorizationStateSaving(Form f, Hashtable h) {
    }
    protected void onRemindOverridenStateSaving(Form f, Hashtable h) {
    }
    protected void onWizardEndStateSaving(Form f, Hashtable h) {
    }
    protected void onDestinationStateSaving(Form f, Hashtable h) {
    }
    protected void onSettingsStateSaving(Form f, Hashtable h) {
    }
    protected void onWizardOthersStateSaving(Form f, Hashtable h) {
    }
    protected void onShareStateSaving(Form f, Hashtable h) {
    }
    /**
     * This state-restore dispatcher runs super.a(f, h) before the hook. An on...StateRestored
     * override therefore sees the form after the superclass has used h, and can read entries that
     * its matching on...StateSaving added.
     */
    @Override
    protected void a(Form f, Hashtable h) {
        // Reversing the order would run the hook before the superclass has used h.
        super.a(f, h);
        if("FormWizardDestination".equals(f.bi())){
            onWizardDestinationStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("Loading".equals(f.bi())){
            onLoadingStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormAccount".equals(f.bi())){
            onAccountStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupDay".equals(f.bi())){
            onWizardBackupDayStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormEncryptProfile".equals(f.bi())){
            onEncryptProfileStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormSocial".equals(f.bi())){
            onSocialStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("ScheduleBackupDay".equals(f.bi())){
            onScheduleBackupDayStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormMain".equals(f.bi())){
            onMainStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormSinaWeibo".equals(f.bi())){
            onSinaWeiboStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormTwitter".equals(f.bi())){
            onTwitterStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormWizardWelcome".equals(f.bi())){
            onWizardWelcomeStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormFacebook".equals(f.bi())){
            onFacebookStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormWizardBackupSource".equals(f.bi())){
            onWizardBackupSourceStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEncryptKey".equals(f.bi())){
            onWizardEncryptKeyStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("Schedule".equals(f.bi())){
            onScheduleStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormBackupSource".equals(f.bi())){
            onBackupSourceStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormHistory".equals(f.bi())){
            onHistoryStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormAuthorization".equals(f.bi())){
            onAuthorizationStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("Login".equals(f.bi())){
            onLoginStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormWizardSchedule".equals(f.bi())){
            onWizardScheduleStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormRestoreHardwareList".equals(f.bi())){
            onRestoreHardwareListStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormRestore".equals(f.bi())){
            onRestoreStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormTencentWeibo".equals(f.bi())){
            onTencentWeiboStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormWizardAuthorization".equals(f.bi())){
            onWizardAuthorizationStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormRemindOverriden".equals(f.bi())){
            onRemindOverridenStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormWizardEnd".equals(f.bi())){
            onWizardEndStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("Destination".equals(f.bi())){
            onDestinationStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormSettings".equals(f.bi())){
            onSettingsStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormWizardOthers".equals(f.bi())){
            onWizardOthersStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
        if("FormShare".equals(f.bi())){
            onShareStateRestored(f, h);
            fallbackContainer = null;
            return;
        }
    }
    
    /**
     * All state-restored hooks are empty. The h they receive is the same table passed to this
     * dispatcher.
     */
    protected void onWizardDestinationStateRestored(Form f, Hashtable h) {
    }
    protected void onLoadingStateRestored(Form f, Hashtable h) {
    }
    protected void onAccountStateRestored(Form f, Hashtable h) {
    }
    protected void onWizardBackupDayStateRestored(Form f, Hashtable h) {
    }
    protected void onEncryptProfileStateRestored(Form f, Hashtable h) {
    }
    protected void onSocialStateRestored(Form f, Hashtable h) {
    }
    protected void onScheduleBackupDayStateRestored(Form f, Hashtable h) {
    }
    protected void onMainStateRestored(Form f, Hashtable h) {
    }
    protected void onSinaWeiboStateRestored(Form f, Hashtable h) {
    }
    protected void onTwitterStateRestored(Form f, Hashtable h) {
    }
    protected void onWizardWelcomeStateRestored(Form f, Hashtable h) {
    }
    protected void onFacebookStateRestored(Form f, Hashtable h) {
    }
    protected void onWizardBackupSourceStateRestored(Form f, Hashtable h) {
    }
    protected void onWizardEncryptKeyStateRestored(Form f, Hashtable h) {
    }
    protected void onScheduleStateRestored(Form f, Hashtable h) {
    }
    protected void onBackupSourceStateRestored(Form f, Hashtable h) {
    }
    protected void onHistoryStateRestored(Form f, Hashtable h) {
    }
    protected void onAuthorizationStateRestored(Form f, Hashtable h) {
    }
    protected void onLoginStateRestored(Form f, Hashtable h) {
    }
    protected void onWizardScheduleStateRestored(Form f, Hashtable h) {
    }
    protected void onRestoreHardwareListStateRestored(Form f, Hashtable h) {
    }
    protected void onRestoreStateRestored(Form f, Hashtable h) {
    }
    protected void onTencentWeiboStateRestored(Form f, Hashtable h) {
    }
    protected void onWizardAuthorizationStateRestored(Form f, Hashtable h) {
    }
    protected void onRemindOverridenStateRestored(Form f, Hashtable h) {
    }
    protected void onWizardEndStateRestored(Form f, Hashtable h) {
    }
    protected void onDestinationStateRestored(Form f, Hashtable h) {
    }
    protected void onSettingsStateRestored(Form f, Hashtable h) {
    }
    protected void onWizardOthersStateRestored(Form f, Hashtable h) {
    }
    protected void onShareStateRestored(Form f, Hashtable h) {
    }
    // Routes a component action to the handler registered for its form and component name.
    @Override
    protected void a(k component, final com.codename1.q.b.a_2 e) {
        // A null from c(component) ends the method with no handler called.
        Container root = c(component);
        if(root != null) {
            // A handler runs only when both tests match: formName from the root's bi(), and
            // button.bi() from the component or its replacement.
            String formName = root.bi();
            k button = component;
            // The object returned by component.ag().u() replaces component as button when it is
            // non-null and its class is anything other than exactly Container. A plain Container
            // leaves button as component. The getClass() test is exact, so every Container
            // subclass, Form included, causes the replacement.
            Container leadParent = component.ag().u();
            if(leadParent != null && leadParent.getClass() != Container.class) {
                // ag().u() is called a second time here. Handlers receive button, so
                // callingComponent may not be the component that raised the action.
                button = component.ag().u();
            }
            // A root whose bi() is null skips all routing.
            if(formName != null) {
                // The form tests are separate ifs rather than else-ifs. After a form's components
                // miss, the remaining form tests still run but cannot match, because formName
                // equals at most one literal. "Loading" is the only one of the 30 names with no
                // branch here.
                if(formName.equals("FormWizardDestination")) {
                    if("BtnGDrive".equals(button.bi())) {
                        onWizardDestinationGDriveClicked(button, e);
                        return;
                    }
                    if("BtnGDriveEdit".equals(button.bi())) {
                        onWizardDestinationGDriveEditClicked(button, e);
                        return;
                    }
                    if("BtnDropBox".equals(button.bi())) {
                        onWizardDestinationDropBoxClicked(button, e);
                        return;
                    }
                    if("BtnDropBoxEdit".equals(button.bi())) {
                        onWizardDestinationDropBoxEditClicked(button, e);
                        return;
                    }
                    if("BtnOneDrive".equals(button.bi())) {
                        onWizardDestinationOneDriveClicked(button, e);
                        return;
                    }
                    if("BtnOneDriveEdit".equals(button.bi())) {
                        onWizardDestinationOneDriveEditClicked(button, e);
                        return;
                    }
                    if("BtnNext".equals(button.bi())) {
                        onWizardDestinationNextClicked(button, e);
                        return;
                    }
                    if("BtnBack".equals(button.bi())) {
                        onWizardDestinationBackClicked(button, e);
                        return;
                    }
                }
                // "BtnAccountName" and "BtnSignOut" route here, although this class has no getter
                // for either name.
                if(formName.equals("FormAccount")) {
                    if("BtnSocialAccountBack".equals(button.bi())) {
                        onAccountSocialAccountBackClicked(button, e);
                        return;
                    }
                    // A component named "BtnAccountName" on any other form reaches no handler,
                    // because only this branch tests for it.
                    if("BtnAccountName".equals(button.bi())) {
                        onAccountAccountNameClicked(button, e);
                        return;
                    }
                    if("ChkBoxAutoSignInOnOff".equals(button.bi())) {
                        onAccountAutoSignInOnOffClicked(button, e);
                        return;
                    }
                    if("BtnSignOut".equals(button.bi())) {
                        onAccountSignOutClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormWizardBackupDay")) {
                    if("BtnSchDayBack".equals(button.bi())) {
                        onWizardBackupDaySchDayBackClicked(button, e);
                        return;
                    }
                    if("BtnSunday".equals(button.bi())) {
                        onWizardBackupDaySundayClicked(button, e);
                        return;
                    }
                    if("BtnMonday".equals(button.bi())) {
                        onWizardBackupDayMondayClicked(button, e);
                        return;
                    }
                    if("BtnTuesday".equals(button.bi())) {
                        onWizardBackupDayTuesdayClicked(button, e);
                        return;
                    }
                    if("BtnWednesday".equals(button.bi())) {
                        onWizardBackupDayWednesdayClicked(button, e);
                        return;
                    }
                    if("BtnThursday".equals(button.bi())) {
                        onWizardBackupDayThursdayClicked(button, e);
                        return;
                    }
                    if("BtnFriday".equals(button.bi())) {
                        onWizardBackupDayFridayClicked(button, e);
                        return;
                    }
                    if("BtnSaturday".equals(button.bi())) {
                        onWizardBackupDaySaturdayClicked(button, e);
                        return;
                    }
                }
                // FormEncryptProfile and FormWizardEncryptKey share "BtnEncryptProfileOk" and
                // "TextFieldEncryptProfile". The back control differs: "BtnEncryptProfileBack"
                // here, "BtnBack" on the wizard form.
                if(formName.equals("FormEncryptProfile")) {
                    if("BtnEncryptProfileBack".equals(button.bi())) {
                        onEncryptProfileBackClicked(button, e);
                        return;
                    }
                    if("BtnEncryptProfileOk".equals(button.bi())) {
                        onEncryptProfileOkClicked(button, e);
                        return;
                    }
                    // A text field's name is tested just like a button's, so its action events
                    // route to onEncryptProfileTextFieldClicked.
                    if("TextFieldEncryptProfile".equals(button.bi())) {
                        onEncryptProfileTextFieldClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormSocial")) {
                    if("BtnGooglePlus".equals(button.bi())) {
                        onSocialGooglePlusClicked(button, e);
                        return;
                    }
                    if("BtnTwitter".equals(button.bi())) {
                        onSocialTwitterClicked(button, e);
                        return;
                    }
                    if("BtnFacebook".equals(button.bi())) {
                        onSocialFacebookClicked(button, e);
                        return;
                    }
                    if("BtnMicrosoft".equals(button.bi())) {
                        onSocialMicrosoftClicked(button, e);
                        return;
                    }
                    if("BtnSinaWeibo".equals(button.bi())) {
                        onSocialSinaWeiboClicked(button, e);
                        return;
                    }
                    if("BtnTencentWeibo".equals(button.bi())) {
                        onSocialTencentWeiboClicked(button, e);
                        return;
                    }
                }
                // ScheduleBackupDay and FormWizardBackupDay share all eight component names. Only
                // the form name separates their handlers.
                if(formName.equals("ScheduleBackupDay")) {
                    if("BtnSchDayBack".equals(button.bi())) {
                        onScheduleBackupDaySchDayBackClicked(button, e);
                        return;
                    }
                    if("BtnSunday".equals(button.bi())) {
                        onScheduleBackupDaySundayClicked(button, e);
                        return;
                    }
                    if("BtnMonday".equals(button.bi())) {
                        onScheduleBackupDayMondayClicked(button, e);
                        return;
                    }
                    if("BtnTuesday".equals(button.bi())) {
                        onScheduleBackupDayTuesdayClicked(button, e);
                        return;
                    }
                    if("BtnWednesday".equals(button.bi())) {
                        onScheduleBackupDayWednesdayClicked(button, e);
                        return;
                    }
                    if("BtnThursday".equals(button.bi())) {
                        onScheduleBackupDayThursdayClicked(button, e);
                        return;
                    }
                    if("BtnFriday".equals(button.bi())) {
                        onScheduleBackupDayFridayClicked(button, e);
                        return;
                    }
                    if("BtnSaturday".equals(button.bi())) {
                        onScheduleBackupDaySaturdayClicked(button, e);
                        return;
                    }
                }
                // "BtnHistory" has no getter here. The four "Button..." names routed on this form
                // each have one.
                if(formName.equals("FormMain")) {
                    if("BtnHistory".equals(button.bi())) {
                        onMainHistoryClicked(button, e);
                        return;
                    }
                    if("ButtonBackup".equals(button.bi())) {
                        onMainBackupClicked(button, e);
                        return;
                    }
                    if("ButtonRestore".equals(button.bi())) {
                        onMainRestoreClicked(button, e);
                        return;
                    }
                    if("ButtonSettings".equals(button.bi())) {
                        onMainSettingsClicked(button, e);
                        return;
                    }
                    if("ButtonShare".equals(button.bi())) {
                        onMainShareClicked(button, e);
                        return;
                    }
                }
                // The four share forms each pair a back button and an OK button with
                // "TextAreaShareContent". Only the back button has a getter for SinaWeibo,
                // TencentWeibo, Twitter and Facebook.
                if(formName.equals("FormSinaWeibo")) {
                    if("BtnSinaWeiboBack".equals(button.bi())) {
                        onSinaWeiboBackClicked(button, e);
                        return;
                    }
                    if("BtnSinaWeiboOk".equals(button.bi())) {
                        onSinaWeiboOkClicked(button, e);
                        return;
                    }
                    if("TextAreaShareContent".equals(button.bi())) {
                        onSinaWeiboShareContentClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormTwitter")) {
                    if("BtnTwitterBack".equals(button.bi())) {
                        onTwitterBackClicked(button, e);
                        return;
                    }
                    if("BtnTwitterOk".equals(button.bi())) {
                        onTwitterOkClicked(button, e);
                        return;
                    }
                    if("TextAreaShareContent".equals(button.bi())) {
                        onTwitterShareContentClicked(button, e);
                        return;
                    }
                }
                // The welcome form routes only "BtnNext". Any other component there matches
                // nothing.
                if(formName.equals("FormWizardWelcome")) {
                    if("BtnNext".equals(button.bi())) {
                        onWizardWelcomeNextClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormFacebook")) {
                    if("BtnFacebookBack".equals(button.bi())) {
                        onFacebookBackClicked(button, e);
                        return;
                    }
                    if("BtnFacebookOk".equals(button.bi())) {
                        onFacebookOkClicked(button, e);
                        return;
                    }
                    if("TextAreaShareContent".equals(button.bi())) {
                        onFacebookShareContentClicked(button, e);
                        return;
                    }
                }
                // "BtnSelect" and "BtnEdit" also route on FormBackupSource and FormRestore, and
                // "BtnSelect" on FormRestoreHardwareList.
                if(formName.equals("FormWizardBackupSource")) {
                    if("BtnSelect".equals(button.bi())) {
                        onWizardBackupSourceSelectClicked(button, e);
                        return;
                    }
                    if("BtnEdit".equals(button.bi())) {
                        onWizardBackupSourceEditClicked(button, e);
                        return;
                    }
                    if("BtnNext".equals(button.bi())) {
                        onWizardBackupSourceNextClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormWizardEncryptKey")) {
                    if("TextFieldEncryptProfile".equals(button.bi())) {
                        onWizardEncryptKeyTextFieldClicked(button, e);
                        return;
                    }
                    if("BtnEncryptProfileOk".equals(button.bi())) {
                        onWizardEncryptKeyOkClicked(button, e);
                        return;
                    }
                    if("BtnBack".equals(button.bi())) {
                        onWizardEncryptKeyBackClicked(button, e);
                        return;
                    }
                }
                // Schedule and FormWizardSchedule share "ChkBoxSchRunOnOff", "BtnSchBackupDay" and
                // "BtnSchBackupTime". "BtnSchBack" routes only here, while "BtnNext" and "BtnBack"
                // route only on the wizard form.
                if(formName.equals("Schedule")) {
                    if("BtnSchBack".equals(button.bi())) {
                        onScheduleBackClicked(button, e);
                        return;
                    }
                    if("ChkBoxSchRunOnOff".equals(button.bi())) {
                        onScheduleSchRunOnOffClicked(button, e);
                        return;
                    }
                    if("BtnSchBackupDay".equals(button.bi())) {
                        onScheduleBackupDayClicked(button, e);
                        return;
                    }
                    if("BtnSchBackupTime".equals(button.bi())) {
                        onScheduleBackupTimeClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormBackupSource")) {
                    if("BtnBackupSourceBack".equals(button.bi())) {
                        onBackupSourceBackClicked(button, e);
                        return;
                    }
                    if("BtnSelect".equals(button.bi())) {
                        onBackupSourceSelectClicked(button, e);
                        return;
                    }
                    if("BtnEdit".equals(button.bi())) {
                        onBackupSourceEditClicked(button, e);
                        return;
                    }
                }
                // "TextAreaBannerDescription" routes on FormHistory, FormSettings and FormShare,
                // each to its own handler.
                if(formName.equals("FormHistory")) {
                    if("BtnHistoryBack".equals(button.bi())) {
                        onHistoryBackClicked(button, e);
                        return;
                    }
                    if("TextAreaBannerDescription".equals(button.bi())) {
                        onHistoryBannerDescriptionClicked(button, e);
                        return;
                    }
                    if("ButtonSorting".equals(button.bi())) {
                        onHistorySortingClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormAuthorization")) {
                    if("BtnAuthBack".equals(button.bi())) {
                        onAuthorizationBackClicked(button, e);
                        return;
                    }
                }
                // Login shares "BtnAuthBack" with FormAuthorization and FormWizardAuthorization.
                // Only Login also routes "ButtonAuthOk".
                if(formName.equals("Login")) {
                    if("BtnAuthBack".equals(button.bi())) {
                        onLoginBackClicked(button, e);
                        return;
                    }
                    if("ButtonAuthOk".equals(button.bi())) {
                        onLoginOkClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormWizardSchedule")) {
                    if("ChkBoxSchRunOnOff".equals(button.bi())) {
                        onWizardScheduleSchRunOnOffClicked(button, e);
                        return;
                    }
                    if("BtnSchBackupDay".equals(button.bi())) {
                        onWizardScheduleBackupDayClicked(button, e);
                        return;
                    }
                    if("BtnSchBackupTime".equals(button.bi())) {
                        onWizardScheduleBackupTimeClicked(button, e);
                        return;
                    }
                    if("BtnNext".equals(button.bi())) {
                        onWizardScheduleNextClicked(button, e);
                        return;
                    }
                    if("BtnBack".equals(button.bi())) {
                        onWizardScheduleBackClicked(button, e);
                        return;
                    }
                }
                // The restore hardware list routes "BtnSelect" and "BtnNext", but no back button.
                if(formName.equals("FormRestoreHardwareList")) {
                    if("BtnSelect".equals(button.bi())) {
                        onRestoreHardwareListSelectClicked(button, e);
                        return;
                    }
                    if("BtnNext".equals(button.bi())) {
                        onRestoreHardwareListNextClicked(button, e);
                        return;
                    }
                }
                // "BtnRestore" routes only on this form, to onRestoreRestoreClicked. The FormMain
                // entry uses "ButtonRestore".
                if(formName.equals("FormRestore")) {
                    if("BtnRestoreBack".equals(button.bi())) {
                        onRestoreBackClicked(button, e);
                        return;
                    }
                    if("BtnSelect".equals(button.bi())) {
                        onRestoreSelectClicked(button, e);
                        return;
                    }
                    if("BtnEdit".equals(button.bi())) {
                        onRestoreEditClicked(button, e);
                        return;
                    }
                    if("BtnRestore".equals(button.bi())) {
                        onRestoreRestoreClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormTencentWeibo")) {
                    if("BtnTencentWeiboBack".equals(button.bi())) {
                        onTencentWeiboBackClicked(button, e);
                        return;
                    }
                    if("BtnTencentWeiboOk".equals(button.bi())) {
                        onTencentWeiboOkClicked(button, e);
                        return;
                    }
                    if("TextAreaShareContent".equals(button.bi())) {
                        onTencentWeiboShareContentClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormWizardAuthorization")) {
                    if("BtnAuthBack".equals(button.bi())) {
                        onWizardAuthorizationBackClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormRemindOverriden")) {
                    if("BtnNext".equals(button.bi())) {
                        onRemindOverridenNextClicked(button, e);
                        return;
                    }
                    if("BtnBack".equals(button.bi())) {
                        onRemindOverridenBackClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormWizardEnd")) {
                    if("BtnNext".equals(button.bi())) {
                        onWizardEndNextClicked(button, e);
                        return;
                    }
                }
                // Destination repeats the six drive buttons of FormWizardDestination, with
                // "BtnDestBack" in place of "BtnNext" and "BtnBack".
                if(formName.equals("Destination")) {
                    if("BtnDestBack".equals(button.bi())) {
                        onDestinationBackClicked(button, e);
                        return;
                    }
                    if("BtnGDrive".equals(button.bi())) {
                        onDestinationGDriveClicked(button, e);
                        return;
                    }
                    if("BtnGDriveEdit".equals(button.bi())) {
                        onDestinationGDriveEditClicked(button, e);
                        return;
                    }
                    if("BtnDropBox".equals(button.bi())) {
                        onDestinationDropBoxClicked(button, e);
                        return;
                    }
                    if("BtnDropBoxEdit".equals(button.bi())) {
                        onDestinationDropBoxEditClicked(button, e);
                        return;
                    }
                    if("BtnOneDrive".equals(button.bi())) {
                        onDestinationOneDriveClicked(button, e);
                        return;
                    }
                    if("BtnOneDriveEdit".equals(button.bi())) {
                        onDestinationOneDriveEditClicked(button, e);
                        return;
                    }
                }
                // FormSettings has ten branches, as many as FormShare. "ChkBoxWifiOnOff",
                // "ChkBoxNotificationOnOff" and "ChkBoxEncryptionOnOff" also route on
                // FormWizardOthers.
                if(formName.equals("FormSettings")) {
                    if("BtnSettingsBack".equals(button.bi())) {
                        onSettingsBackClicked(button, e);
                        return;
                    }
                    if("TextAreaBannerDescription".equals(button.bi())) {
                        onSettingsBannerDescriptionClicked(button, e);
                        return;
                    }
                    if("BtnBackupSource".equals(button.bi())) {
                        onSettingsBackupSourceClicked(button, e);
                        return;
                    }
                    if("BtnDestination".equals(button.bi())) {
                        onSettingsDestinationClicked(button, e);
                        return;
                    }
                    if("ChkBoxWifiOnOff".equals(button.bi())) {
                        onSettingsWifiOnOffClicked(button, e);
                        return;
                    }
                    if("BtnBackupSchedule".equals(button.bi())) {
                        onSettingsBackupScheduleClicked(button, e);
                        return;
                    }
                    if("ChkBoxNotificationOnOff".equals(button.bi())) {
                        onSettingsNotificationOnOffClicked(button, e);
                        return;
                    }
                    if("ChkBoxEncryptionOnOff".equals(button.bi())) {
                        onSettingsEncryptionOnOffClicked(button, e);
                        return;
                    }
                    if("BtnEncryptProfile".equals(button.bi())) {
                        onSettingsEncryptProfileClicked(button, e);
                        return;
                    }
                    if("BtnAccount".equals(button.bi())) {
                        onSettingsAccountClicked(button, e);
                        return;
                    }
                }
                if(formName.equals("FormWizardOthers")) {
                    if("ChkBoxWifiOnOff".equals(button.bi())) {
                        onWizardOthersWifiOnOffClicked(button, e);
                        return;
                    }
                    if("ChkBoxNotificationOnOff".equals(button.bi())) {
                        onWizardOthersNotificationOnOffClicked(button, e);
                        return;
                    }
                    if("ChkBoxEncryptionOnOff".equals(button.bi())) {
                        onWizardOthersEncryptionOnOffClicked(button, e);
                        return;
                    }
                    if("BtnNext".equals(button.bi())) {
                        onWizardOthersNextClicked(button, e);
                        return;
                    }
                    if("BtnBack".equals(button.bi())) {
                        onWizardOthersBackClicked(button, e);
                        return;
                    }
                }
                // FormShare reuses "BtnFacebook", "BtnTwitter", "BtnSinaWeibo" and
                // "BtnTencentWeibo" from FormSocial. The form name selects the onShare... handlers
                // rather than the onSocial... ones.
                if(formName.equals("FormShare")) {
                    if("BtnShareBack".equals(button.bi())) {
                        onShareBackClicked(button, e);
                        return;
                    }
                    if("TextAreaBannerDescription".equals(button.bi())) {
                        onShareBannerDescriptionClicked(button, e);
                        return;
                    }
                    if("BtnFacebook".equals(button.bi())) {
                        onShareFacebookClicked(button, e);
                        return;
                    }
                    if("BtnTwitter".equals(button.bi())) {
                        onShareTwitterClicked(button, e);
                        return;
                    }
                    if("BtnSinaWeibo".equals(button.bi())) {
                        onShareSinaWeiboClicked(button, e);
                        return;
                    }
                    if("BtnTencentWeibo".equals(button.bi())) {
                        onShareTencentWeiboClicked(button, e);
                        return;
                    }
                    // "BtnWhatsapp", "BtnEmail", "BtnSMS" and "BtnLine" route only on FormShare
                    // and have no getters here.
                    if("BtnWhatsapp".equals(button.bi())) {
                        onShareWhatsappClicked(button, e);
                        return;
                    }
                    if("BtnEmail".equals(button.bi())) {
                        onShareEmailClicked(button, e);
                        return;
                    }
                    if("BtnSMS".equals(button.bi())) {
                        onShareSMSClicked(button, e);
                        return;
                    }
                    if("BtnLine".equals(button.bi())) {
                        onShareLineClicked(button, e);
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * All click handlers are empty defaults named for their form and component. callingComponent
     * is the button chosen by the router, possibly the replacing parent. event is passed through
     * as received.
     */
    protected void onWizardDestinationGDriveClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardDestinationGDriveEditClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardDestinationDropBoxClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardDestinationDropBoxEditClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardDestinationOneDriveClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardDestinationOneDriveEditClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardDestinationNextClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardDestinationBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    /**
     * This runs for "BtnSocialAccountBack" on FormAccount only. Its name says Social, but the
     * Social form has no such branch.
     */
    protected void onAccountSocialAccountBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onAccountAccountNameClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onAccountAutoSignInOnOffClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onAccountSignOutClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupDaySchDayBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupDaySundayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupDayMondayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupDayTuesdayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupDayWednesdayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupDayThursdayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupDayFridayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupDaySaturdayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onEncryptProfileBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    /**
     * The same "BtnEncryptProfileOk" on FormWizardEncryptKey goes to onWizardEncryptKeyOkClicked
     * instead.
     */
    protected void onEncryptProfileOkClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onEncryptProfileTextFieldClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSocialGooglePlusClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSocialTwitterClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSocialFacebookClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSocialMicrosoftClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSocialSinaWeiboClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSocialTencentWeiboClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupDaySchDayBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupDaySundayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupDayMondayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupDayTuesdayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupDayWednesdayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupDayThursdayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupDayFridayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupDaySaturdayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onMainHistoryClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    /**
     * This is reached from "ButtonBackup" on FormMain, the one form that routes that name.
     */
    protected void onMainBackupClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onMainRestoreClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onMainSettingsClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onMainShareClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSinaWeiboBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSinaWeiboOkClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSinaWeiboShareContentClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onTwitterBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onTwitterOkClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onTwitterShareContentClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    /**
     * This is the only handler for FormWizardWelcome.
     */
    protected void onWizardWelcomeNextClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onFacebookBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onFacebookOkClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onFacebookShareContentClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupSourceSelectClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupSourceEditClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardBackupSourceNextClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardEncryptKeyTextFieldClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardEncryptKeyOkClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardEncryptKeyBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleSchRunOnOffClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupDayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onScheduleBackupTimeClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onBackupSourceBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onBackupSourceSelectClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onBackupSourceEditClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onHistoryBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onHistoryBannerDescriptionClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onHistorySortingClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onAuthorizationBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onLoginBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    /**
     * This is reached only from "ButtonAuthOk" on the Login form.
     */
    protected void onLoginOkClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardScheduleSchRunOnOffClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardScheduleBackupDayClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardScheduleBackupTimeClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardScheduleNextClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardScheduleBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onRestoreHardwareListSelectClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onRestoreHardwareListNextClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onRestoreBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onRestoreSelectClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onRestoreEditClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    /**
     * This is reached from "BtnRestore" on FormRestore. onMainRestoreClicked handles FormMain's
     * "ButtonRestore".
     */
    protected void onRestoreRestoreClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onTencentWeiboBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onTencentWeiboOkClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onTencentWeiboShareContentClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardAuthorizationBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onRemindOverridenNextClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onRemindOverridenBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardEndNextClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onDestinationBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onDestinationGDriveClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onDestinationGDriveEditClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onDestinationDropBoxClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onDestinationDropBoxEditClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onDestinationOneDriveClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onDestinationOneDriveEditClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    /**
     * This is reached from "BtnSettingsBack" on FormSettings.
     */
    protected void onSettingsBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSettingsBannerDescriptionClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSettingsBackupSourceClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSettingsDestinationClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSettingsWifiOnOffClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSettingsBackupScheduleClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSettingsNotificationOnOffClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSettingsEncryptionOnOffClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSettingsEncryptProfileClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onSettingsAccountClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardOthersWifiOnOffClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardOthersNotificationOnOffClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardOthersEncryptionOnOffClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    /**
     * "BtnNext" on FormWizardOthers lands here. The other seven forms that route "BtnNext" have
     * their own handlers.
     */
    protected void onWizardOthersNextClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onWizardOthersBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onShareBackClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onShareBannerDescriptionClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onShareFacebookClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onShareTwitterClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onShareSinaWeiboClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onShareTencentWeiboClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onShareWhatsappClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onShareEmailClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    protected void onShareSMSClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

    /**
     * This is reached from "BtnLine" on FormShare. It is the last of the FormShare branches and
     * the last routed name in the router.
     */
    protected void onShareLineClicked(k callingComponent, com.codename1.q.b.a_2 event) {
    }

}
