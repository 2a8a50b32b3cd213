package app.backup;

/**
 * The app's state machine: the base class routes every form event and click to a hook, and this
 * class overrides the hooks that hand each part of the app on to the next.
 */
public class BackupStateMachine extends app.ui.base.BackupStateMachine {

    public BackupStateMachine(String resourceFile) {
        super(resourceFile);
    }
}
