// Stand-in for the framework's Dialog: a modal form. Showing it makes it the current form and blocks
// the caller until one of its buttons disposes it (pressed by the person, or by a test acting as one).
package com.codename1.q;

public class n extends s {
    private s previous;
    private boolean showing;

    public n() {
    }

    public n(String title) {
        super(title);
    }

    /** setLayout: nothing is laid out */
    public void a(com.codename1.q.e.b_2 layout) {
    }

    /** show: modal, returns when the dialog is disposed */
    @Override
    public void bO() {
        synchronized (this) {
            previous = o.c().x();
            showing = true;
        }
        o.c().setCurrent(this);
        synchronized (this) {
            while (showing) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** dispose: closes the dialog and releases the caller of bO() */
    public void bQ() {
        synchronized (this) {
            showing = false;
            notifyAll();
        }
        if (o.c().x() == this) {
            o.c().setCurrent(previous);
        }
    }

    /** show(title, text, ok, cancel): a modal message box; true when ok was pressed */
    public static boolean b(String title, String text, String okLabel, String cancelLabel) {
        final n dialog = new n(title);
        final boolean[] ok = {false};
        dialog.a(new aj(text, 10));
        d_2 okButton = new d_2(okLabel);
        okButton.a(evt -> {
            ok[0] = true;
            dialog.bQ();
        });
        dialog.a(okButton);
        if (cancelLabel != null) {
            d_2 cancelButton = new d_2(cancelLabel);
            cancelButton.a(evt -> dialog.bQ());
            dialog.a(cancelButton);
        }
        dialog.bO();
        return ok[0];
    }
}
