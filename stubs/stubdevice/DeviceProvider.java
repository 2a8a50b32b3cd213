// Stand-in for the device's SMS, media, browser-bookmark and contacts providers: one provider, registered under
// "sms", "media", "browser" and "com.android.contacts", keeping the rows in an in-memory SQLite database.
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.util.List;

/**
 * One in-memory SQLite database serves every URI: table() maps the authority or first path segment
 * to a table for writes, and to a view for reads of contacts data, and query, insert, update and
 * delete pass straight to SQLiteDatabase; unlike Android's providers, no permission is checked and
 * no change is notified to observers.
 */
public class DeviceProvider extends ContentProvider {
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final String MEDIA = ID + "_data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, "
            + "date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, bucket_display_name TEXT, ";
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // content://sms/ (Telephony.Sms)
        db.execSQL("CREATE TABLE sms (" + ID + "thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, "
                + "date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, "
                + "type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, "
                + "locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT, "
                + "seen INTEGER DEFAULT 0)");
        // content://media/<volume>/{images,video,audio}/media (MediaStore)
        for (String volume : new String[] { "external", "internal" }) {
            db.execSQL("CREATE TABLE " + volume + "_images (" + MEDIA
                    + "date_taken INTEGER, width INTEGER, height INTEGER, orientation INTEGER)");
            db.execSQL("CREATE TABLE " + volume + "_video (" + MEDIA
                    + "date_taken INTEGER, width INTEGER, height INTEGER, duration INTEGER)");
            db.execSQL("CREATE TABLE " + volume + "_audio (" + MEDIA
                    + "duration INTEGER, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, is_music INTEGER)");
        }
        // content://browser/bookmarks (Browser.BookmarkColumns)
        db.execSQL("CREATE TABLE bookmarks (" + ID + "title TEXT, url TEXT, visits INTEGER, date INTEGER, "
                + "created INTEGER, description TEXT, bookmark INTEGER, favicon BLOB, thumbnail BLOB, "
                + "touch_icon BLOB, user_entered INTEGER)");
        // content://com.android.contacts/{raw_contacts,data,contacts}: the contact id is the raw contact id
        db.execSQL("CREATE TABLE raw_contacts (" + ID + "contact_id INTEGER, account_name TEXT, account_type TEXT, "
                + "data_set TEXT, sourceid TEXT, aggregation_mode INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, "
                + "starred INTEGER DEFAULT 0, dirty INTEGER DEFAULT 1, version INTEGER DEFAULT 1)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (" + ID + "raw_contact_id INTEGER, mimetype TEXT, "
                + "is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, contact_id, account_name, account_type FROM data "
                + "JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id WHERE deleted = 0");
        // The display name here comes only from name rows, unlike Android's contacts provider,
        // which falls back to a nickname, organisation, email or phone number when a contact has
        // no name.
        db.execSQL("CREATE VIEW view_contacts AS SELECT contact_id AS _id, _id AS name_raw_contact_id, starred, "
                + "COALESCE(" + name("data1") + ", NULLIF(TRIM(COALESCE(" + name("data2") + ", '') || ' ' || COALESCE("
                + name("data3") + ", '')), '')) AS display_name, "
                + "EXISTS (SELECT 1 FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = '" + PHONE
                + "') AS has_phone_number FROM raw_contacts WHERE deleted = 0");
        return true;
    }

    /** The first non-empty value of this column among the raw contact's name rows */
    private static String name(String column) {
        return "(SELECT " + column + " FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = '" + NAME
                + "' AND " + column + " <> '' ORDER BY _id LIMIT 1)";
    }

    /** The table (writing) or view (reading) behind the URI */
    private static String table(Uri uri, boolean write) {
        List<String> path = uri.getPathSegments();
        String table = "media".equals(uri.getAuthority()) ? path.get(0) + "_" + path.get(1)
                : path.isEmpty() ? uri.getAuthority() : path.get(0);
        return !write && (table.equals("data") || table.equals("contacts")) ? "view_" + table : table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri, false);
        // The SMS provider's default order is newest first.
        if (sortOrder == null && table.equals("sms")) {
            sortOrder = "date DESC";
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri, true);
        ContentValues row = new ContentValues(values);
        // MediaStore derives the bucket (folder) of a file from its path.
        String data = row.getAsString("_data");
        File folder = data == null ? null : new File(data).getParentFile();
        if ("media".equals(uri.getAuthority()) && folder != null && !row.containsKey("bucket_display_name")) {
            row.put("bucket_display_name", folder.getName());
            row.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
        }
        long id = db.insertOrThrow(table, "_id", row);
        if (table.equals("raw_contacts")) {
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] { id });
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri, true), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri, true), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI in this stub, where Android's providers give the MIME type of the
        // URI.
        return null;
    }
}
