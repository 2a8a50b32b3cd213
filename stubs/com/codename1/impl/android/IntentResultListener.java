// Stand-in for the framework's activity-result callback.
package com.codename1.impl.android;

import android.content.Intent;

public interface IntentResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
