/*
 * Declares the platform services the shared code reaches through Codename One's native interface
 * mechanism. These cover notifications, contact, SMS and bookmark import, exports of albums, SMS
 * and bookmarks to files, file metadata and copies, scheduler control, device state, permissions
 * and a key-value call. Every parameter is a String and every result is void, boolean, long or
 * String, so structured records such as SMS entries pass as single strings.
 */
package com.alrero.mobile.mnative;

import com.codename1.system.NativeInterface;

/**
 * Native interface implemented by the platform code.
 *
 */
public interface KeyValueStore extends NativeInterface{

    public void showNotification(String title, String text);

    /**
     * Each contact field is a separate string: three name parts, six phones, five e-mails, a
     * birthday, five address parts each for home, work and other, then urls, nickname and note, 33
     * in all.
     */
    public void addContact(String displayName, String givenName, String familyName, String primaryPhone, String homePhone, String mobilePhone, String workPhone, String faxPhone, String otherPhone, String primaryEmail, String homeEmail, String mobileEmail, String workEmail, String otherEmail, String birthday, String homeStreet, String homeCity, String homeRegion, String homePostCode, String homeCountry, String workStreet, String workCity, String workRegion, String workPostCode, String workCountry, String otherStreet, String otherCity, String otherRegion, String otherPostCode, String otherCountry, String urls, String nickname, String note);

    public boolean isOnWifi();

    public String getDefaultSmsPackage();

    public void requestDefaultSmsApp(String packageName);

    public void insertSms(String smsRecord);

    public void importBookmarks(String bookmarkRecord);

    public String getWhatsAppDirectory();

    public void enableScheduler();

    public void disableScheduler();

    /**
     * The launch flag is read here and reset only by clearSchedulerLaunchFlag, so it persists
     * until that call.
     */
    public boolean isLaunchedByScheduler();

    public void clearSchedulerLaunchFlag();

    public boolean isReady();

    public String getDeviceInfo();

    public long getAvailableStorage();

    public boolean isPackageInstalled(String packageName);

    public void openAppSettings();

    public boolean fileExists(String filePath);

    /**
     * Lifecycle hooks for the platform side to follow the app pausing and resuming.
     */
    public void onPause();

    public void onResume();

    public boolean hasRequiredPermissions();

    public String getPackageName();

    public void exportImageAlbums(String tmpFileName);

    /**
     * The wrapper implements this by passing the key and value to the bridge's onEvent.
     */
    public void store(String key, String value);

    /**
     * The three export variants take the same source path, file name and destination path and each
     * returns a String.
     */
    public String exportFileToStorage(String fromPath, String filename, String toPath);

    public String exportFileToSdCard(String fromPath, String filename, String toPath);

    public String exportFileToMediaDir(String fromPath, String filename, String toPath);

    public String getFileName(String filePath);

    public long getFileLastModified(String filePath);

    public long getFileSize(String filePath);

    public void keepScreenOn();


    public void exportSmsMessages(String filePath);

    public void exportBrowserBookmarks(String filePath);

    public void exportVideoAlbums(String tmpFileName);

    public void exportAudioAlbums(String tmpFileName);
}
