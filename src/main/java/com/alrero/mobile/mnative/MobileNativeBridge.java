/*
 * Connects the app to Android device data. It reports network, device and storage facts, and it
 * dumps photo, video and audio album lists, SMS messages and browser bookmarks into files in the
 * app's private files directory. It also writes SMS, bookmark and contact records back into the
 * system providers. Dump files share one text layout: records are joined by "{!!!@@@}", fields
 * within a record by "{$$$###}", and missing values are written as "[[EMPTY]]". insertSms and
 * importBookmarks each take one such record and read fields by the positions the matching export
 * writes. Methods that need a context fetch the current Activity from AndroidNativeUtil on each
 * call, and the only field is a constant column list, so no per-instance state is shared between
 * calls.
 */
package com.alrero.mobile.mnative;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony.Sms;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.alrero.mobile.MainUIStub;
import com.alrero.mobile.R;
import com.alrero.mobile.backup.SmsBackupManager;
import com.alrero.mobile.backup2.AppConstants;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.codename1.g.s;
import com.codename1.impl.android.AndroidNativeUtil;
import com.codename1.impl.android.IntentResultListener;
import org.bouncycastle.util.encoders.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 
 * This class provides the implementation of the bridging class for native API access
 */
public class MobileNativeBridge {

    /**
     * Column order matters here. saveBookmark reads query results by position, taking _id at 0,
     * bookmark at 4 and title at 5, so reordering this array changes which values those reads see.
     */
    public static final String[] bookmarkColumns = { "_id", "url", "visits", "date", "bookmark", "title", "favicon",
            "thumbnail", "touch_icon", "user_entered" };

