// Stand-in for the framework's Android bridge: the running activity, activity results and permissions.
package com.codename1.impl.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AndroidNativeUtil {
    /** The request code under which the framework starts activities for a result */
    public static final int REQUEST_CODE = 2000;
    private static Activity activity;
    private static IntentResultListener resultListener;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity running) {
        activity = running;
    }

    public static void startActivityForResult(Intent intent, IntentResultListener listener) {
        resultListener = listener;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Hands a result the activity received on to the listener that asked for it */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResultListener listener = resultListener;
        if (listener != null && requestCode == REQUEST_CODE) {
            resultListener = null;
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** True when the permission is granted; otherwise asks the person for it and answers false for now */
    public static boolean checkForPermission(String permission, String description) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        return false;
    }
}
