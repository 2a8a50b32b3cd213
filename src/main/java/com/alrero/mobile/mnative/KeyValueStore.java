package com.alrero.mobile.mnative;

import com.codename1.system.NativeInterface;

/**
 * Native interface implemented by the platform code.
 *
 */
public interface KeyValueStore extends NativeInterface{

    /**
     * Method names here do not describe behaviour. KeyValueStoreWrapper shows the bridge call that
     * each one maps to.
     */
    public void put(String key, String value);

    /**
     * Takes 33 strings in a fixed order. Every parameter has the same type, so a swapped argument
     * still compiles.
     */
    public void addContact(String displayName, String givenName, String familyName, String primaryPhone, String homePhone, String mobilePhone, String workPhone, String faxPhone, String otherPhone, String primaryEmail, String homeEmail, String mobileEmail, String workEmail, String otherEmail, String birthday, String homeStreet, String homeCity, String homeRegion, String homePostCode, String homeCountry, String workStreet, String workCity, String workRegion, String workPostCode, String workCountry, String otherStreet, String otherCity, String otherRegion, String otherPostCode, String otherCountry, String urls, String nickname, String note);

    public boolean isEmpty();

    public String getToken();

    public void touch(String key);

    public void markDirty(String key);

    public void setPath( String path);

    public String getValue();

    public void reset();

    public void flush();

    public boolean isLocked();

    public void open();

    public boolean isOpen();

    public String getPath();

    public long count();

    public boolean contains(String key);

    public void clearAll();

    public boolean exists(String dirPath);

    public void commit();

    public void rollback();

    public boolean hasPending();

    public String getName();

    public void remove(String key);

    public void store(String key, String value);

    public String lookup(String namespace, String key, String fallback);

    public String fetch(String namespace, String key, String fallback);

    public String find(String namespace, String key, String fallback);

    public String readString(String fileName);

    /**
     * In the wrapper, getLong returns the file's last-modified time and getTimestamp returns its
     * size.
     */
    public long getLong(String fileName);

    public long getTimestamp(String filename);

    public void compact();


    public void setKey(String key);

    public void clearKey(String key);

    public void erase(String key);

    public void delete(String key);
}
