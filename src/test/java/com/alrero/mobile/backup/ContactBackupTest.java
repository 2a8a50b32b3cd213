/*
 * Backs up contacts through ContactBackupManager to the test server's Dropbox store and checks
 * three things: the stored file, a full restore and the change check. Setup signs in with Dropbox,
 * grants the contact and storage permissions, and adds two contacts through addContact. Ada has
 * every field kind the backup carries, and Bob has only one mobile number. addressBook() turns the
 * Data table into one sorted line per contact, so the address book before a backup can be compared
 * with the one after a restore whatever ids the rows get.
 */
package com.alrero.mobile.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alrero.mobile.AppTest;
import com.alrero.mobile.Ui;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.PbeInputStream;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.CloudManager.CloudProvider;
import com.codename1.g.s;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class ContactBackupTest extends AppTest {

    /**
     * Separator between the fields of one contact in the decrypted backup; whole contacts are
     * split on {!!!@@@}.
     */
    static final String SEP = "{$$$###}";
    private CloudManager dropbox;

    @Before
    public void signIn() throws Exception {
        Ui.signIn("BtnDropBox");
        dropbox = CloudManager.create(CloudProvider.DROPBOX);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.SEND_SMS", "android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS");
        // Phones and emails are given as type and value pairs, with -1 first for the primary; the
        // three addresses take the home, work and other types in that order.
        addContact("Ada Lovelace", "Ada", "Lovelace",
                new Object[]{-1, "+44 20 0000", Phone.TYPE_HOME, "+44 20 0001", Phone.TYPE_MOBILE, "+44 7700 0002",
                        Phone.TYPE_WORK, "+44 20 0003", Phone.TYPE_FAX_WORK, "+44 20 0004", Phone.TYPE_OTHER, "+44 20 0005"},
                new Object[]{-1, "ada@example.org", Email.TYPE_HOME, "ada@home.example", Email.TYPE_MOBILE, "ada@mobile.example",
                        Email.TYPE_WORK, "ada@work.example", Email.TYPE_OTHER, "ada@other.example"},
                "1815-12-10",
                new String[][]{{"12 St James's Square", "London", "Greater London", "SW1Y 4JH", "UK"},
                        {"1 Analytical Row", "Cambridge", "Cambs", "CB2 1TN", "United Kingdom"},
                        {"Ockham Park", "Ockham", "Surrey", "GU23 6NG", "England"}},
                new String[]{"https://ada.example", "https://engine.example"}, "Enchantress of Numbers", "Wrote the first program");
        // Bob has only a mobile number and none of the other fields, so his record shows how empty
        // values are written.
        addContact("Bob", null, null, new Object[]{Phone.TYPE_MOBILE, "555-0199"}, new Object[0], null, new String[0][],
                new String[0], null, null);
    }

    /** Adds a contact as a contacts app does: one batch of a raw contact and its data rows (type -1: the primary). */
    static void addContact(String display, String given, String family, Object[] phones, Object[] emails, String birthday,
            String[][] addresses, String[] urls, String nickname, String note) throws Exception {
        // The raw contact is operation index 0, which every data row refers to for its
        // RAW_CONTACT_ID, so it must stay first.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(row(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, display)
                .withValue(StructuredName.GIVEN_NAME, given).withValue(StructuredName.FAMILY_NAME, family).build());
        // Steps by two over type and value pairs; an odd-length array would fail on the missing
        // value.
        for (int i = 0; i < phones.length; i += 2) {
            ops.add(typed(row(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phones[i + 1]), (Integer) phones[i]).build());
        }
        for (int i = 0; i < emails.length; i += 2) {
            ops.add(typed(row(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, emails[i + 1]), (Integer) emails[i]).build());
        }
        if (birthday != null) {
            ops.add(row(Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, birthday).withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build());
        }
        // Addresses get their type by position, so a fourth address would run past this array.
        int[] addressTypes = {StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_OTHER};
        for (int i = 0; i < addresses.length; i++) {
            ops.add(row(StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.TYPE, addressTypes[i])
                    .withValue(StructuredPostal.STREET, addresses[i][0]).withValue(StructuredPostal.CITY, addresses[i][1])
                    .withValue(StructuredPostal.REGION, addresses[i][2]).withValue(StructuredPostal.POSTCODE, addresses[i][3])
                    .withValue(StructuredPostal.COUNTRY, addresses[i][4]).build());
        }
        for (String url : urls) {
            ops.add(row(Website.CONTENT_ITEM_TYPE).withValue(Website.URL, url).withValue(Website.TYPE, Website.TYPE_HOMEPAGE).build());
        }
        if (nickname != null) {
            ops.add(row(Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, nickname).build());
        }
        if (note != null) {
            ops.add(row(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note).build());
        }
        // The batch is applied in one call, so the back references resolve to the raw contact
        // inserted in it.
        com.codename1.impl.android.AndroidNativeUtil.getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /**
     * Each data row is inserted into Data.CONTENT_URI and bound to the raw contact at index 0 of
     * the batch, with its kind as mimetype.
     */
    private static ContentProviderOperation.Builder row(String mimetype) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimetype);
    }

    /** Type -1 is the primary number or address, kept as a custom type labelled "Primary". */
    private static ContentProviderOperation.Builder typed(ContentProviderOperation.Builder b, int type) {
        // DATA2 is the type column and DATA3 the label; type 0 is TYPE_CUSTOM, so the primary is
        // stored as a custom type labelled Primary.
        return type == -1 ? b.withValue(Data.DATA2, 0).withValue(Data.DATA3, "Primary") : b.withValue(Data.DATA2, type);
    }

    /** Every contact of the address book, each as the set of its fields named by kind and type. */
    private List<String> addressBook() {
        // Keyed by contact id in a TreeMap, with each contact's fields in a TreeSet, so the order
        // of rows from the provider does not matter.
        Map<Long, TreeSet<String>> contacts = new TreeMap<>();
        // Cursor columns 2 to 9 are data1 to data4 and data7 to data10. For postal rows, data4 is
        // the street and data7 to data10 are city, region, postcode and country.
        String[] columns = {Data.CONTACT_ID, Data.MIMETYPE, "data1", "data2", "data3", "data4", "data7", "data8", "data9", "data10"};
        try (Cursor c = activity.getContentResolver().query(Data.CONTENT_URI, columns, null, null, null)) {
            while (c.moveToNext()) {
                TreeSet<String> fields = contacts.computeIfAbsent(c.getLong(0), id -> new TreeSet<>());
                // The kind is the part of the mimetype after its last slash, such as phone_v2 for
                // a phone row.
                String kind = c.getString(1).substring(c.getString(1).lastIndexOf('/') + 1);
                int type = c.getInt(3);
                if (kind.equals("name")) {
                    // Columns 2 to 4 hold data1 to data3, the display, given and family names,
                    // written as name2, name3 and name4 by column index.
                    for (int i = 2; i <= 4; i++) {
                        if (c.getString(i) != null) {
                            fields.add("name" + i + " " + c.getString(i));
                        }
                    }
                } else if (kind.equals("phone_v2")) {
                    // A custom type (0) is named by its label, Primary here; the three fax types
                    // all read as fax, so the check does not rest on which fax type a restore
                    // picks.
                    fields.add("phone " + (type == 0 ? c.getString(4) : type == Phone.TYPE_FAX_WORK || type == Phone.TYPE_OTHER_FAX
                            || type == Phone.TYPE_FAX_HOME ? "fax" : String.valueOf(type)) + " " + c.getString(2));
                } else if (kind.equals("email_v2")) {
                    fields.add("email " + (type == 0 ? c.getString(4) : String.valueOf(type)) + " " + c.getString(2));
                } else if (kind.equals("postal-address_v2")) {
                    fields.add("address " + type + " " + c.getString(5) + ", " + c.getString(6) + ", " + c.getString(7) + ", "
                            + c.getString(8) + ", " + c.getString(9));
                } else {
                    // Other kinds, such as the birthday event, website, nickname and note, are
                    // compared by data1 only.
                    fields.add(kind + " " + c.getString(2));
                }
            }
        }
        List<String> out = new ArrayList<>();
        for (TreeSet<String> fields : contacts.values()) {
            out.add(String.join("; ", fields));
        }
        // Sorting the lines drops the contact ids, which a restore assigns afresh.
        out.sort(null);
        return out;
    }

    /**
     * Backups are stored under the hardware id, with contacts in its Contact folder.
     */
    private String key() {
        return AppConstants.getHardwareId();
    }

    private List<String> backups() {
        return server.dropbox().list(key() + "/Contact");
    }

    @Test
    public void everyContactLandsWithAllItsFieldsInOneEncryptedCsvFile() throws Exception {
        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        // The saved config is updated so the backup that follows runs with encryption on.
        config.setEncrypt(true);
        TempStorage.saveObject("BackupConfig", config);
        ContactBackupManager.getInstance(dropbox).backup(null, null, null, false);

        assertEquals(1, backups().size());
        byte[] stored = server.dropbox().file(key() + "/Contact/" + backups().get(0));
        assertFalse(new String(stored, "ISO-8859-1").contains("Lovelace"));
        // Decrypted with the config's key and split on the record separator into three records.
        // The first is not checked; the next two are Ada and Bob, in the order they were added.
        String[] records = new String(new PbeInputStream(new ByteArrayInputStream(stored), config.getKey()).readAllBytes(), "UTF-8")
                .split("\\{!!!@@@\\}");
        assertEquals(3, records.length);
        // The birthday is kept as the epoch milliseconds of that date parsed in the default time
        // zone.
        long birthday = new SimpleDateFormat("yyyy-MM-dd").parse("1815-12-10").getTime();
        // Ada's record has 33 fields: three names, six phones (primary, home, mobile, work, work
        // fax, other), five emails, the birthday, three addresses of five parts each, the websites
        // joined by a bar, the nickname and the note.
        assertEquals(String.join(SEP, "Ada Lovelace", "Ada", "Lovelace",
                "+44 20 0000", "+44 20 0001", "+44 7700 0002", "+44 20 0003", "+44 20 0004", "+44 20 0005",
                "ada@example.org", "ada@home.example", "ada@mobile.example", "ada@work.example", "ada@other.example", "" + birthday,
                "12 St James's Square", "London", "Greater London", "SW1Y 4JH", "UK",
                "1 Analytical Row", "Cambridge", "Cambs", "CB2 1TN", "United Kingdom",
                "Ockham Park", "Ockham", "Surrey", "GU23 6NG", "England",
                "https://ada.example|https://engine.example", "Enchantress of Numbers", "Wrote the first program"), records[1]);
        // A missing value is written as this marker and a missing birthday as 0. Bob's mobile
        // number lands in the sixth field, after the primary and home phones.
        String e = "[[EMPTY]]";
        assertEquals(String.join(SEP, "Bob", e, e, e, e, "555-0199", e, e, e, e, e, e, e, e, "0",
                e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e), records[2]);
        // The manager's current file entry marks the upload as encrypted and points to the file
        // just stored.
        BackupIndex.FileEntry entry = ContactBackupManager.getInstance(dropbox).getCurrentFileEntry();
        assertTrue(entry.isEncrypted());
        assertEquals(key() + "/Contact/" + backups().get(0), entry.getPath());
    }

    @Test
    public void contactsAreRestoredIntoAnEmptyAddressBookWithEveryFieldInItsPlace() throws Exception {
        List<String> before = addressBook();
        ContactBackupManager.getInstance(dropbox).backup(null, null, null, false);
        // Data rows go before raw contacts; both are removed so the restore starts from an address
        // book that is checked to be empty.
        activity.getContentResolver().delete(Data.CONTENT_URI, null, null);
        activity.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
        s.a().a("ContactFileIndex");
        assertEquals(List.of(), addressBook());

        // Every field of both contacts comes back, compared through addressBook() as one set of
        // fields per contact.
        ContactBackupManager.getInstance(dropbox).restore(null, null, null, false);
        assertEquals(before, addressBook());
    }

    @Test
    public void whetherTheAddressBookChangedSinceTheLastBackupAndItsCounts() throws Exception {
        ContactBackupManager manager = ContactBackupManager.getInstance(dropbox);
        // verifyBackup(0) gives 1 when the address book differs from the last backup (here because
        // none exists) and 0 when it matches.
        assertEquals("no backup yet", 1, manager.verifyBackup(0));
        assertEquals(2, manager.getBackupCount());
        // The size estimate grows with the count: two contacts give 1244.
        assertEquals(2 * 622, manager.getEstimatedSize());
        // With two contacts added the latest id is 2; after Carol is added it is 3.
        assertEquals(2, manager.getLatestContactId());

        BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
        config.setEncrypt(true);
        TempStorage.saveObject("BackupConfig", config);
        manager.backup(null, null, null, false);
        assertEquals("unchanged after the backup", 0, manager.verifyBackup(0));

        // Adding Carol after the backup makes verifyBackup report a change and raises the count
        // and the latest id to 3.
        addContact("Carol", null, null, new Object[]{Phone.TYPE_HOME, "555-0123"}, new Object[0], null, new String[0][],
                new String[0], null, null);
        assertEquals("changed after a contact was added", 1, manager.verifyBackup(0));
        assertEquals(3, manager.getBackupCount());
        assertEquals(3, manager.getLatestContactId());
    }
}
