package com.alrero.mobile.backup;

import com.codename1.g.s;

/**
 * The transfers of a backup or restore as a whole. Its events carry only status texts; what a
 * stopped transfer leaves behind are its downloads in storage.
 */
public class TransferSession {

    private static final TransferSession instance = new TransferSession();

    public static TransferSession getInstance() {
        return instance;
    }

    /** Deletes the downloads a stopped transfer leaves in storage. */
    public void clearTempData() {
        s storage = BackupManager.getStorage();
        for (String name : storage.listEntries()) {
            if (name.matches("[a-z]+_temp_\\d+") || name.matches("\\d+\\D.*")) {
                storage.a(name);
            }
        }
    }
}
