// Stand-in for the framework's Display: the current form, one UI thread fed by callSerially, blocking
// work on other threads, and the device facts the app asks for. Nothing is drawn.
package com.codename1.q;

import android.app.Activity;
import android.provider.Settings;

import com.codename1.impl.android.AndroidNativeUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class o {
    private static final o INSTANCE = new o();
    private final LinkedBlockingQueue<Runnable> uiQueue = new LinkedBlockingQueue<>();
    private volatile s current;

    private o() {
        Thread ui = new Thread(() -> {
            while (true) {
                try {
                    uiQueue.take().run();
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, "UI thread");
        ui.setDaemon(true);
        ui.start();
    }

    /** getInstance */
    public static o c() {
        return INSTANCE;
    }

    /** getPlatformName */
    public String V() {
        return "and";
    }

    /** The device id: Android's ANDROID_ID of this device */
    public String ac() {
        Activity activity = AndroidNativeUtil.getActivity();
        String id = activity == null ? null : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "0" : id;
    }

    /** isScreenSaverDisableSupported: the stand-in has no screen saver to switch off */
    public boolean ae() {
        return false;
    }

    /** setScreenSaverEnabled */
    public void h(boolean enabled) {
    }

    /** isMinimized: the app is in front while it runs */
    public boolean p() {
        return false;
    }

    /** getCurrent */
    public s x() {
        return current;
    }

    public void setCurrent(s form) {
        current = form;
    }

    /** callSerially: runs r on the UI thread after everything queued before it */
    public void a(Runnable r) {
        uiQueue.add(r);
    }

    /** invokeAndBlock: runs r on another thread and returns when it has finished */
    public void d(Runnable r) {
        Thread t = new Thread(r, "invokeAndBlock");
        t.start();
        boolean interrupted = false;
        while (t.isAlive()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
