// Stand-in for the framework's Dialog: a modal form. Showing it makes it the current form and blocks
// the caller until one of its buttons disposes it (pressed by the person, or by a test acting as one);
// on the UI thread, the UI thread's other work goes on meanwhile, as with the framework.
package com.codename1.q;

public class n extends s {
    private volatile boolean showing;

    public n() {
    }

    public n(String title) {
        super(title);
    }

    /** setLayout: nothing is laid out */
    public void a(com.codename1.q.e.b_2 layout) {
    }

    /** show: modal, returns when the dialog is disposed; shown on the UI thread, it keeps running the UI thread's queue meanwhile */
    @Override
    public void bO() {
        showing = true;
        o.c().setCurrent(this);
        try {
            while (showing) {
                if (o.c().isUiThread()) {
                    o.c().runNext(50);
                } else {
                    synchronized (this) {
                        if (showing) {
                            wait();
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** dispose: closes the dialog and releases the caller of bO() */
    public void bQ() {
        o.c().close(this);
        synchronized (this) {
            showing = false;
            notifyAll();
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
