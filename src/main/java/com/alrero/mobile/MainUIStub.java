/*
 * Hosts the app on Android: onCreate stores the activity statically and in AndroidNativeUtil, then
 * starts the app handler. The running flag tracks whether the activity is in the foreground, and
 * activity results and the back key are passed on to the app.
 */
package com.alrero.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.q.b.a_2;
import com.codename1.q.j_2;
import com.codename1.q.o;
import com.codename1.q.s;

/**
 * The Android activity that hosts the app: it is what AndroidNativeUtil.getActivity() returns, it
 * starts the app handler once per process and hands activity results and the back key on.
 */
public class MainUIStub extends Activity {

    private static MainUIStub instance;
    private static MainUI appHandler;
    private boolean running;

    public static MainUIStub getInstance() {
        return instance;
    }

    public static MainUI getAppHandler() {
        return appHandler;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AndroidNativeUtil.setActivity(this);
        // The static handler outlives a recreated activity, but start still runs on every
        // onCreate.
        if (appHandler == null) {
            appHandler = new MainUI();
        }
        appHandler.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays true only between onResume and onPause.
        running = true;
    }

    @Override
    protected void onPause() {
        running = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidNativeUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity is not finished; the key does
        // nothing when the current form has no back command.
        s current = o.c().x();
        j_2 back = current == null ? null : current.getBackCommand();
        if (back != null) {
            back.a(new a_2(back));
        }
    }
}
