/*
 * Provides Android SMS and MMS component classes that do nothing: the activity is empty, the
 * service returns null from onBind so nothing can bind to it, and the receivers ignore every
 * broadcast. The MMS receiver inherits the SMS receiver's empty onReceive.
 */
package com.alrero.mobile.mnative;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Empty SMS components without any behaviour.
 *
 */
public class DummySmsUtil {
    public static class DummySmsSenderActivity extends Activity{}
    public static class DummySmsService extends Service{

        public IBinder onBind(Intent intent) {
            return null;
        }}
    public static class DummySmsReceiver extends BroadcastReceiver{

        public void onReceive(Context context, Intent intent) {

        }}
    public static class DummyMmsReceiver extends DummySmsReceiver{}
}
