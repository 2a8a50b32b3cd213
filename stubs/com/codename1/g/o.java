// Stand-in for the framework's NetworkManager: runs requests, keeps the list of those pending, and
// hands progress events to its progress listeners (each listener once, however often it is added).
package com.codename1.g;

import com.codename1.q.b.b_2;

import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

public class o {
    private static final o INSTANCE = new o();
    private final Vector<e_2> pending = new Vector<>();
    private final Set<b_2> progressListeners = new LinkedHashSet<>();

    /** getInstance */
    public static o g() {
        return INSTANCE;
    }

    /** addToQueueAndWait: returns when the reply, its listeners and postResponse have run */
    public void a(e_2 r) {
        pending.add(r);
        try {
            r.perform();
        } finally {
            pending.remove(r);
        }
    }

    /** addToQueue: the request runs on a thread of its own */
    public void b(e_2 r) {
        pending.add(r);
        Thread t = new Thread(() -> {
            try {
                r.perform();
            } finally {
                pending.remove(r);
            }
        }, "Network");
        t.setDaemon(true);
        t.start();
    }

    /** kill */
    public void c(e_2 r) {
        r.g();
    }

    /** addProgressListener */
    public synchronized void c(b_2 l) {
        if (l != null) {
            progressListeners.add(l);
        }
    }

    public synchronized void removeProgressListener(b_2 l) {
        progressListeners.remove(l);
    }

    /** enumurateQueue: the requests queued or running now */
    public Enumeration h() {
        return new Vector<>(pending).elements();
    }

    void fireProgress(n event) {
        b_2[] listeners;
        synchronized (this) {
            listeners = progressListeners.toArray(new b_2[0]);
        }
        for (b_2 l : listeners) {
            l.a(event);
        }
    }
}
