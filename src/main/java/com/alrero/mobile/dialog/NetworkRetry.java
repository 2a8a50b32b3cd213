package com.alrero.mobile.dialog;

import com.codename1.q.n;
import com.codename1.q.o;

public class NetworkRetry extends n {

    public static boolean showInForeground(final String title, final String message, final String okLabel, String cancelLabel) {
        boolean okPressed = false;
        boolean stop = false;
        // Shows the dialog at most once. Until the check allows it, the loop waits up to 5000 ms
        // at a time on the class monitor. An interrupt ends the loop and returns false.
        while (!stop) {
            if (!o.c().p()) {
                okPressed = n.b(title, message, okLabel, cancelLabel);
                stop = true;
            }
            else {
                synchronized (NetworkRetry.class) {
                    try {
                        NetworkRetry.class.wait(5000);
                        stop = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        stop = true;
                    }
                }
            }
        }
        return okPressed;
    }

}