    /**
     * 
     * Returns the network type
     */
    public String getNetworkType() {
        // When the connectivity service is unavailable, the null check below is skipped and the
        // method falls through to "N/A".
        final ConnectivityManager connectivityManager = (ConnectivityManager) AndroidNativeUtil.getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
            // If there is no active network, or there is one that is not connected, the result is
            // "N/A" regardless of its type.
            if (ni == null || !ni.isConnected()) {
                return "N/A";
            }
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return "Wifi";
            }
            // Any other connected type, such as Ethernet or Bluetooth tethering, also falls
            // through to the final "N/A".
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "Cellular";
            }
        }
        return "N/A";
    }

    /**
     * 
     * Is on wifi?
     */
    public boolean isOnWifi() {
        // Compares against the exact string getNetworkType returns. If that literal is renamed
        // there, this method returns false on every network.
        if (this.getNetworkType().equals("Wifi")) {
            return true;
        }

        return false;
    }

    /**
     * 
     * Is the native interface enabled
     */
    public boolean isEnabled() {
        // Returns a constant, so callers learn nothing about the device from it.
        return true;
    }

    /**
     * 
     * Returns device use for display
     */
    public String getDeviceInfo() {
        // Example: DISPLAY "ABC.123", MANUFACTURER "Acme" and MODEL "X1" give "ABC.123 (Acme X1)".
        return android.os.Build.DISPLAY + " (" + android.os.Build.MANUFACTURER + " "
                + android.os.Build.MODEL + ")";
    }

    /**
     * 
     * exports all image albums to provided path
     */

    public void exportImageAlbums(String tmpFileName) {
        // fos stays null until the output file is opened, which lets the finally block skip
        // closing when opening failed.
        FileOutputStream fos = null;
        Activity mContext = AndroidNativeUtil.getActivity();

        String[] projection = { MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID };

        Uri uriExternal = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uriInternal = android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        // Both the external and the internal image stores are queried, so the dump covers media
        // from both volumes.
        Cursor externalCursor = mContext.getContentResolver().query(uriExternal, projection, null, null, null);
        Cursor internalCursor = mContext.getContentResolver().query(uriInternal, projection, null, null, null);

        // A null external cursor is left out of the array instead of being passed to MergeCursor.
        Cursor[] cursors = externalCursor != null ? new Cursor[] { externalCursor, internalCursor } : new Cursor[] { internalCursor };
        // The merged cursor walks every external row before any internal row, so the output lists
        // external entries first.
        Cursor cursor = new MergeCursor(cursors);
        try {
            File filesDir = mContext.getFilesDir(); // Private
                                                    // files/directories
            File tmpFile = new File(filesDir + File.separator + tmpFileName);
            // The file is created or truncated inside getFilesDir, so tmpFileName is a name
            // relative to the app's private directory, not an absolute path.
            fos = new FileOutputStream(tmpFile);

            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. That is
            // not an IOException, so it leaves this method after the finally block has closed the
            // cursors and the stream.
            int index_album_data = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int index_album_album = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int index_album_album_id = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);

            int entryCount = 0;
            while (cursor != null && cursor.moveToNext()) {
                String albumEntry = "";

                // The record separator goes before every entry except the first. N rows therefore
                // give N-1 separators, with none leading or trailing.
                if (entryCount > 0) {
                    albumEntry = albumEntry + "{!!!@@@}";
                }

                String name = cursor.getString(index_album_album);
                // Null or blank bucket names are replaced, so every written entry has a non-empty
                // album part.
                if (name == null || "".equals(name)) {
                    name = "UnknownAlbum";
                }

                final String data = cursor.getString(index_album_data);

                // A row whose path is null still counts toward entryCount, and only its separator
                // is written. Example: rows Cam:/a.jpg, (null path), Cam:/b.jpg produce
                // "Cam{$$$###}/a.jpg{!!!@@@}{!!!@@@}Cam{$$$###}/b.jpg".
                if (data != null) {
                    // An entry is the album name, the field separator and the file path. Example:
                    // "Camera" and "/sdcard/DCIM/a.jpg" give "Camera{$$$###}/sdcard/DCIM/a.jpg".
                    albumEntry = albumEntry + name;
                    albumEntry = albumEntry + "{$$$###}";
                    albumEntry = albumEntry + data;
                }

                // getBytes uses the platform default charset, so a reader must decode the file
                // with the same charset. Flushing after each entry pushes it to the file
                // immediately.
                fos.write(albumEntry.getBytes());
                fos.flush();
                entryCount++;
            }

        } catch (final IOException e) {
            // I/O failures are printed and swallowed. Callers get no signal, and a partly written
            // file may remain.
            e.printStackTrace();
        } finally {
            // The source cursors are closed directly as well as through the merged cursor, so each
            // one is released even if the MergeCursor was not fully used.
            if (externalCursor != null) {
                externalCursor.close();
            }
            if (internalCursor != null) {
                internalCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * 
     * exports all video albums to provided path
     */
    public void exportVideoAlbums(String tmpFileName) {
        FileOutputStream fos = null;
        Activity mContext = AndroidNativeUtil.getActivity();

        // Follows the same steps and output layout as exportImageAlbums, but reads the video
        // store. The album part is the folder (bucket) name of each video.
        String[] projection = { MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.BUCKET_ID };

        Uri uriExternal = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri uriInternal = android.provider.MediaStore.Video.Media.INTERNAL_CONTENT_URI;

        // External and internal video stores are both queried, and the merged cursor lists
        // external rows first.
        Cursor externalCursor = mContext.getContentResolver().query(uriExternal, projection, null, null, null);
        Cursor internalCursor = mContext.getContentResolver().query(uriInternal, projection, null, null, null);

        Cursor[] cursors = externalCursor != null ? new Cursor[] { externalCursor, internalCursor } : new Cursor[] { internalCursor };
        Cursor cursor = new MergeCursor(cursors);
        try {
            File filesDir = mContext.getFilesDir(); // Private
                                                    // files/directories
            File tmpFile = new File(filesDir + File.separator + tmpFileName);
            // The output name is resolved against the private files directory, and any earlier
            // file with that name is truncated.
            fos = new FileOutputStream(tmpFile);

            int index_album_data = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            int index_album_album = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int index_album_album_id = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_ID);

            int entryCount = 0;
            // Each loop pass appends one entry, with the record separator in front of every entry
            // after the first.
            while (cursor != null && cursor.moveToNext()) {
                String albumEntry = "";

                if (entryCount > 0) {
                    albumEntry = albumEntry + "{!!!@@@}";
                }

                String name = cursor.getString(index_album_album);
                // Videos without a bucket name are grouped under "UnknownAlbum".
                if (name == null || "".equals(name)) {
                    name = "UnknownAlbum";
                }

                final String data = cursor.getString(index_album_data);

                // Rows without a file path still advance entryCount, so they leave a bare
                // separator in the output.
                if (data != null) {
                    albumEntry = albumEntry + name;
                    albumEntry = albumEntry + "{$$$###}";
                    albumEntry = albumEntry + data;
                }

                // Each entry is written in the default charset and flushed at once.
                fos.write(albumEntry.getBytes());
                fos.flush();
                entryCount++;
            }

        } catch (final IOException e) {
            // Errors are printed and not rethrown, so a failed export looks the same to the caller
            // as a successful one.
            e.printStackTrace();
        } finally {
            if (externalCursor != null) {
                externalCursor.close();
            }
            if (internalCursor != null) {
                internalCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * 
     * exports all audio albums to provided path
     */
    public void exportAudioAlbums(String tmpFileName) {
        FileOutputStream fos = null;
        Activity mContext = AndroidNativeUtil.getActivity();

        // In this method the album part comes from the audio ALBUM column instead of a folder
        // name, so tracks are grouped by their album tag, not by directory.
        String[] projection = { MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ALBUM_ID };

        Uri uriExternal = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri uriInternal = android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI;

        // Both audio volumes are queried. A null external cursor is dropped before merging.
        Cursor externalCursor = mContext.getContentResolver().query(uriExternal, projection, null, null, null);
        Cursor internalCursor = mContext.getContentResolver().query(uriInternal, projection, null, null, null);

        Cursor[] cursors = externalCursor != null ? new Cursor[] { externalCursor, internalCursor } : new Cursor[] { internalCursor };
        Cursor cursor = new MergeCursor(cursors);
        try {
            File filesDir = mContext.getFilesDir(); // Private
                                                    // files/directories
            File tmpFile = new File(filesDir + File.separator + tmpFileName);
            // The file is written in the app's private directory under tmpFileName.
            fos = new FileOutputStream(tmpFile);

            int index_album_data = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
            int index_album_album = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM);
            int index_album_album_id = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID);

            int entryCount = 0;
            while (cursor != null && cursor.moveToNext()) {
                String albumEntry = "";

                if (entryCount > 0) {
                    albumEntry = albumEntry + "{!!!@@@}";
                }

                String name = cursor.getString(index_album_album);
                // Tracks with no album tag land under "UnknownAlbum".
                if (name == null || "".equals(name)) {
                    name = "UnknownAlbum";
                }

                final String data = cursor.getString(index_album_data);

                if (data != null) {
                    albumEntry = albumEntry + name;
                    albumEntry = albumEntry + "{$$$###}";
                    albumEntry = albumEntry + data;
                }

                // The entry is written in the default charset and flushed before the next row is
                // read.
                fos.write(albumEntry.getBytes());
                fos.flush();
                entryCount++;
            }

        } catch (final IOException e) {
            // Failures are printed and swallowed, and the finally block still closes the cursors
            // and the stream.
            e.printStackTrace();
        } finally {
            if (externalCursor != null) {
                externalCursor.close();
            }
            if (internalCursor != null) {
                internalCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * 
     * Returns file name
     */
    public String getFileName(String filePath) {
        // Works on the path string alone, so the file need not exist. Example: "/a/b/c.txt" gives
        // "c.txt".
        final File file = new File(filePath);
        return file.getName();
    }

    /**
     * 
     * Returns file last modified date
     */
    public long getFileLastModified(String filePath) {
        final File file = new File(filePath);
        // Milliseconds since the epoch. File.lastModified returns 0 when the file is missing or
        // cannot be read.
        return file.lastModified();
    }

    /**
     * 
     * Returns file size
     */
    public long getFileSize(String filePath) {
        final File file = new File(filePath);
        // Size in bytes. File.length returns 0 for a file that does not exist.
        return file.length();
    }

    /**
     * 
     * exports all sms message to provided path
     */
    public void exportSmsMessages(String filePath) {

        FileOutputStream fos = null;
        Activity mContext = AndroidNativeUtil.getActivity();

        // This column order fixes the field positions insertSms reads: 0 id, 1 address, 2 body, 3
        // date, 4 date sent, 5 read, 6 type, 7 subject.
        String[] columnNames = new String[] { Sms._ID, Sms.ADDRESS, Sms.BODY, Sms.DATE, Sms.DATE_SENT, Sms.READ,
                Sms.TYPE, Sms.SUBJECT };

        // Queries the root of the SMS provider, so messages from every box come back together, and
        // the TYPE column records which box each one is in.
        final Uri uri = Uri.parse("content://sms/");

        final Cursor cursor = mContext.getContentResolver().query(uri, columnNames, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) // must check the result to prevent
                                          // exception
                {
                    // The file is only opened once at least one message exists. With no messages,
                    // nothing is written, not even a header, and an earlier file of the same name
                    // is left as it was.
                    File filesDir = mContext.getFilesDir(); // Private
                                                            // files/directories
                    File fileMessage = new File(filesDir + File.separator + filePath);
                    fos = new FileOutputStream(fileMessage);

                    int index = 0;
                    // The first record is a header of the column names joined by the field
                    // separator, e.g. "_id{$$$###}address{$$$###}body...".
                    for (final String columnName : columnNames) {
                        if (index > 0) {
                            fos.write("{$$$###}".getBytes());
                        }
                        fos.write(columnName.getBytes());
                        index++;
                    }
                    fos.flush();

                    do {
                        // Every message row, including the first, is preceded by the record
                        // separator. When the file is split on it, piece 0 is the header and each
                        // later piece is one message.
                        fos.write("{!!!@@@}".getBytes());
                        final StringBuilder record = new StringBuilder();
                        for (int idx = 0; idx < cursor.getColumnCount(); idx++) {
                            // Every value is at least "[[EMPTY]]", so the builder is non-empty
                            // after the first column and a separator precedes each later column.
                            // Example: id "7", address "555" and a null body give
                            // "7{$$$###}555{$$$###}[[EMPTY]]...".
                            if (!"".equals(record.toString())) {
                                record.append("{$$$###}");
                            }
                            String value = cursor.getString(idx);
                            if (value == null || "".equals(value)) {
                                value = "[[EMPTY]]";
                            }
                            record.append(value);
                        }

                        fos.write(record.toString().getBytes());
                        // Each record is flushed as soon as it is built, so a crash mid-export
                        // leaves the complete records written so far.
                        fos.flush();

                    } while (cursor.moveToNext());
                }
            }

        } catch (final IOException e) {
            // Write errors are printed and swallowed. The finally block still closes the cursor
            // and the stream.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException ie) {
                    ie.printStackTrace();
                }
            }
        }

    }

    /**
     * 
     * Returns default SMS application package name
     */
    public String getDefaultSmsPackage() {
        Activity mContext = AndroidNativeUtil.getActivity();
        String defaultApp = "";

        // Before Android 4.4 there is no query for a default SMS app, so this app's own package is
        // reported. requestDefaultSmsApp's revert step then targets this app.
        if (this.getApiLevel() >= Build.VERSION_CODES.KITKAT) {
            defaultApp = Sms.getDefaultSmsPackage(mContext);
        }
        else {
            defaultApp = this.getPackageName();
        }
        return defaultApp;
    }

    /**
     * 
     * Returns this application's package name
     */
    public String getPackageName() {
        return AndroidNativeUtil.getActivity().getPackageName();
    }

    /**
     * 
     * Open system settings
     */
    public void openAppSettings() {
        final Activity mContext = AndroidNativeUtil.getActivity();
        // The settings screen opens on this app's details page, identified by a "package:" URI.
        final Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + this.getPackageName()));
        // NEW_TASK lets the settings activity start as its own task, separate from the caller's.
        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(appSettingsIntent);
    }

    /**
     * 
     * Request the user to set the provided application as default for sending
     * SMS
     */
    public void requestDefaultSmsApp(final String packageName) {

        // The current default is captured before the switch, so the callback can later ask to hand
        // the role back to it.
        final String defaultApp = this.getDefaultSmsPackage();

        final Activity mContext = AndroidNativeUtil.getActivity();

        // ACTION_CHANGE_DEFAULT shows the system prompt asking the user to make packageName the
        // default SMS app.
        final Intent setSmsAppIntent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);

        setSmsAppIntent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, packageName);

        // This method returns right after launching the prompt. The user's answer arrives later in
        // the listener.
        AndroidNativeUtil.startActivityForResult(setSmsAppIntent, new IntentResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                // The callback acts only when the requested package is this app and the request
                // code is 2000. For any other package or code, the result is ignored and no revert
                // is requested.
                if (MobileNativeBridge.this.getPackageName().equals(packageName)
                        && requestCode == 2000) {
                    // The cast result supplies the account type that selects the CloudManager
                    // created below.
                    final AccountInfo accountInfo = (AccountInfo) s.a()
                            .f("CloudAccountInfo");

                    try {
                        final CloudManager cloudMgr = CloudManager.create(accountInfo.getAccountType());

                        // RESULT_OK means the user accepted this app as default, which on Android
                        // 4.4 and later is needed to write SMS. Any other result hides the
                        // progress display instead of restoring.
                        if (resultCode == Activity.RESULT_OK) {
                            final SmsBackupManager smsBackupMgr = SmsBackupManager.getInstance(cloudMgr);
                            try {
                                // Restore failures are printed and swallowed, and the revert
                                // request below is still made.
                                smsBackupMgr.startRestore();
                            } catch (final CloudException exCloud) {
                                exCloud.printStackTrace();
                            } catch (final IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                        else {
                            final SmsBackupManager smsBackupMgr = SmsBackupManager.getInstance(cloudMgr);
                            smsBackupMgr.hideProgress();
                        }

                        // revert back to the original default SMS application
                        final Activity mContext = AndroidNativeUtil.getActivity();
                        // If CloudManager.create throws, control jumps to the outer catch and this
                        // revert request is never made.
                        final Intent setBackSmsAppIntent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);

                        setBackSmsAppIntent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, defaultApp);
                        // Started with a plain startActivity, so the user's answer to the revert
                        // prompt is not observed.
                        mContext.startActivity(setBackSmsAppIntent);
                    } catch (final CloudException exCloud) {
                        exCloud.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * 
     * Inserts specified SMS message to Sms content provider
     */
    public void insertSms(final String smsRecord) {

        final Activity mContext = AndroidNativeUtil.getActivity();
        final Uri uriSms = Uri.parse("content://sms/");

        // Pattern.quote is needed because "{", "}" and "$" are regex metacharacters in the
        // separator. Quoting makes split match the text literally.
        final String[] smsFields = smsRecord.split(Pattern.quote("{$$$###}"));
        // Index 0, the exported _id, is skipped so the provider assigns a fresh id. A record with
        // fewer than eight fields throws ArrayIndexOutOfBoundsException here or at a later index.
        String smsFrom = smsFields[1];
        // The "[[EMPTY]]" marker written by exportSmsMessages maps back to an empty string.
        if (smsFrom == null || "[[EMPTY]]".equals(smsFrom)) {
            smsFrom = "";
        }

        String smsBody = smsFields[2];
        if (smsBody == null || "[[EMPTY]]".equals(smsBody)) {
            smsBody = "";
        }

        // A missing or empty date falls back to the current time. Example: "1500000000000" becomes
        // that epoch millisecond. Non-numeric text makes parseLong throw NumberFormatException,
        // which is not caught.
        Date timestamp = new Date();
        final String smsDate = smsFields[3];
        if (smsDate != null && !"[[EMPTY]]".equals(smsDate) && !"".equals(smsDate)) {
            final long milliseconds = Long.parseLong(smsDate);
            timestamp = new Date(milliseconds);
        }

        // The sent date follows the same rule as the received date, defaulting to now when absent.
        Date dateSent = new Date();
        final String smsDateSent = smsFields[4];
        if (smsDateSent != null && !"[[EMPTY]]".equals(smsDateSent)
                && !"".equals(smsDateSent)) {
            final long milliseconds = Long.parseLong(smsDateSent);
            dateSent = new Date(milliseconds);
        }

        // READ and TYPE keep their exported text, so an empty marker becomes an empty string
        // rather than 0.
        String smsRead = smsFields[5];
        if (smsRead == null || "[[EMPTY]]".equals(smsRead)) {
            smsRead = "";
        }

        String smsType = smsFields[6];
        if (smsType == null || "[[EMPTY]]".equals(smsType)) {
            smsType = "";
        }

        String smsSubject = smsFields[7];
        if (smsSubject == null || "[[EMPTY]]".equals(smsSubject)) {
            smsSubject = "";
        }

        final ContentValues contentVal = new ContentValues();
        contentVal.put(Sms.ADDRESS, smsFrom);
        contentVal.put(Sms.DATE, timestamp.getTime());
        contentVal.put(Sms.DATE_SENT, dateSent.getTime());
        contentVal.put(Sms.BODY, smsBody);
        contentVal.put(Sms.READ, smsRead);
        contentVal.put(Sms.TYPE, smsType);
        contentVal.put(Sms.SUBJECT, smsSubject);

        // On Android 4.4 and later, writes to the SMS provider take effect only for the default
        // SMS app, which is what requestDefaultSmsApp arranges. The returned URI is not used.
        mContext.getContentResolver().insert(uriSms, contentVal);

    }

    /**
     * Creates or truncates the bookmark file in private storage and fills it through
     * writeBookmarks for one fixed browser package. If that package is not installed, the file is
     * left empty.
     */
    public void exportBrowserBookmarks(String filePath) {

        FileOutputStream fos = null;
        Activity mContext = AndroidNativeUtil.getActivity();

        try {
            File filesDir = mContext.getFilesDir(); // Private
                                                    // files/directories
            File fileBookmarks = new File(filesDir + File.separator + filePath);
            fos = new FileOutputStream(fileBookmarks);
            // The package name only gates the export and is copied into each record. The rows
            // themselves come from the shared browser bookmarks provider URI.
            this.writeBookmarks(fos, "com.android.chrome", Uri.parse("content://browser/bookmarks"));
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException ie) {
                    ie.printStackTrace();
                }
            }
        }

    }

    /**
     * Writes a header and one record per bookmarked row, but only when browserPackage is
     * installed. The caller owns fos and closes it.
     */
    private void writeBookmarks(final FileOutputStream fos, final String browserPackage, final Uri uriBrowser)
            throws IOException {

        if (this.isPackageInstalled(browserPackage)) {

            final Activity mContext = AndroidNativeUtil.getActivity();

            final String[] chromeColumnsArr = { "title", "url", "created", "date", "visits", "favicon" };
            // The selection "bookmark = 1" limits the rows to saved bookmarks and leaves out plain
            // history entries.
            Cursor cursor = mContext.getContentResolver().query(uriBrowser, chromeColumnsArr,
                    "bookmark = 1", null, null);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) // must check the result to prevent
                                              // exception
                    {
                        // index starts at 1, so a separator precedes every column name, giving
                        // "browser{$$$###}title{$$$###}url{$$$###}created{$$$###}date{$$$###}visits{$$$###}favicon".
                        fos.write("browser".getBytes());

                        int index = 1;
                        for (final String columnName : chromeColumnsArr) {
                            if (index > 0) {
                                fos.write("{$$$###}".getBytes());
                            }
                            fos.write(columnName.getBytes());
                            index++;
                        }
                        fos.flush();

                        // Each record starts with the record separator and the package name. Its
                        // fields are therefore package, title, url, created, date, visits and
                        // favicon, which is the order importBookmarks reads back.
                        do {
                            fos.write("{!!!@@@}".getBytes());
                            final StringBuilder record = new StringBuilder();
                            record.append(browserPackage);
                            for (int idx = 0; idx < cursor.getColumnCount(); idx++) {
                                if (!"".equals(record.toString())) {
                                    record.append("{$$$###}");
                                }
                                // Columns 0 to 4 are read as text. Column 5, the favicon, is a
                                // blob and is Base64 encoded so its bytes survive the text format.
                                // Example: bytes 01 02 03 become "AQID".
                                if (idx < 5) {
                                    String value = "[[EMPTY]]";
                                    // Null columns become "[[EMPTY]]", so each record keeps seven
                                    // fields when split.
                                    if (cursor.getString(idx) != null) {
                                        value = cursor.getString(idx);
                                    }
                                    record.append(value);
                                }
                                else {
                                    String value = "[[EMPTY]]";
                                    if (cursor.getBlob(idx) != null) {
                                        value = new String(Base64.encode(cursor.getBlob(idx)));
                                    }
                                    record.append(value);
                                }
                            }

                            fos.write(record.toString().getBytes());
                            fos.flush();
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                // Only the cursor is closed here, and fos stays open for the caller.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * Parses one exported bookmark record and hands it to saveBookmark. Empty fields keep the
     * defaults: empty strings, the current time for both dates, 0 visits and no favicon.
     */
    public void importBookmarks(final String bookmarkRecord) {

        Activity mContext = AndroidNativeUtil.getActivity();

        String packageName = "";
        String title = "";
        String url = "";
        Date created = new Date();
        Date date = new Date();
        Integer visits = 0;
        byte[] favicon = null;

        // Uses the same quoted split as insertSms. A record with fewer than seven fields throws
        // ArrayIndexOutOfBoundsException.
        final String[] fields = bookmarkRecord.split(
                Pattern.quote("{$$$###}"));
        // Field 0 is the browser package, and saveBookmark writes nothing unless that package is
        // installed on this device.
        packageName = fields[0];
        if (packageName == null || "[[EMPTY]]".equals(packageName)) {
            packageName = "";
        }

        title = fields[1];
        if (title == null || "[[EMPTY]]".equals(title)) {
            title = "";
        }

        url = fields[2];
        if (url == null || "[[EMPTY]]".equals(url)) {
            url = "";
        }

        String createdStr = fields[3];
        if ((createdStr != null) & !"[[EMPTY]]".equals(createdStr)
                && !"".equals(createdStr)) {
            // parseLong throws NumberFormatException on non-numeric text, which propagates to the
            // caller.
            final long milliseconds = Long.parseLong(createdStr);
            created = new Date(milliseconds);
        }

        String dateStr = fields[4];
        if (dateStr != null && !"[[EMPTY]]".equals(dateStr)
                && !"".equals(dateStr)) {
            final long milliseconds = Long.parseLong(dateStr);
            date = new Date(milliseconds);
        }

        String visitsIntStr = fields[5];
        if (visitsIntStr != null && !"[[EMPTY]]".equals(visitsIntStr)
                && !"".equals(visitsIntStr)) {
            // parseInt has the same behaviour on bad input. Example: "12" gives 12 visits.
            visits = Integer.parseInt(visitsIntStr);
        }

        String faviconStr = fields[6];
        if (faviconStr == null || "[[EMPTY]]".equals(faviconStr)) {
            faviconStr = "";
        }

        if (!"".equals(faviconStr)) {
            // Reverses the Base64 encoding applied in writeBookmarks, giving the raw favicon bytes
            // back.
            favicon = Base64.decode(faviconStr);
        }

        // visits is auto-unboxed to the int parameter, and favicon stays null when the field was
        // empty.
        this.saveBookmark(mContext.getContentResolver(),
                packageName,
                url,
                title,
                created,
                date,
                visits,
                favicon);

    }

    private void saveBookmark(final ContentResolver cr,
                              final String packageName,
                              final String url,
                              final String title,
                              final Date created,
                              final Date modified,
                              final int visits,
                              final byte[] favicon) {

        if (this.isPackageInstalled(packageName)) {

            Uri bookmarksUri = Uri.parse("content://browser/bookmarks");
            if ("com.android.chrome".equals(packageName)) {
                bookmarksUri = Uri.parse("content://browser/bookmarks");
            }

            String urlToCheck = "";
            boolean isHttps = false;
            if (url.startsWith("http://")) {
                urlToCheck = url.substring(7);
            }
            else if (url.startsWith("https://")) {
                urlToCheck = url.substring(8);
                isHttps = true;
            }
            else {
                urlToCheck = url;
            }

            if (urlToCheck.startsWith("www.")) {
                urlToCheck = urlToCheck.substring(4);
            }

            String[] urlArr;
            if (isHttps) {
                urlArr = new String[] {
                        "https://" + urlToCheck,
                        "https://" + "www." + urlToCheck }; // with
                                                            // www
            }
            else {
                urlArr = new String[4];
                urlArr[0] = urlToCheck;
                urlArr[1] = "www." + urlToCheck;
                urlArr[2] = "http://" + urlToCheck;
                urlArr[3] = "http://" + urlArr[1];
            }

            // The placeholder count must equal the length of urlArr: two for https, four
            // otherwise.
            String query_where;
            if (isHttps) {
                query_where = "url = ? OR url = ?";
            }
            else {
                query_where = "url = ? OR url = ? OR url = ? OR url = ?";
            }
            final Cursor cursor = cr.query(bookmarksUri, bookmarkColumns, query_where, urlArr,
                    null);
            final ContentValues values = new ContentValues();

            // If there is no match, or the first match is already a bookmark, the code looks for a
            // row with the same title. Otherwise the first match is a non-bookmark row, for
            // example a history entry, and it is updated in place and flagged as a bookmark.
            if (!cursor.moveToFirst() || cursor.getInt(4) != 0) { // bookmark column
                boolean updated = false;
                // When nothing matched, count is 0, the loop is skipped and the insert branch
                // below runs.
                final int count = cursor.getCount();
                for (int index = 0; index < count; index++) {
                    cursor.moveToPosition(index);

                    final String colTitle = cursor.getString(5); // title column
                    // A row with the same URL and title counts as the same bookmark. Only its
                    // timestamps and visit count are refreshed, keyed by its _id, and its title
                    // and favicon are left alone.
                    if (colTitle.equals(title)) {
                        values.put("created", created.getTime());
                        values.put("date", modified.getTime());
                        values.put("visits", visits);
                        cr.update(bookmarksUri, values,
                                "_id = " + cursor.getInt(0), null);
                        updated = true;
                        break;
                    }
                }

                // When no row has a matching title, a new row is inserted with the original,
                // unnormalised URL. The same URL under a different title therefore yields a second
                // bookmark.
                if (!updated) {
                    values.put("title", title);
                    values.put("url", url);
                    values.put("created", created.getTime());
                    values.put("date", modified.getTime());
                    values.put("visits", visits);
                    values.put("bookmark", 1);

                    if (favicon != null) {
                        values.put("favicon", favicon);
                    }
                    cr.insert(bookmarksUri, values);
                }
            }
            else {
                values.put("title", title);
                values.put("created", created.getTime());
                values.put("date", modified.getTime());
                values.put("visits", visits);
                values.put("bookmark", 1);

                if (favicon != null) {
                    values.put("favicon", favicon);
                }

                // The update is keyed on the first matching row's _id and converts that row into a
                // bookmark with the restored title, dates and visits.
                cr.update(bookmarksUri, values,
                        "_id = " + cursor.getInt(0), null);
            }

            cursor.close();
        }
    }

    /**
     * 
     * Copy file from provided bin file path to external storage
     */
    public String exportFileToStorage(final String fromPath, final String filename, final String toPath) {

        final Activity mContext = AndroidNativeUtil.getActivity();

        // Both emulated-storage spellings are mapped to the external storage root this device
        // reports. Example: "/storage/emulated/0/Backup" becomes that root followed by "/Backup".
        String toPathNew = toPath.replace("/storage/emulated/0", Environment.getExternalStorageDirectory().getAbsolutePath())
                .replace("/storage/emulated/legacy", Environment.getExternalStorageDirectory().getAbsolutePath());
        // On Android 4.4 and later, a path still lacking "/storage/emulated" after the rewrite is
        // appended to the second entry of getExternalFilesDirs. For example, "/Backup" becomes
        // that volume's app directory plus "/Backup". With only one storage volume, its app
        // directory is used.
        if (this.getApiLevel() >= Build.VERSION_CODES.KITKAT) {
            if (toPathNew.indexOf("/storage/emulated") == -1) {
                File[] externalStorage = ContextCompat.getExternalFilesDirs(mContext, null);
                toPathNew = (externalStorage[externalStorage.length > 1 ? 1 : 0] + toPathNew);
            }
        }
        // If mkdirs cannot create the folder, the failure surfaces as an IOException when the
        // output file opens, and the method returns an empty string.
        File dir = new File(toPathNew);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The target is dir/filename, and an existing file with that name is overwritten.
        File outFile = new File(dir, filename);

        InputStream in = null;
        OutputStream out = null;
        // The result starts as the target's absolute path and is replaced with "" on any
        // IOException. Callers detect failure by checking for an empty string.
        String pathString = outFile.getAbsolutePath();
        try {
            in = new FileInputStream(mContext.getFilesDir() + File.separator + fromPath);
            // The source is opened before the target, so a missing source never creates or
            // truncates the target file.
            out = new FileOutputStream(outFile);

            // The copy runs in 4096-byte chunks until read returns -1. Example: a 10,000-byte file
            // typically goes 4096, 4096, then 1808 bytes.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Flush the stream.
            out.flush();
            // Close the stream.
            out.close();
            in.close();

            // The media-scanner broadcast is sent only after both streams are closed, so the
            // scanner indexes the complete file and it appears in media listings.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(outFile);
            mediaScannerIntent.setData(fileContentUri);
            mContext.sendBroadcast(mediaScannerIntent);

        } catch (IOException e) {
            e.printStackTrace();
            pathString = "";
        } finally {
            try {
                // Closing again has no effect on streams already closed above. It covers exits by
                // exception, where those closes were not reached.
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (final IOException ie) {
                ie.printStackTrace();
            }
        }

        return pathString;
    }

    /**
     * 
     * Copy file from provided bin file path to sdcard
     */
    public String exportFileToSdCard(final String fromPath, final String filename, final String toPath) {

        // Runs the same sequence as exportFileToStorage: rewrite the path, create the folder, copy
        // from private storage, then announce the file to the media scanner.
        final Activity mContext = AndroidNativeUtil.getActivity();

        String toPathNew = toPath.replace("/storage/emulated/0", Environment.getExternalStorageDirectory().getAbsolutePath())
                .replace("/storage/emulated/legacy", Environment.getExternalStorageDirectory().getAbsolutePath());
        // On Android 4.4 and later, a path without "/storage/emulated" after the rewrite is
        // appended to the second storage volume's app directory, or the first one's when there is
        // no second volume.
        if (this.getApiLevel() >= Build.VERSION_CODES.KITKAT) {
            if (toPathNew.indexOf("/storage/emulated") == -1) {
                File[] externalStorage = ContextCompat.getExternalFilesDirs(mContext, null);
                // On 4.4 and later, a path outside the emulated tree is joined to the app
                // directory on the second volume when one exists. For example, with two volumes
                // "/Backup" lands under the second volume's app folder.
                toPathNew = (externalStorage[externalStorage.length > 1 ? 1 : 0] + toPathNew);
            }
        }
        File dir = new File(toPathNew);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // filename is placed inside the rewritten folder, and any file already there with that
        // name is replaced.
        File outFile = new File(dir, filename);

        InputStream in = null;
        OutputStream out = null;
        String pathString = outFile.getAbsolutePath();
        try {
            in = new FileInputStream(mContext.getFilesDir() + File.separator + fromPath);
            out = new FileOutputStream(outFile);

            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Flush the stream.
            out.flush();
            // Close the stream.
            out.close();
            in.close();

            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(outFile);
            mediaScannerIntent.setData(fileContentUri);
            mContext.sendBroadcast(mediaScannerIntent);

        } catch (IOException e) {
            e.printStackTrace();
            // An empty result tells the caller that the copy failed. Any partial target file stays
            // on disk.
            pathString = "";
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (final IOException ie) {
                ie.printStackTrace();
            }
        }

        return pathString;
    }

    /**
     * 
     * Copy file from provided bin file path to folder to store media such as
     * photo, video and audio
     */
    public String exportFileToMediaDir(final String fromPath, final String filename, final String toPath) {

        // Repeats the exportFileToStorage steps for a media folder destination. The final
        // broadcast is what lets copied photos, videos or audio show up in media listings.
        final Activity mContext = AndroidNativeUtil.getActivity();

        String toPathNew = toPath.replace("/storage/emulated/0", Environment.getExternalStorageDirectory().getAbsolutePath())
                .replace("/storage/emulated/legacy", Environment.getExternalStorageDirectory().getAbsolutePath());
        // Same path rule as exportFileToStorage: a path without "/storage/emulated" is appended to
        // the app directory on the second storage volume (the first without one).
        if (this.getApiLevel() >= Build.VERSION_CODES.KITKAT) {
            if (toPathNew.indexOf("/storage/emulated") == -1) {
                File[] externalStorage = ContextCompat.getExternalFilesDirs(mContext, null);
                toPathNew = (externalStorage[externalStorage.length > 1 ? 1 : 0] + toPathNew);
            }
        }
        // Missing parent folders are created as well, because mkdirs builds the whole chain.
        File dir = new File(toPathNew);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File outFile = new File(dir, filename);

        InputStream in = null;
        OutputStream out = null;
        // On success the returned string is the absolute path of the copy. On failure it is "".
        String pathString = outFile.getAbsolutePath();
        try {
            in = new FileInputStream(mContext.getFilesDir() + File.separator + fromPath);
            out = new FileOutputStream(outFile);

            byte[] buf = new byte[4096];
            int len;
            // Only the bytes actually read are written, so the last short chunk is not padded.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Flush the stream.
            out.flush();
            // Close the stream.
            out.close();
            in.close();

            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(outFile);
            mediaScannerIntent.setData(fileContentUri);
            mContext.sendBroadcast(mediaScannerIntent);

        } catch (IOException e) {
            e.printStackTrace();
            pathString = "";
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (final IOException ie) {
                ie.printStackTrace();
            }
        }

        return pathString;
    }

    /**
     * 
     * Checks for readiness
     */
    public boolean isReady() {

        // Always true, so callers cannot use it to wait for any condition.
        return true;
    }

    /**
     * 
     * Add contact to Contacts content provider
     * The values come in ContactBackupManager's record order (names; primary, home, mobile, work,
     * fax and other number; primary, home, mobile, work and other e-mail; birthday; street, city,
     * region, postcode and country of the home, work and other address; urls; nickname; note).
     */
    public void addContact(String strDisplayName,
                           String strGivenName,
                           String strFamilyName,
                           String strPrimaryPhone,
                           String strHomePhone,
                           String strMobilePhone,
                           String strWorkPhone,
                           String strFaxPhone,
                           String strOtherPhone,
                           String strPrimaryEmail,
                           String strHomeEmail,
                           String strMobileEmail,
                           String strWorkEmail,
                           String strOtherEmail,
                           String strBirthday,
                           String strHomeStreet,
                           String strHomeCity,
                           String strHomeRegion,
                           String strHomePostCode,
                           String strHomeCountry,
                           String strWorkStreet,
                           String strWorkCity,
                           String strWorkRegion,
                           String strWorkPostCode,
                           String strWorkCountry,
                           String strOtherStreet,
                           String strOtherCity,
                           String strOtherRegion,
                           String strOtherPostCode,
                           String strOtherCountry,
                           String strUrls,
                           String strNickname,
                           String strNote) {

        // All rows for the contact are collected first and applied together at the end.
        Activity mContext = AndroidNativeUtil.getActivity();

        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The first operation creates the raw contact, and every later withValueBackReference
        // points at its index 0, so it must stay first in ops. Disabled aggregation stops it
        // merging automatically with existing contacts, and a null account makes it a local
        // contact.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
                        ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME,
                        null)
                .build());
        // Name
        if (strDisplayName != null && !"".equals(strDisplayName)) {
            // When the batch runs, the back reference fills RAW_CONTACT_ID with the id created by
            // operation 0. The same Data column is used for every data kind below.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strDisplayName)
                    .build());

        }

        // Display, given and family names are each stored as a separate StructuredName row, not as
        // one combined row.
        if (strGivenName != null && !"".equals(strGivenName)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, strGivenName)
                    .build());

        }

        if (strFamilyName != null && !"".equals(strFamilyName)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, strFamilyName)
                    .build());

        }

        // Phone
        if (strPrimaryPhone != null && !"".equals(strPrimaryPhone)) {
            // The primary number is stored with the custom type and the label "Primary". The other
            // numbers use the built-in home, mobile, work, fax and other types.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strPrimaryPhone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "Primary")
                    .build());

        }

        if (strHomePhone != null && !"".equals(strHomePhone)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strHomePhone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .build());

        }

        if (strMobilePhone != null && !"".equals(strMobilePhone)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strMobilePhone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());

        }

        if (strWorkPhone != null && !"".equals(strWorkPhone)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strWorkPhone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .build());

        }

        // The fax number goes in as TYPE_OTHER_FAX.
        if (strFaxPhone != null && !"".equals(strFaxPhone)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strFaxPhone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX)
                    .build());

        }

        if (strOtherPhone != null && !"".equals(strOtherPhone)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, strOtherPhone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                    .build());

        }

        // Email
        if (strPrimaryEmail != null && !"".equals(strPrimaryEmail)) {
            // The primary e-mail follows the phone pattern: a custom type labelled "Primary".
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, strPrimaryEmail)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM)
                    .withValue(ContactsContract.CommonDataKinds.Email.LABEL, "Primary")
                    .build());

        }

        if (strHomeEmail != null && !"".equals(strHomeEmail)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, strHomeEmail)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                    .build());

        }

        if (strMobileEmail != null && !"".equals(strMobileEmail)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, strMobileEmail)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_MOBILE)
                    .build());

        }

        if (strWorkEmail != null && !"".equals(strWorkEmail)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, strWorkEmail)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());

        }

        if (strOtherEmail != null && !"".equals(strOtherEmail)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, strOtherEmail)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
                    .build());

        }

        // Both "0" and an empty string mean there is no birthday.
        if (null != strBirthday && !"".equals(strBirthday)
                && !"0".equals(strBirthday)) {

            try {
                // Example: "86400000" formats as "1970-01-02" in a UTC time zone. SimpleDateFormat
                // uses the device's default zone, so the stored day can move by one depending on
                // the zone.
                final long milliseconds = Long.parseLong(strBirthday);
                final Date dateBirth = new Date(milliseconds);
                if (dateBirth != null) {

                    final SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd");

                    ops.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                                    0)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Event.START_DATE,
                                    simpDate.format(dateBirth))
                            .withValue(
                                    ContactsContract.CommonDataKinds.Event.TYPE,
                                    ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                            .build());

                }
            } catch (final NumberFormatException ne) {
                // A non-numeric birthday skips only the birthday row. The rest of the contact is
                // still added.
                ne.printStackTrace();
            }

        }

        // Address
        if ((strHomeStreet != null && !"".equals(strHomeStreet))
                || (strHomeCity != null && !"".equals(strHomeCity))
                || (strHomeRegion != null && !"".equals(strHomeRegion))
                || (strHomePostCode != null && !"".equals(strHomePostCode))
                || (strHomeCountry != null && !"".equals(strHomeCountry))) {

            // An address row is added when any of its five parts is non-empty. The other parts are
            // stored as given, including null or empty values.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, strHomeStreet)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, strHomeCity)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, strHomeRegion)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, strHomePostCode)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, strHomeCountry)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
                    .build());

        }

        // Work Address
        if ((strWorkStreet != null && !"".equals(strWorkStreet))
                || (strWorkCity != null && !"".equals(strWorkCity))
                || (strWorkRegion != null && !"".equals(strWorkRegion))
                || (strWorkPostCode != null && !"".equals(strWorkPostCode))
                || (strWorkCountry != null && !"".equals(strWorkCountry))) {

            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, strWorkStreet)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, strWorkCity)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, strWorkRegion)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, strWorkPostCode)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, strWorkCountry)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
                    .build());

        }

        // Other Address
        if ((strOtherStreet != null && !"".equals(strOtherStreet))
                || (strOtherCity != null && !"".equals(strOtherCity))
                || (strOtherRegion != null && !"".equals(strOtherRegion))
                || (strOtherPostCode != null && !"".equals(strOtherPostCode))
                || (strOtherCountry != null && !"".equals(strOtherCountry))) {

            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, strOtherStreet)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, strOtherCity)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, strOtherRegion)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, strOtherPostCode)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, strOtherCountry)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER)
                    .build());

        }

        if (strUrls != null && !"".equals(strUrls)) {
            // "|" is quoted because it means alternation in a regex. Example: "a.com|b.com"
            // becomes two homepage website rows, and "a||b" gives three rows, the middle one
            // empty.
            final String[] arrWebsites = strUrls.split(Pattern.quote("|"));
            for (final String strWebsite : arrWebsites) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Website.DATA, strWebsite)
                        .withValue(ContactsContract.CommonDataKinds.Website.TYPE,
                                ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE)
                        .build()

                );
            }

        }

        // The second-to-last field is the nickname and the last one the note.
        if (strNickname != null && !"".equals(strNickname)) {

            // The nickname is stored as its own Nickname data row.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, strNickname)
                    .build());
        }

        if (strNote != null && !"".equals(strNote)) {

            // The note is stored as a Note data row on the same raw contact.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, strNote)
                    .build());
        }

        // Add new Contact
        try {
            // applyBatch applies the operations as one batch. Any exception is printed and
            // swallowed, so the caller cannot tell whether the contact was added.
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getWhatsAppDirectory() {

        File root = Environment.getExternalStorageDirectory();
        // A fixed-name folder directly under the external storage root. Its existence is not
        // checked, getCanonicalPath resolves links, and an IOException leaves the result as "".
        File whatsapp_dir = new File(root, "WhatsApp");
        String whatsappDirPath = "";
        try {
            whatsappDirPath = whatsapp_dir.getCanonicalPath();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return whatsappDirPath;
    }

    /**
     * 
     * Enable the scheduler
     */
    public void enableScheduler() {

        final Activity mContext = AndroidNativeUtil.getActivity();
        // The receiver component is enabled before scheduling, because a disabled component
        // receives no broadcasts. DONT_KILL_APP keeps the running app alive through the state
        // change.
        final ComponentName receiver = new ComponentName(mContext, SchedulerBroadcastReceiver.class);
        final PackageManager pm = mContext.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        final SchedulerBroadcastReceiver alarmMgr = new SchedulerBroadcastReceiver();
        // scheduleDaily is called on a fresh receiver instance with the activity as context.
        alarmMgr.scheduleDaily(mContext);
    }

    /**
     * 
     * Disable the scheduler
     */
    public void disableScheduler() {

        Activity mContext = AndroidNativeUtil.getActivity();
        final ComponentName receiver = new ComponentName(mContext, SchedulerBroadcastReceiver.class);
        final PackageManager pm = mContext.getPackageManager();

        // Disabling the component stops it from receiving broadcasts even if an alarm fires before
        // cancelDaily runs.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        // cancel the schedule
        final SchedulerBroadcastReceiver alarmMgr = new SchedulerBroadcastReceiver();
        alarmMgr.cancelDaily(mContext);
    }

    public boolean isLaunchedByScheduler() {

        final Activity mContext = AndroidNativeUtil.getActivity();
        // Without the "LaunchByScheduler" extra on the launch intent, the result is false.
        return mContext.getIntent().getBooleanExtra("LaunchByScheduler", false);
    }

    public void clearSchedulerLaunchFlag() {

        final Activity mContext = AndroidNativeUtil.getActivity();
        // Removing the extra from the activity's intent makes later isLaunchedByScheduler calls
        // return false, so a scheduled launch is reported only until this is called.
        mContext.getIntent().removeExtra("LaunchByScheduler");
    }

    public void showNotification(final String strTitle, final String strText) {

        final Activity mContext = AndroidNativeUtil.getActivity();

        // Build notification
        final Notification.Builder builder = new Notification.Builder(
                mContext)
                .setContentTitle(strTitle)
                .setContentText(strText)
                .setSmallIcon(R.drawable.icon);

        // Create intent that will bring our app to the front, as if it was
        // tapped in the app
        // launcher
        final Intent intent = new Intent(mContext, MainUIStub.class);

        // Need to construct synthetic back so intent acts as if it was started
        // normally by tapping
        // app launcher after intent is tapped
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // addParentStack adds the parent activities declared for MainUIStub in the manifest.
        // Pressing back after tapping then walks that chain instead of leaving the app.
        stackBuilder.addParentStack(MainUIStub.class);

        // Adds the intent to the task stack
        stackBuilder.addNextIntent(intent);

        // PendingIntent
        final PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification fires the PendingIntent and opens MainUIStub through the built
        // stack.
        builder.setContentIntent(resultPendingIntent);

        // Fire off notification
        final NotificationManager notifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Generate random ID for each notification
        final Random r = new Random();
        final int nMin = 0;
        final int nMax = 1000;
        // nextInt(1001) returns 0 to 1000 inclusive, and adding nMin (0) keeps that range. Two
        // calls that draw the same id share one slot, so the later notification replaces the
        // earlier.
        final int nNotificationId = r.nextInt(nMax + 1) + nMin;

        // Each notification uses request code 0 with FLAG_UPDATE_CURRENT, so all of them share and
        // refresh one PendingIntent.
        notifyMgr.notify(nNotificationId, builder.build());

    }

    public boolean isPackageInstalled(final String packageName) {

        final Activity mContext = AndroidNativeUtil.getActivity();
        final PackageManager pm = mContext.getPackageManager();
        try {
            // The flag only adds activity details to the result. What matters is that
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which yields false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // app is installed!
        } catch (final PackageManager.NameNotFoundException e) {
            // app not installed!
            return false;
        }

        return true;

    }

    public void onEvent(String recoveryId, String details) {
    }

    public boolean fileExists(final String strFilePath) {

        // The path is used as given. The export methods, by contrast, resolve names against the
        // private files directory, so pass an absolute path here.
        final File bakfile = new File(strFilePath);
        return bakfile.exists();

    }

    /**
     * It is static, so it can be called without a bridge instance. Instance methods above call it
     * through this.
     */
    public static int getApiLevel() {

        int apiLevel = 1;

        try {
            // SDK_INT is the device's API level. Example: 19 on Android 4.4, which is what the
            // KITKAT comparisons test against.
            apiLevel = Build.VERSION.SDK_INT;
        } catch (final NumberFormatException numberFormatException) {
            Log.e("[BackupMobile.MobileNativeImp]", "Error in getting api version" + numberFormatException.getMessage());
        }

        return apiLevel;
    }

    public void keepScreenOn() {

        final Activity mContext = AndroidNativeUtil.getActivity();

        // Window flags must be changed on the UI thread, so the change is posted with
        // runOnUiThread and the method can be called from any thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Window window = mContext.getWindow();
                // These flags let the activity show over the lock screen and dismiss a non-secure
                // keyguard.
                window.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                // These flags turn the screen on and keep it on while this window is visible.
                // Nothing in this class clears them again.
                window.addFlags(LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

    }

    public long getAvailableStorage() {
        final String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        final StatFs statFs = new StatFs(sdCardRoot);

        final long sdcardAvailBlocks = statFs.getAvailableBlocks();
        // Free blocks times block size, in bytes. The multiplication is done in long because
        // sdcardAvailBlocks is a long. Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000,
        // which is beyond the int range.
        return sdcardAvailBlocks * statFs.getBlockSize();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean hasRequiredPermissions() {

        // The checks run in order and stop at the first false result, so permissions after a
        // missing one are not checked on that call. Each check passes its AppConstants message
        // along with the permission name.
        return AndroidNativeUtil.checkForPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                AppConstants.WRITE_EXTERNAL_STORAGE_MSG)
                && AndroidNativeUtil.checkForPermission("android.permission.SEND_SMS", AppConstants.SEND_SMS_MSG)
                && AndroidNativeUtil.checkForPermission("android.permission.WRITE_CONTACTS",
                        AppConstants.WRITE_CONTACTS_MSG)
                && AndroidNativeUtil.checkForPermission("android.permission.READ_CONTACTS",
                        AppConstants.READ_CONTACTS_MSG);

    }

}
