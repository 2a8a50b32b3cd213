/*
 * Implements KeyValueStore by forwarding each call to one MobileNativeBridge, passing arguments
 * and results through unchanged. Two calls go to bridge methods with different names: isSupported
 * asks isEnabled, and store goes to onEvent. The wrapper holds no state besides the delegate, so
 * call order and preconditions come from the bridge.
 */
package com.alrero.mobile.mnative;

/**
 * Wrapper class that redirects calls to KeyValueStore methods to MobileNativeBridge.
 *
 */
public class KeyValueStoreWrapper implements KeyValueStore{

    /**
     * Created with the wrapper and used for its whole life, so every call reaches the same bridge
     * instance and any state the bridge keeps.
     */
    private MobileNativeBridge delegate = new MobileNativeBridge();


    /**
     * Reports support through isEnabled, which is separate from the bridge's isReady that backs
     * isReady below.
     */
    @Override
    public boolean isSupported() {
        return delegate.isEnabled();
    }

    @Override
    public void exportAudioAlbums(String tmpFileName) {
        delegate.exportAudioAlbums(tmpFileName);
    }

    @Override
    public boolean isOnWifi() {
        return delegate.isOnWifi();
    }

    /**
     * Passes only the temporary file name; where the album data ends up depends on the bridge.
     */
    @Override
    public void exportImageAlbums(String tmpFileName) {
        delegate.exportImageAlbums(tmpFileName);

    }

    @Override
    public void exportVideoAlbums(String tmpFileName) {
        delegate.exportVideoAlbums(tmpFileName);
    }

    @Override
    public void exportSmsMessages(String filePath) {
        delegate.exportSmsMessages(filePath);
    }

    @Override
    public void exportBrowserBookmarks(String filePath) {
        delegate.exportBrowserBookmarks(filePath);
    }

    /**
     * The file queries take only a path, with no open handle, so each call looks the file up
     * again.
     */
    @Override
    public String getFileName(String filePath) {
        return delegate.getFileName(filePath);
    }

    @Override
    public long getFileLastModified(String filePath) {
        return delegate.getFileLastModified(filePath);
    }

    @Override
    public long getFileSize(String filePath) {
        return delegate.getFileSize(filePath);
    }

    /**
     * The three export calls differ only in the bridge method they reach; arguments keep the same
     * order and the resulting String is returned unchanged.
     */
    @Override
    public String exportFileToStorage(String fromPath, String filename, String toPath) {
        return delegate.exportFileToStorage(fromPath, filename, toPath);
    }

    @Override
    public String exportFileToSdCard(String fromPath, String filename, String toPath) {
        return delegate.exportFileToSdCard(fromPath, filename, toPath);
    }

    @Override
    public String exportFileToMediaDir(String fromPath, String filename, String toPath) {
        return delegate.exportFileToMediaDir(fromPath, filename, toPath);
    }

    /**
     * Unlike isSupported, this forwards to the bridge method with the same name.
     */
    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    /**
     * Positional forwarding of 33 strings: the argument order must match the bridge signature
     * exactly, because a swapped pair of same-typed fields would still compile.
     */
    @Override
    public void addContact(String displayName, String givenName, String familyName, String primaryPhone, String homePhone, String mobilePhone, String workPhone, String faxPhone, String otherPhone, String primaryEmail, String homeEmail, String mobileEmail, String workEmail, String otherEmail, String birthday, String homeStreet, String homeCity, String homeRegion, String homePostCode, String homeCountry, String workStreet, String workCity, String workRegion, String workPostCode, String workCountry, String otherStreet, String otherCity, String otherRegion, String otherPostCode, String otherCountry, String urls, String nickname, String note) {
        delegate.addContact(displayName, givenName, familyName, primaryPhone, homePhone, mobilePhone, workPhone, faxPhone, otherPhone, primaryEmail, homeEmail, mobileEmail, workEmail, otherEmail, birthday, homeStreet, homeCity, homeRegion, homePostCode, homeCountry, workStreet, workCity, workRegion, workPostCode, workCountry, otherStreet, otherCity, otherRegion, otherPostCode, otherCountry, urls, nickname, note);
    }

    @Override
    public String getDefaultSmsPackage() {
        return delegate.getDefaultSmsPackage();
    }

    @Override
    public void requestDefaultSmsApp(String packageName) {
        delegate.requestDefaultSmsApp(packageName);
    }

    /**
     * The SMS record stays one string; any parsing belongs to the bridge.
     */
    @Override
    public void insertSms(String smsRecord) {
        delegate.insertSms(smsRecord);
    }

    @Override
    public void importBookmarks(String bookmarkRecord) {
        delegate.importBookmarks(bookmarkRecord);
    }

    @Override
    public String getWhatsAppDirectory() {
        return delegate.getWhatsAppDirectory();
    }

    @Override
    public void enableScheduler() {
        delegate.enableScheduler();
    }

    @Override
    public void disableScheduler() {
        delegate.disableScheduler();
    }

    /**
     * Reads the bridge's launch flag, which stays set until clearSchedulerLaunchFlag is called.
     */
    @Override
    public boolean isLaunchedByScheduler() {
        return delegate.isLaunchedByScheduler();
    }

    @Override
    public void clearSchedulerLaunchFlag() {
        delegate.clearSchedulerLaunchFlag();
    }

    @Override
    public void showNotification(String title, String text) {
        delegate.showNotification(title, text);
    }

    @Override
    public boolean isPackageInstalled(String packageName) {
        return delegate.isPackageInstalled(packageName);
    }

    @Override
    public boolean fileExists(String filePath) {
        return delegate.fileExists(filePath);
    }

    /**
     * The interface name and the bridge name differ here: a stored key-value pair is handed to
     * onEvent.
     */
    @Override
    public void store(String key, String value) {
        delegate.onEvent(key, value);
    }

    @Override
    public void keepScreenOn() {
        delegate.keepScreenOn();
    }

    @Override
    public String getDeviceInfo() {
        return delegate.getDeviceInfo();
    }

    @Override
    public long getAvailableStorage() {
        return delegate.getAvailableStorage();
    }

    /**
     * Lifecycle calls go straight through, so the bridge sees pause and resume in the order the
     * app makes them.
     */
    @Override
    public void onPause() {
        delegate.onPause();
    }

    @Override
    public void onResume() {
        delegate.onResume();
    }

    @Override
    public boolean hasRequiredPermissions() {
        return delegate.hasRequiredPermissions();
    }

    @Override
    public String getPackageName() {
        return delegate.getPackageName();
    }

    /**
     * Forwards with no arguments; any screen it opens comes from the bridge.
     */
    @Override
    public void openAppSettings() {
        delegate.openAppSettings();
    }
}
