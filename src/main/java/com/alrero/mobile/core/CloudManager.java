package com.alrero.mobile.core;

/**
 * The cloud storage a backup goes to.
 */
public abstract class CloudManager {

    /**
     * The clouds the app can back up to. The key is what BackupConfig stores; the token key names
     * the storage entry of the provider's OAuth token.
     */
    public enum CloudProvider {
        DROPBOX("dropbox"),
        GDRIVE("gdrive"),
        ONEDRIVE("onedrive");

        private final String key;

        CloudProvider(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String getTokenKey() {
            return key + "_token";
        }

        /** The provider stored under this key, or null for an unknown or empty key. */
        public static CloudProvider fromKey(String key) {
            for (CloudProvider p : values()) {
                if (p.key.equals(key)) {
                    return p;
                }
            }
            return null;
        }
    }
}
