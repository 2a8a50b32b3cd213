package com.alrero.mobile.dialog;

import com.codename1.q.n;
import com.codename1.q.o;

public class NetworkRetry extends n {

    public static boolean runWhenOnline(final String url, final String method, final String text, String contentType) {
        return waitForConnectionAndRun(url, method, text, contentType);
    }

    private static boolean waitForConnectionAndRun(String url, String method, String text, String contentType) {
        boolean success = false;
        boolean stop = false;
        // Runs the request at most once. Until the check allows it, the loop waits up to 5000 ms
        // at a time on the class monitor. An interrupt ends the loop and returns false.
        while (!stop) {
            if (!o.c().p()) {
                success = n.b(url, method, text, contentType);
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
        return success;
    }

}
