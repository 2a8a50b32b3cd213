package com.alrero.mobile.backup2;

/**
 * One of the user's devices as the backup service lists it: a device whose backups can be restored
 * here.
 */
public class BackupDestination {

    private final String hardwareId;
    private final String hardwareDisplayName;
    private final String customEncrypt;

    public BackupDestination(String hardwareId, String hardwareDisplayName, String customEncrypt) {
        this.hardwareId = hardwareId;
        this.hardwareDisplayName = hardwareDisplayName;
        this.customEncrypt = customEncrypt;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getHardwareDisplayName() {
        return hardwareDisplayName;
    }

    /** "N" when the device's profile has no key, else the key's digest. */
    public String getCustomEncrypt() {
        return customEncrypt;
    }
}
