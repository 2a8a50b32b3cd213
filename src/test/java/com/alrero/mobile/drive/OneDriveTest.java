/*
 * Runs the shared CloudDriveTest cases against OneDrive by naming its sign-in button, provider and
 * the test server's OneDrive service.
 */
package com.alrero.mobile.drive;

import com.alrero.mobile.core.CloudManager.CloudProvider;

import stubserver.CloudService;

public class OneDriveTest extends CloudDriveTest {

    @Override
    String button() {
        return "BtnOneDrive";
    }

    @Override
    CloudProvider provider() {
        return CloudProvider.ONEDRIVE;
    }

    @Override
    CloudService files() {
        return server.oneDrive();
    }
}
