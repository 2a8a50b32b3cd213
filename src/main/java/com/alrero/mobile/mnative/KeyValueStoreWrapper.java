package com.alrero.mobile.mnative;

/**
 * Wrapper class that redirects calls to KeyValueStore methods to MobileNativeBridge.
 *
 */
public class KeyValueStoreWrapper implements KeyValueStore{

    /**
     * Each wrapper creates its own bridge instance.
     */
    private MobileNativeBridge delegate = new MobileNativeBridge();


    @Override
    public boolean isSupported() {
        return delegate.isEnabled();
    }

    @Override
    public void delete(String key) {
        // Exports audio albums. The key is passed through unchanged.
        delegate.exportAudioAlbums(key);
    }

    @Override
    public boolean isEmpty() {
        // Reports whether the device is on Wi-Fi.
        return delegate.isOnWifi();
    }

    @Override
    public void remove(String key) {
        delegate.exportImageAlbums(key);

    }

    @Override
    public void erase(String key) {
        delegate.exportVideoAlbums(key);
    }

    @Override
    public void setKey(String key) {
        delegate.exportSmsMessages(key);
    }

    @Override
    public void clearKey(String key) {
        delegate.exportBrowserBookmarks(key);
    }

    @Override
    public String readString(String key) {
        // Returns the bridge's file name for the given key.
        return delegate.getFileName(key);
    }

    @Override
    public long getLong(String key) {
        // Returns the last-modified time, not a long read from the file.
        return delegate.getFileLastModified(key);
    }

    @Override
    public long getTimestamp(String key) {
        // Returns the file size, not a timestamp.
        return delegate.getFileSize(key);
    }

    @Override
    public String lookup(String namespace, String key, String fallback) {
        return delegate.exportFileToStorage(namespace, key, fallback);
    }

    @Override
    public String fetch(String namespace, String key, String fallback) {
        return delegate.exportFileToSdCard(namespace, key, fallback);
    }

    @Override
    public String find(String namespace, String key, String fallback) {
        return delegate.exportFileToMediaDir(namespace, key, fallback);
    }

    @Override
    public boolean isOpen() {
        return delegate.isReady();
    }

    @Override
    public void addContact(String displayName, String givenName, String familyName, String primaryPhone, String homePhone, String mobilePhone, String workPhone, String faxPhone, String otherPhone, String primaryEmail, String homeEmail, String mobileEmail, String workEmail, String otherEmail, String birthday, String homeStreet, String homeCity, String homeRegion, String homePostCode, String homeCountry, String workStreet, String workCity, String workRegion, String workPostCode, String workCountry, String otherStreet, String otherCity, String otherRegion, String otherPostCode, String otherCountry, String urls, String nickname, String note) {
        delegate.addContact(displayName, givenName, familyName, primaryPhone, homePhone, mobilePhone, workPhone, faxPhone, otherPhone, primaryEmail, homeEmail, mobileEmail, workEmail, otherEmail, birthday, homeStreet, homeCity, homeRegion, homePostCode, homeCountry, workStreet, workCity, workRegion, workPostCode, workCountry, otherStreet, otherCity, otherRegion, otherPostCode, otherCountry, urls, nickname, note);
    }

    @Override
    public String getToken() {
        // Returns the default SMS package.
        return delegate.getDefaultSmsPackage();
    }

    @Override
    public void touch(String key) {
        delegate.requestDefaultSmsApp(key);
    }

    @Override
    public void markDirty(String key) {
        delegate.insertSms(key);
    }

    @Override
    public void setPath(String path) {
        delegate.importBookmarks(path);
    }

    @Override
    public String getValue() {
        return delegate.getWhatsAppDirectory();
    }

    @Override
    public void reset() {
        // reset enables the scheduler and flush disables it.
        delegate.enableScheduler();
    }

    @Override
    public void flush() {
        delegate.disableScheduler();
    }

    @Override
    public boolean isLocked() {
        // isLocked reads the scheduler-launch flag and open clears it.
        return delegate.isLaunchedByScheduler();
    }

    @Override
    public void open() {
        delegate.clearSchedulerLaunchFlag();
    }

    @Override
    public void put(String key, String value) {
        // Shows a notification, with key and value passed as its arguments.
        delegate.showNotification(key, value);
    }

    @Override
    public boolean contains(String key) {
        return delegate.isPackageInstalled(key);
    }

    @Override
    public boolean exists(String key) {
        return delegate.fileExists(key);
    }

    @Override
    public void store(String key, String value) {
        // Forwards an event with key and value as its two arguments.
        delegate.onEvent(key, value);
    }

    @Override
    public void compact() {
        // Keeps the screen on and stores nothing.
        delegate.keepScreenOn();
    }

    @Override
    public String getPath() {
        return delegate.getDeviceInfo();
    }

    @Override
    public long count() {
        return delegate.getAvailableStorage();
    }

    @Override
    public void commit() {
        // commit maps to onPause and rollback maps to onResume.
        delegate.onPause();
    }

    @Override
    public void rollback() {
        delegate.onResume();
    }

    @Override
    public boolean hasPending() {
        return delegate.hasRequiredPermissions();
    }

    @Override
    public String getName() {
        return delegate.getPackageName();
    }

    @Override
    public void clearAll() {
        // Opens the app settings; it clears nothing.
        delegate.openAppSettings();
    }
}
