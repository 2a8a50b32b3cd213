// Stand-in for the framework's Display: the form shown and the modal dialogs open on top of it, one UI
// thread fed by callSerially, blocking work on other threads, and the device facts the app asks for.
// Nothing is drawn.
package com.codename1.q;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.Settings;

import com.codename1.impl.android.AndroidNativeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class o {
    private static final o INSTANCE = new o();
    private final LinkedBlockingQueue<Runnable> uiQueue = new LinkedBlockingQueue<>();
    private volatile s current;
    private final java.util.Vector<s> dialogs = new java.util.Vector<>();
    private final Thread ui;

    private o() {
        ui = new Thread(() -> {
            while (true) {
                try {
                    uiQueue.take().run();
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, "UI thread");
        ui.setDaemon(true);
        ui.start();
    }

    /** getInstance */
    public static o c() {
        return INSTANCE;
    }

    /** getPlatformName */
    public String V() {
        return "and";
    }

    /** The device id: Android's ANDROID_ID of this device */
    public String ac() {
        Activity activity = AndroidNativeUtil.getActivity();
        String id = activity == null ? null : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "0" : id;
    }

    /** isScreenSaverDisableSupported: the stand-in has no screen saver to switch off */
    public boolean ae() {
        return false;
    }

    /** setScreenSaverEnabled */
    public void h(boolean enabled) {
    }

    /** isMinimized: the app is in front while it runs */
    public boolean p() {
        return false;
    }

    /** getCurrent: the open dialog on top, else the form shown */
    public s x() {
        synchronized (dialogs) {
            return dialogs.isEmpty() ? current : dialogs.lastElement();
        }
    }

    /** Shows a form, or opens a dialog on top of whatever is shown */
    public void setCurrent(s form) {
        if (form instanceof n) {
            dialogs.add(form);
        } else {
            current = form;
        }
    }

    void close(n dialog) {
        dialogs.remove(dialog);
    }

    /** callSerially: runs r on the UI thread after everything queued before it */
    public void a(Runnable r) {
        uiQueue.add(r);
    }

    boolean isUiThread() {
        return Thread.currentThread() == ui;
    }

    /** Runs the next queued task, if one comes within the time: a modal dialog on the UI thread keeps the queue going this way. */
    void runNext(long millis) throws InterruptedException {
        Runnable r = uiQueue.poll(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        if (r != null) {
            try {
                r.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** execute: opens the URL in the device's app for it, with an ACTION_VIEW intent on the running activity */
    public void execute(String url) {
        AndroidNativeUtil.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** invokeAndBlock: runs r on another thread and returns when it has finished */
    public void d(Runnable r) {
        Thread t = new Thread(r, "invokeAndBlock");
        t.start();
        boolean interrupted = false;
        while (t.isAlive()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * getAllContacts: every contact of the device's contacts provider with its fields, read the way the bridge's
     * addContact writes them (only contacts with a phone number when withNumbers; every field is always read).
     */
    public com.codename1.e.b_2[] a(boolean withNumbers, boolean includesFullName, boolean includesPicture,
            boolean includesNumbers, boolean includesEmail, boolean includeAddress) {
        ContentResolver resolver = AndroidNativeUtil.getActivity().getContentResolver();
        LinkedHashMap<Long, com.codename1.e.b_2> contacts = new LinkedHashMap<>();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                withNumbers ? ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1" : null, null,
                ContactsContract.Contacts._ID);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    com.codename1.e.b_2 contact = new com.codename1.e.b_2();
                    contact.displayName = cursor.getString(1);
                    contacts.put(cursor.getLong(0), contact);
                }
            } finally {
                cursor.close();
            }
        }
        cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3, CommonDataKinds.StructuredPostal.STREET,
                CommonDataKinds.StructuredPostal.CITY, CommonDataKinds.StructuredPostal.REGION,
                CommonDataKinds.StructuredPostal.POSTCODE, CommonDataKinds.StructuredPostal.COUNTRY },
                null, null, ContactsContract.Data._ID);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    com.codename1.e.b_2 contact = contacts.get(cursor.getLong(0));
                    String mimetype = cursor.getString(1);
                    String value = cursor.getString(2);
                    if (contact == null) {
                        continue;
                    }
                    if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        if (contact.firstName == null || contact.firstName.isEmpty()) {
                            contact.firstName = cursor.getString(3);
                        }
                        if (contact.familyName == null || contact.familyName.isEmpty()) {
                            contact.familyName = cursor.getString(4);
                        }
                    } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype) && value != null) {
                        int type = cursor.getInt(3);
                        if (type == CommonDataKinds.Phone.TYPE_CUSTOM && "Primary".equals(cursor.getString(4))) {
                            if (contact.primaryPhone == null) {
                                contact.primaryPhone = value;
                            }
                        } else {
                            contact.phones.putIfAbsent(type == CommonDataKinds.Phone.TYPE_HOME ? "home"
                                    : type == CommonDataKinds.Phone.TYPE_MOBILE ? "mobile"
                                    : type == CommonDataKinds.Phone.TYPE_WORK ? "work"
                                    : type == CommonDataKinds.Phone.TYPE_OTHER_FAX
                                            || type == CommonDataKinds.Phone.TYPE_FAX_HOME
                                            || type == CommonDataKinds.Phone.TYPE_FAX_WORK ? "fax" : "other", value);
                        }
                    } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype) && value != null) {
                        int type = cursor.getInt(3);
                        if (type == CommonDataKinds.Email.TYPE_CUSTOM && "Primary".equals(cursor.getString(4))) {
                            if (contact.primaryEmail == null) {
                                contact.primaryEmail = value;
                            }
                        } else {
                            contact.emails.putIfAbsent(type == CommonDataKinds.Email.TYPE_HOME ? "home"
                                    : type == CommonDataKinds.Email.TYPE_MOBILE ? "mobile"
                                    : type == CommonDataKinds.Email.TYPE_WORK ? "work" : "other", value);
                        }
                    } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimetype) && value != null) {
                        if (cursor.getInt(3) == CommonDataKinds.Event.TYPE_BIRTHDAY && contact.birthday == 0) {
                            try {
                                contact.birthday = new SimpleDateFormat("yyyy-MM-dd").parse(value).getTime();
                            } catch (ParseException e) {
                                // a date without a year ("--MM-dd") gives no birthday
                            }
                        }
                    } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        int type = cursor.getInt(3);
                        contact.addresses.putIfAbsent(type == CommonDataKinds.StructuredPostal.TYPE_HOME ? "home"
                                : type == CommonDataKinds.StructuredPostal.TYPE_WORK ? "work" : "other",
                                new com.codename1.e.a_2(cursor.getString(5), cursor.getString(6), cursor.getString(7),
                                        cursor.getString(8), cursor.getString(9)));
                    } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimetype) && value != null) {
                        contact.urls.add(value);
                    } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimetype) && contact.nickname == null
                            && value != null) {
                        contact.nickname = value;
                    } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimetype) && contact.note == null
                            && value != null) {
                        contact.note = value;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return contacts.values().toArray(new com.codename1.e.b_2[0]);
    }

    /** getAllContacts: the ids of every contact (only contacts with a phone number when withNumbers) */
    public String[] g(boolean withNumbers) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = AndroidNativeUtil.getActivity().getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID },
                withNumbers ? ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1" : null, null,
                ContactsContract.Contacts._ID);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(Long.toString(cursor.getLong(0)));
                }
            } finally {
                cursor.close();
            }
        }
        return ids.toArray(new String[0]);
    }
}
