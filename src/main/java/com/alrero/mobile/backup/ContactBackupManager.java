/*
 * Backs up the device's contacts to a cloud account as one delimited text file and restores
 * contacts from such a file. writeContacts turns each contact into a record, and performBackup
 * writes that export to the local file Contact_temp.csv, copies it to the account path through the
 * stream from account.createOutputStream (wrapped in PbeOutputStream when encryption is on), and
 * records the file in the file index and the account's used bytes. performRestore reads a stored
 * file, splits it into records and hands each one to restoreContact, which passes the fields to
 * nativeService.addContact. After a successful upload the export is also kept as Contact.csv, and
 * verifyBackup later compares that copy with a fresh export.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.backup.BackupIndex.FileEntry;
import com.alrero.mobile.backup.BackupIndex.FileIndex;
import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.PathUtils;
import com.alrero.mobile.backup2.PbeInputStream;
import com.alrero.mobile.backup2.PbeOutputStream;
import com.alrero.mobile.backup2.StringUtils;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.dialog.NetworkRetry;
import com.codename1.g.n;
import com.codename1.g.s;
import com.codename1.q.o;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class ContactBackupManager extends AbstractBackupManager {
    /**
     * Single shared manager. getInstance creates it on the first call and only rebinds the account
     * after that.
     */
    private static ContactBackupManager instance = null;
    /**
     * 32 comma-separated column names. The whole string is written as the first record of every
     * export, so restore skips it, and getEstimatedSize counts its columns.
     */
    private static String csvHeader = "DisplayName,FirstName,FamilyName," +
            "PrimaryNumber,HomeNumber,MobileNumber,WorkNumber,FaxNumber,OtherNumber," +
            "PrimaryEmail,HomeEmail,MobileEmail,WorkEmail,OtherEmail," +
            "Birthday,HomeStreetAddress,HomeLocality,HomeRegion,HomePostalCode,HomeCountry," +
            "WorkStreetAddress,WorkLocality,WorkRegion,WorkPostalCode,WorkCountry," +
            "OtherStreetAddress,OtherLocality,OtherRegion,OtherPostalCode,OtherCountry,Urls,Note";

    /**
     * Locale text table, read once when the manager is built and used to build the progress and
     * status messages below.
     */
    private Hashtable<String, String> strings = LocaleStrings.getInstance().getStrings();

    public ContactBackupManager(CloudManager account) {
        super(account);
    }

    /**
     * Every caller gets the same object. A later call with a different CloudManager replaces the
     * account for all holders of the instance, so a backup or restore that is still running on it
     * also sees the new account.
     */
    public static ContactBackupManager getInstance(CloudManager account) {
        if (instance == null) {
            instance = new ContactBackupManager(account);
        } else {
            instance.setAccount(account);
        }
        return instance;
    }

    /**
     * Writes the header, then one record per contact, and returns the number of bytes it wrote. A
     * record is the separator {!!!@@@} followed by 33 fields joined with {$$$###}. Because the
     * separator comes before each contact, splitting the output on it gives the header first and
     * then one contact per piece.
     */
    private long writeContacts(OutputStream output) throws IOException {
        com.codename1.e.b_2[] contacts = o.c().a(
                false, true, true, true, true, true);

        // The header goes out without a leading separator. It is the only record that is not
        // preceded by {!!!@@@}.
        output.write(csvHeader.getBytes());
        long backupSize = csvHeader.getBytes().length;

        // When a pause is requested, the loop stops between contacts. The output then ends after
        // the last complete record, and the returned size covers only what was written.
        for (com.codename1.e.b_2 contact: contacts) {
            if (isPaused()) {
                break;
            }
            // Record separator. performRestore splits on this exact text with PathUtils.readUntil,
            // so both sides must use the same string.
            output.write("{!!!@@@}".getBytes());
            backupSize += "{!!!@@@}".getBytes().length;

            String displayName = contact.c();
            // Null and empty values become the [[EMPTY]] placeholder, so every field holds text
            // and the field count stays fixed. restoreContact turns the placeholder back into an
            // empty string.
            displayName = (displayName != null && !"".equals(displayName)) ?
                    displayName: "[[EMPTY]]";
            String note = contact.e();
            note = (note != null && !"".equals(note)) ? note: "[[EMPTY]]";
            String firstName = contact.f();
            firstName = (firstName != null && !"".equals(firstName)) ? firstName: "[[EMPTY]]";
            String lastName = contact.g();
            lastName = (lastName != null && !"".equals(lastName)) ? lastName: "[[EMPTY]]";

            String primaryNumber = contact.l();
            primaryNumber = (primaryNumber != null && !"".equals(primaryNumber)) ? primaryNumber: "[[EMPTY]]";
            String homeNumber = "[[EMPTY]]";
            String mobileNumber = "[[EMPTY]]";
            String workNumber = "[[EMPTY]]";
            String faxNumber = "[[EMPTY]]";
            String otherNumber = "[[EMPTY]]";

            // Only the home, mobile, work, fax and other keys are read; other keys in the map are
            // not exported. When the map is null, all five keep the placeholder.
            Hashtable<String, String> numbers = contact.i();
            if (numbers != null) {
                homeNumber = numbers.get("home");
                homeNumber = (homeNumber != null && !"".equals(homeNumber)) ? homeNumber: "[[EMPTY]]";
                mobileNumber = numbers.get("mobile");
                mobileNumber = (mobileNumber != null && !"".equals(mobileNumber)) ? mobileNumber: "[[EMPTY]]";
                workNumber = numbers.get("work");
                workNumber = (workNumber != null && !"".equals(workNumber)) ? workNumber: "[[EMPTY]]";
                faxNumber = numbers.get("fax");
                faxNumber = (faxNumber != null && !"".equals(faxNumber)) ? faxNumber: "[[EMPTY]]";
                otherNumber = numbers.get("other");
                otherNumber = (otherNumber != null && !"".equals(otherNumber)) ? otherNumber: "[[EMPTY]]";
            }

            String primaryEmail = contact.k();
            primaryEmail = (primaryEmail != null && !"".equals(primaryEmail)) ? primaryEmail: "[[EMPTY]]";
            String homeEmail = "[[EMPTY]]";
            String mobileEmail = "[[EMPTY]]";
            String workEmail = "[[EMPTY]]";
            String otherEmail = "[[EMPTY]]";

            Hashtable<String, String> emails = contact.d();
            if (emails != null) {
                homeEmail = emails.get("home");
                homeEmail = (homeEmail != null && !"".equals(homeEmail)) ? homeEmail: "[[EMPTY]]";
                mobileEmail = emails.get("mobile");
                mobileEmail = (mobileEmail != null && !"".equals(mobileEmail)) ? mobileEmail: "[[EMPTY]]";
                workEmail = emails.get("work");
                workEmail = (workEmail != null && !"".equals(workEmail)) ? workEmail: "[[EMPTY]]";
                otherEmail = emails.get("other");
                otherEmail = (otherEmail != null && !"".equals(otherEmail)) ? otherEmail: "[[EMPTY]]";
            }


            // The birthday is written as its raw long value and never replaced by the placeholder.
            // restoreContact receives it back as the text of that number.
            long bday = contact.b();

            String homeAddress = "[[EMPTY]]";
            String homeLocality = "[[EMPTY]]";
            String homeRegion = "[[EMPTY]]";
            String homePostalCode = "[[EMPTY]]";
            String homeCountry = "[[EMPTY]]";
            String workAddress = "[[EMPTY]]";
            String workLocality = "[[EMPTY]]";
            String workRegion = "[[EMPTY]]";
            String workPostalCode = "[[EMPTY]]";
            String workCountry = "[[EMPTY]]";
            String otherAddress = "[[EMPTY]]";
            String otherLocality = "[[EMPTY]]";
            String otherRegion = "[[EMPTY]]";
            String otherPostalCode = "[[EMPTY]]";
            String otherCountry = "[[EMPTY]]";

            // Each of the home, work and other entries fills five fields: street, locality,
            // region, postal code and country. A missing entry, or a null map, leaves all five of
            // its fields as [[EMPTY]].
            Hashtable<String, Object> addresses = (Hashtable)contact.a();
            if (addresses != null) {
                com.codename1.e.a_2 addr = (com.codename1.e.a_2)addresses.get("home");
                if (addr != null) {
                    homeAddress = addr.e();
                    homeAddress = (homeAddress != null && !"".equals(homeAddress)) ? homeAddress: "[[EMPTY]]";
                    homeLocality = addr.b();
                    homeLocality = (homeLocality != null && !"".equals(homeLocality)) ? homeLocality: "[[EMPTY]]";
                    homeRegion = addr.d();
                    homeRegion = (homeRegion != null && !"".equals(homeRegion)) ? homeRegion: "[[EMPTY]]";
                    homePostalCode = addr.c();
                    homePostalCode = (homePostalCode != null && !"".equals(homePostalCode)) ? homePostalCode: "[[EMPTY]]";
                    homeCountry = addr.a();
                    homeCountry = (homeCountry != null && !"".equals(homeCountry)) ? homeCountry: "[[EMPTY]]";
                }
                addr = (com.codename1.e.a_2)addresses.get("work");
                if (addr != null) {
                    workAddress = addr.e();
                    workAddress = (workAddress != null && !"".equals(workAddress)) ? workAddress: "[[EMPTY]]";
                    workLocality = addr.b();
                    workLocality = (workLocality != null && !"".equals(workLocality)) ? workLocality: "[[EMPTY]]";
                    workRegion = addr.d();
                    workRegion = (workRegion != null && !"".equals(workRegion)) ? workRegion: "[[EMPTY]]";
                    workPostalCode = addr.c();
                    workPostalCode = (workPostalCode != null && !"".equals(workPostalCode)) ? workPostalCode: "[[EMPTY]]";
                    workCountry = addr.a();
                    workCountry = (workCountry != null && !"".equals(workCountry)) ? workCountry: "[[EMPTY]]";
                }
                addr = (com.codename1.e.a_2)addresses.get("other");
                if (addr != null) {
                    otherAddress = addr.e();
                    otherAddress = (otherAddress != null && !"".equals(otherAddress)) ? otherAddress: "[[EMPTY]]";
                    otherLocality = addr.b();
                    otherLocality = (otherLocality != null && !"".equals(otherLocality)) ? otherLocality: "[[EMPTY]]";
                    otherRegion = addr.d();
                    otherRegion = (otherRegion != null && !"".equals(otherRegion)) ? otherRegion: "[[EMPTY]]";
                    otherPostalCode = addr.c();
                    otherPostalCode = (otherPostalCode != null && !"".equals(otherPostalCode)) ? otherPostalCode: "[[EMPTY]]";
                    otherCountry = addr.a();
                    otherCountry = (otherCountry != null && !"".equals(otherCountry)) ? otherCountry: "[[EMPTY]]";
                }
            }

            // URLs are joined with a pipe, so {"a.com","b.org"} becomes "a.com|b.org". The pipe is
            // added only before the second and later entries, so there is no leading pipe.
            String[] urls = contact.m();
            String theUrls = "";
            if (urls != null) {
                for (String url: urls) {
                    if (!theUrls.equals(""))
                        theUrls += "|";
                    theUrls += url;
                }
            }
            // A null array, an empty array or only empty strings all leave theUrls empty, and it
            // is then stored as the placeholder.
            if ("".equals(theUrls)) {
                theUrls = "[[EMPTY]]";
            }

            String nickname = contact.h();
            nickname = (nickname != null && !"".equals(nickname)) ? nickname: "[[EMPTY]]";

            // The field order here is the column order restoreContact reads by index: 0 display
            // name through 29 other country, then 30 urls, 31 nickname and 32 note. Changing the
            // order or the count breaks the restore of existing backups.
            String line = displayName + "{$$$###}" +
                    firstName + "{$$$###}" +
                    lastName + "{$$$###}" +
                    primaryNumber + "{$$$###}" +
                    homeNumber + "{$$$###}" +
                    mobileNumber + "{$$$###}" +
                    workNumber + "{$$$###}" +
                    faxNumber + "{$$$###}" +
                    otherNumber + "{$$$###}" +
                    primaryEmail + "{$$$###}" +
                    homeEmail + "{$$$###}" +
                    mobileEmail + "{$$$###}" +
                    workEmail + "{$$$###}" +
                    otherEmail + "{$$$###}" +
                    bday + "{$$$###}" +
                    homeAddress + "{$$$###}" +
                    homeLocality + "{$$$###}" +
                    homeRegion + "{$$$###}" +
                    homePostalCode + "{$$$###}" +
                    homeCountry + "{$$$###}" +
                    workAddress + "{$$$###}" +
                    workLocality + "{$$$###}" +
                    workRegion + "{$$$###}" +
                    workPostalCode + "{$$$###}" +
                    workCountry + "{$$$###}" +
                    otherAddress + "{$$$###}" +
                    otherLocality + "{$$$###}" +
                    otherRegion + "{$$$###}" +
                    otherPostalCode + "{$$$###}" +
                    otherCountry + "{$$$###}" +
                    theUrls + "{$$$###}" +
                    nickname + "{$$$###}" +
                    note;

            // Rows are encoded as UTF-8, and the size adds the same encoded byte count. Flushing
            // after each row pushes every completed record to the stream before the next contact
            // is read.
            output.write(line.getBytes("UTF-8"));
            backupSize += line.getBytes("UTF-8").length;
            output.flush();
        }

        return backupSize;
    }

    /**
     * Maps one record back to 33 strings by position. The [[EMPTY]] placeholder and null values
     * become empty strings. A record with fewer than 21 columns is read but not saved.
     */
    private void restoreContact(String row) {
        ArrayList<String> columns = (ArrayList<String>) StringUtils.splitOnDelimiter(
                row, "{$$$###}");
        String displayName = columns.get(0);
        // The same placeholder-to-empty mapping is applied to every column, so a field that was
        // truly empty on export comes back as "" and not as the placeholder text.
        displayName = (displayName != null && !"[[EMPTY]]".equals(displayName)) ? displayName: "";
        String firstName = columns.get(1);
        firstName = (firstName != null && !"[[EMPTY]]".equals(firstName)) ? firstName: "";
        String lastName = columns.get(2);
        lastName = (lastName != null && !"[[EMPTY]]".equals(lastName)) ? lastName: "";

        String primaryNumber = columns.get(3);
        primaryNumber = (primaryNumber != null && !"[[EMPTY]]".equals(primaryNumber)) ? primaryNumber: "";
        String homeNumber = columns.get(4);
        homeNumber = (homeNumber != null && !"[[EMPTY]]".equals(homeNumber)) ? homeNumber: "";
        String mobileNumber = columns.get(5);
        mobileNumber = (mobileNumber != null && !"[[EMPTY]]".equals(mobileNumber)) ? mobileNumber: "";
        String workNumber = columns.get(6);
        workNumber = (workNumber != null && !"[[EMPTY]]".equals(workNumber)) ? workNumber: "";
        String faxNumber = columns.get(7);
        faxNumber = (faxNumber != null && !"[[EMPTY]]".equals(faxNumber)) ? faxNumber: "";
        String otherNumber = columns.get(8);
        otherNumber = (otherNumber != null && !"[[EMPTY]]".equals(otherNumber)) ? otherNumber: "";

        String primaryEmail = columns.get(9);
        primaryEmail = (primaryEmail != null && !"[[EMPTY]]".equals(primaryEmail)) ? primaryEmail: "";
        String homeEmail = columns.get(10);
        homeEmail = (homeEmail != null && !"[[EMPTY]]".equals(homeEmail)) ? homeEmail: "";
        String mobileEmail = columns.get(11);
        mobileEmail = (mobileEmail != null && !"[[EMPTY]]".equals(mobileEmail)) ? mobileEmail: "";
        String workEmail = columns.get(12);
        workEmail = (workEmail != null && !"[[EMPTY]]".equals(workEmail)) ? workEmail: "";
        String otherEmail = columns.get(13);
        otherEmail = (otherEmail != null && !"[[EMPTY]]".equals(otherEmail)) ? otherEmail: "";


        // Because export writes the birthday as a number, this column holds digits, such as "0"
        // when the contact's value was zero.
        String bday = columns.get(14);
        bday = (bday != null && !"[[EMPTY]]".equals(bday)) ? bday: "";

        String homeAddress = columns.get(15);
        homeAddress = (homeAddress != null && !"[[EMPTY]]".equals(homeAddress)) ? homeAddress: "";
        String homeLocality = columns.get(16);
        homeLocality = (homeLocality != null && !"[[EMPTY]]".equals(homeLocality)) ? homeLocality: "";
        String homeRegion = columns.get(17);
        homeRegion = (homeRegion != null && !"[[EMPTY]]".equals(homeRegion)) ? homeRegion: "";
        String homePostalCode = columns.get(18);
        homePostalCode = (homePostalCode != null && !"[[EMPTY]]".equals(homePostalCode)) ? homePostalCode: "";
        String homeCountry = columns.get(19);
        homeCountry = (homeCountry != null && !"[[EMPTY]]".equals(homeCountry)) ? homeCountry: "";


        // Records with 21 or more columns continue to the save. From here columns up to index 32
        // are read, so a record reaching this point must carry all 33 fields, as writeContacts
        // writes them.
        if (columns.size() >= 21) {
            String workAddress = columns.get(20);
            workAddress = (workAddress != null && !"[[EMPTY]]".equals(workAddress)) ? workAddress: "";
            String workLocality = columns.get(21);
            workLocality = (workLocality != null && !"[[EMPTY]]".equals(workLocality)) ? workLocality: "";
            String workRegion = columns.get(22);
            workRegion = (workRegion != null && !"[[EMPTY]]".equals(workRegion)) ? workRegion: "";
            String workPostalCode = columns.get(23);
            workPostalCode = (workPostalCode != null && !"[[EMPTY]]".equals(workPostalCode)) ? workPostalCode: "";
            String workCountry = columns.get(24);
            workCountry = (workCountry != null && !"[[EMPTY]]".equals(workCountry)) ? workCountry: "";

            String otherAddress = columns.get(25);
            otherAddress = (otherAddress != null && !"[[EMPTY]]".equals(otherAddress)) ? otherAddress: "";
            String otherLocality = columns.get(26);
            otherLocality = (otherLocality != null && !"[[EMPTY]]".equals(otherLocality)) ? otherLocality: "";
            String otherRegion = columns.get(27);
            otherRegion = (otherRegion != null && !"[[EMPTY]]".equals(otherRegion)) ? otherRegion: "";
            String otherPostalCode = columns.get(28);
            otherPostalCode = (otherPostalCode != null && !"[[EMPTY]]".equals(otherPostalCode)) ? otherPostalCode: "";
            String otherCountry = columns.get(29);
            otherCountry = (otherCountry != null && !"[[EMPTY]]".equals(otherCountry)) ? otherCountry: "";

            String theUrls = columns.get(30);
            theUrls = (theUrls != null && !"[[EMPTY]]".equals(theUrls)) ? theUrls: "";

            String nickname = columns.get(31);
            nickname = (nickname != null && !"[[EMPTY]]".equals(nickname)) ? nickname: "";

            String note = columns.get(32);
            note = (note != null && !"[[EMPTY]]".equals(note)) ? note: "";


            // The argument order matches the export order, with nickname before note.
            saveContact(displayName, firstName, lastName,
                    primaryNumber, homeNumber, mobileNumber, workNumber, faxNumber, otherNumber,
                    primaryEmail, homeEmail, mobileEmail, workEmail, otherEmail,
                    bday,
                    homeAddress, homeLocality, homeRegion, homePostalCode, homeCountry,
                    workAddress, workLocality, workRegion, workPostalCode, workCountry,
                    otherAddress, otherLocality, otherRegion, otherPostalCode, otherCountry,
                    theUrls, nickname, note);
        }
    }

    /**
     * Save contact
     */
    private void saveContact(final String displayName,
                             final String firstName, final String lastName,
                             final String primaryNumber, final String homeNumber, final String mobileNumber, final String workNumber, final String faxNumber, final String otherNumber,
                             final String primaryEmail, final String homeEmail, final String mobileEmail, final String workEmail, final String otherEmail,
                             final String bday,
                             final String homeAddress, final String homeLocality, final String homeRegion, final String homePostalCode, final String homeCountry,
                             final String workAddress, final String workLocality, final String workRegion, final String workPostalCode, final String workCountry,
                             final String otherAddress, final String otherLocality, final String otherRegion, final String otherPostalCode, final String otherCountry,
                             final String theUrls, final String nickname,
                             final String note) {
        // Passes every field straight to the native service in the order received. The strings are
        // already cleaned, so "" marks a field that was absent.
        nativeService.addContact(displayName,
                firstName, lastName,
                primaryNumber, homeNumber, mobileNumber, workNumber, faxNumber, otherNumber,
                primaryEmail, homeEmail, mobileEmail, workEmail, otherEmail,
                bday,
                homeAddress, homeLocality, homeRegion, homePostalCode, homeCountry,
                workAddress, workLocality, workRegion, workPostalCode, workCountry,
                otherAddress, otherLocality, otherRegion, otherPostalCode, otherCountry,
                theUrls, nickname, note);
    }

    /**
     * Estimates bytes as getBackupCount() times the size of one row. A row is taken as the
     * header's byte length, plus 7 bytes for each header column (the 8-byte field separator minus
     * one), plus the 8-byte record separator. If the split yields the 32 names, that is header
     * length + 224 + 8 per contact.
     */
    public long getEstimatedSize() {
        int estimatedRowSize = csvHeader.getBytes().length +
                (StringUtils.splitOnDelimiter(csvHeader, ",").size() * ("{$$$###}".getBytes().length - 1)) +
                "{!!!@@@}".getBytes().length;

        return getBackupCount() * estimatedRowSize;
    }


    @Override
    protected void performBackup(boolean isBackupOnWifi) throws CloudException, IOException {
        // The stored config supplies the Wi-Fi-only flag, the encrypt flag and the key used for
        // this run.
        BackupConfig backupConfig = (BackupConfig)TempStorage.loadObject("BackupConfig");
        if (account.getListener() != null) {
            account.getListener().a(new n(null, -4, strings.get("Global.Checking") + " " + strings.get("Global.Contacts").toLowerCase() + " " + strings.get("Global.FileIndex") + "..."));
        }
        // Get FileEntry from FileIndex
        FileIndex index = fileIndex.load();
        // With no stored index, a new one is started with timestamp -1 and an empty file list.
        if (index == null) {
            index = new FileIndex("NA", new ArrayList<FileEntry>(), -1L);
        }


        // The name comes from the current time in milliseconds, for example
        // Contact_1700000000000.csv under getRootFolder(account), so each run creates a new remote
        // file instead of overwriting an older one.
        String timestamp = String.valueOf((new Date()).getTime());
        String backupFileName = "Contact_" + timestamp + ".csv";
        String backupFilePath = getRootFolder(account) + account.getSeparator() + backupFileName;

        ArrayList<FileEntry> indexFiles = index.getFiles();

        if (account.getListener() != null) {
            account.getListener().a(new n(null, -4, strings.get("Global.Searching") + " " + strings.get("Global.Contacts").toLowerCase() + " " + strings.get("Global.ToBeBackedUp")));
        }

        long entryTime = new Date().getTime();
        // The entry starts with size 0. The real size and path are set only after the upload
        // succeeds, just before the entry is added to the index.
        FileEntry newFileEntry = new FileEntry(backupFileName, backupFileName, 0, "NA", backupFilePath, entryTime, backupConfig.isEncrypt());

        int i = 0;

        OutputStream outputStream = null;
        OutputStream os_temp = null;
        InputStream inputStream = null;
        long userUsedSize = 0;

        try {
            // Each attempt runs in full. i becomes 1 only after the upload, index save and usage
            // update have all finished. A failed attempt waits 60 seconds and starts again, and
            // the loop has no attempt limit.
            while (i == 0) {
                try {

                    // The Wi-Fi check stops the backup only when all four hold: the caller asked
                    // for Wi-Fi-aware backup, nativeService exists, the config is Wi-Fi-only, and
                    // the device is not on Wi-Fi.
                    if (isBackupOnWifi && nativeService != null &&
                            backupConfig.isWifiOnly() &&
                            !nativeService.isOnWifi()) {

                        reportStatus(strings.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
                        // Leaves the loop with i still 0, before the remote file is opened, so
                        // nothing is uploaded. No index entry is saved, no used bytes are added,
                        // and no Contact.csv copy is made.
                        break;
                    }

                    // The same flag passed last to the FileEntry above decides whether the remote
                    // file is wrapped in PbeOutputStream. The temporary copy stays plain: it is
                    // encrypted on its way through that stream and kept as Contact.csv for
                    // verifyBackup, which compares it with a plain export.
                    if (backupConfig.isEncrypt()) {
                        outputStream = new PbeOutputStream(account.createOutputStream(backupFilePath), backupConfig.getKey());
                        os_temp = s.a().b("Contact_temp.csv");
                    } else {
                        outputStream = account.createOutputStream(backupFilePath);
                        os_temp = s.a().b("Contact_temp.csv");
                    }

                    long backupStartTime = System.currentTimeMillis();

                    if (account.getListener() != null) {
                        account.getListener().a(new n(null, -4, strings.get("Global.Backing") + strings.get("Global.Contacts") + " ..."));
                    }

                    // The export is first written to the local temp file and closed, and only then
                    // reopened for reading. Contacts are read once per attempt, and the remote
                    // stream receives a completed file.
                    long readSize = writeContacts(os_temp);
                    os_temp.close();
                    inputStream = s.a().c("Contact_temp.csv");

                    // The copy uses the account's buffer size, and each write passes only the
                    // count bytes just read, so a short final read does not send stale buffer
                    // contents.
                    int bufferSize = account.getBufferSize();
                    int count = -1;
                    byte[] bArray = new byte[bufferSize];
                    while ((count = inputStream.read(bArray)) != -1) {
                        outputStream.write(bArray, 0, count);
                    }

                    outputStream.flush();
                    inputStream.close();

                    // The used size counts the plain export bytes returned by writeContacts, the
                    // same value stored as the entry size below.
                    userUsedSize += readSize;

                    long latestId = System.currentTimeMillis() - backupStartTime;
                    if (latestId > 3000) {
                    }


                    // The entry is added and the index saved before the account info is updated.
                    // An exception in either step sends control to the catch below, which removes
                    // the entry again.
                    newFileEntry.setSize(readSize);
                    newFileEntry.setPath(backupFilePath);
                    indexFiles.add(newFileEntry);
                    index.setFiles(indexFiles);
                    index.setFolder(backupFileName);
                    fileIndex.save(index);

                    // Adding zero is skipped, so an empty export does not load and save the
                    // account info.
                    if (userUsedSize > 0) {
                        AccountInfo info = accountInfo.load();
                        info.setUsedBytes(info.getUsedBytes() + userUsedSize);
                        accountInfo.save(info);
                    }

                    i = 1;
                } catch (Exception ex) {
                    // The entry may already be in the index if the failure came after it was
                    // added. Removing it and saving keeps the index from listing a file whose
                    // upload did not complete.
                    indexFiles.remove(newFileEntry);
                    index.setFiles(indexFiles);
                    fileIndex.save(index);
                    ex.printStackTrace();

                    // Reports the retry message and waits 60 seconds before the next attempt.
                    reportAndWait(strings.get("Global.NetworkRetry60"), 60);

                    // The streams are reopened on the next attempt. They are set to null here so
                    // the finally block does not close them a second time.
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                        os_temp.close();
                        os_temp = null;
                        outputStream = null;
                    }
                }
            }

            // Runs only after a successful attempt. The plain export is copied to Contact.csv,
            // which verifyBackup reads as the copy of the last uploaded contacts. A failure here
            // is reported but does not undo the upload or the index entry.
            if (i == 1) {
                try (OutputStream os = s.a().b("Contact.csv"); InputStream fis = s.a().c("Contact_temp.csv")) {

                    int bufferSize = account.getBufferSize();
                    int count = -1;
                    byte[] bArray = new byte[bufferSize];
                    while ((count = fis.read(bArray)) != -1) {
                        os.write(bArray, 0, count);
                    }

                    os.flush();
                    fis.close();
                    os.close();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    reportStatus("[ContactBackupManager.backupCore] Contact temp file cannot be saved. Reason: " + ex2.getMessage());
                }
            }
        } catch (Exception ex2) {
            // Reached when something escapes the retry loop, for example when closing a stream
            // inside the inner catch throws. The entry is removed so the index does not refer to
            // this run's file.
            indexFiles.remove(newFileEntry);
            index.setFiles(indexFiles);
            fileIndex.save(index);
            ex2.printStackTrace();
            reportStatus("[ContactBackupManager.backupCore] Contacts cannot be backed up. Reason: " + ex2.getMessage());
        } finally {
            // Closes the streams left open by the last attempt. Closing the remote stream can
            // still fail here, and in that case the entry is removed from the index as well.
            try {
                if (outputStream != null) {
                    outputStream.close();
                    os_temp.close();
                }
            } catch (Exception ex3) {
                indexFiles.remove(newFileEntry);
                index.setFiles(indexFiles);
                fileIndex.save(index);
                ex3.printStackTrace();
            }

            // The finished signal n(null, 4) goes out on every exit, including after the Wi-Fi
            // stop and after errors.
            if (account.getCancelListener() != null) {
                account.getCancelListener().a(new n(null, 4));
            }
        }
    }

    @Override
    protected void performRestore(boolean isRestoreOnWifi) throws CloudException, IOException {
        // Restores from the file described by getCurrentFileEntry. The source is first copied
        // record by record into a uniquely named local temp file, and that file is then read again
        // to create the contacts. Without contact permission only a prompt is shown.
        BackupConfig backupConfig = (BackupConfig)TempStorage.loadObject("BackupConfig");
        boolean hasPermission = nativeService.hasRequiredPermissions();
        // The millisecond suffix gives each restore its own temp file name, so two runs do not
        // share one.
        String tempFileName = "Contacts_Temp_" + System.currentTimeMillis();

        if (hasPermission) {
            InputStreamReader is_temp = null;
            OutputStream tempOut = null;
            InputStreamReader isr = null;
            // the temp file is only removed after a completed or failed restore
            boolean deleteTempFile = false;
            int i = 0;
            try {
                // With no current entry, or with its path missing from the account, the method
                // returns before any temp file is created. deleteTempFile is still false, so the
                // finally block deletes nothing.
                FileEntry currentEntry = getCurrentFileEntry();
                if (currentEntry == null) {
                    return;
                }
                String sourcePath = currentEntry.getPath();

                if (!this.account.exists(sourcePath)) {
                    return;
                }

                int rowCount = 0;
                // Each attempt starts over. rowCount is reset, the source is reopened and the temp
                // file is written again from the first record.
                while (i == 0) {
                    try {
                        rowCount = 0;
                        // Decryption follows the flag stored on the entry at backup time, not the
                        // current config's encrypt setting. Only the key comes from the current
                        // config.
                        InputStream is = currentEntry.isEncrypted() ? new PbeInputStream(this.account.openStream(sourcePath), backupConfig.getKey()) : this.account.openStream(sourcePath);
                        isr = new InputStreamReader(is, "UTF-8");

                        String line = "";
                        tempOut = s.a().b(tempFileName);

                        // Each piece read up to the separator is written back followed by the
                        // separator, so the temp file keeps the same record layout. rowCount
                        // includes the header record.
                        while ((line = PathUtils.readUntil(isr, "{!!!@@@}")) != null) {

                            if (isPaused()) {
                                return;
                            }

                            tempOut.write(line.getBytes("UTF-8"));
                            tempOut.write("{!!!@@@}".getBytes());
                            rowCount++;
                        }

                        tempOut.flush();

                        // The second pass reads the temp file back as UTF-8 and restores each
                        // record after the header.
                        is_temp = new InputStreamReader(s.a().c(tempFileName), "UTF-8");
                        int count = 0;

                        while ((line = PathUtils.readUntil(is_temp, "{!!!@@@}")) != null) {

                            // the first record is the CSV header
                            if (count == 0) {
                                count++;
                                continue;
                            }

                            restoreContact(line);
                            count++;

                            // count includes the header, so for a header plus three contacts,
                            // rowCount is 4 and the progress reads 2 of 4, 3 of 4 and then 4 of 4.
                            if (this.account.getListener() != null) {
                                this.account.getListener().a(new n(null, -4, this.strings.get("Global.Restoring") + this.strings.get("Global.Contacts").toLowerCase() + " (" + count + " of " + rowCount + ")"));
                            }
                        }

                        // Signals that the restore has finished, before the attempt is marked as
                        // successful.
                        if (this.account.getCancelListener() != null) {
                            this.account.getCancelListener().a(new n(null, 4));
                        }

                        i = 1;
                    } catch (Exception ex2) {
                        // A failure in either pass retries the whole attempt. Records already
                        // restored before the failure are passed to restoreContact again on the
                        // next attempt.
                        ex2.printStackTrace();
                        reportAndWait(strings.get("Global.NetworkRetry60"), 60);

                        // The readers and the temp output are closed before retrying, and the whole
                        // source is read again from the start on the next attempt.
                        if (is_temp != null) {
                            is_temp.close();
                            is_temp = null;
                        }
                        if (isr != null) {
                            isr.close();
                            isr = null;
                        }
                        if (tempOut != null) {
                            tempOut.close();
                            tempOut = null;
                        }
                    }
                }
                // Set once the retry loop has ended with a success. The catch below also sets it,
                // so the finally block deletes the temp file after both outcomes.
                deleteTempFile = true;
            } catch (Exception ex4) {
                ex4.printStackTrace();
                NetworkRetry.showInForeground("Error", "[ContactBackupManager.restoreCore]" + ex4.getMessage(), "OK", null);
                deleteTempFile = true;
            } finally {
                if (is_temp != null) {
                    is_temp.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (tempOut != null) {
                    tempOut.close();
                }

                // A pause returns with the flag still false, so the partly written temp file stays
                // in place.
                if (deleteTempFile) {
                    s.a().a(tempFileName);
                }
            }
        } else {
            // Shown when the permission check fails. No file is read and no temp file is created.
            NetworkRetry.showInForeground(
                    "Permission Required",
                    "Permission to access Contacts must be granted. Please grant the permission in the Privacy Settings.",
                    "OK", "Cancel");
        }
    }

    /**
     * Returns 1 if Contact.csv is missing or its content differs from a fresh export, and 0 if
     * they match. Both sides are read fully into memory. If reading the copy throws, the bytes
     * read so far are still hashed and compared.
     */
    public int verifyBackup(long backupSize) {
        int hasChanged = 0;
        ByteArrayOutputStream baosFile = new ByteArrayOutputStream();
        ByteArrayOutputStream baosBuffer = new ByteArrayOutputStream();
        try {

            // A missing local copy, for example when no backup has completed on this device,
            // counts as changed without exporting the contacts.
            if (s.a().d("Contact.csv")) {

                InputStream is = s.a().c("Contact.csv");
                int bufferSize = account.getBufferSize();
                int count = -1;
                byte[] bArray = new byte[bufferSize];
                while ((count = is.read(bArray)) != -1) {
                    baosFile.write(bArray, 0, count);
                }

                baosFile.flush();
                is.close();
                baosFile.close();
            } else {
                return 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both sides pass through the same sha256Base64 call, so they are compared in the same
        // form.
        String backupRow = StringUtils.sha256Base64(baosFile.toString());

        try {
            writeContacts(baosBuffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The fresh export goes through writeContacts, which writes byte for byte what a backup
        // would write. Unchanged contacts therefore give identical text and equal hashes.
        String currentRow = baosBuffer.toString();
        currentRow = StringUtils.sha256Base64(currentRow);

        // Any difference in a contact, in the number of contacts or in their order changes the
        // text and so gives 1.
        if (!currentRow.equals(backupRow)) {
            hasChanged = 1;
        }

        return hasChanged;
    }

    /**
     * Returns the length of the string array from o.c().g(false). getEstimatedSize multiplies its
     * per-row size by this count.
     */
    public int getBackupCount() {
        String[] contactIds = o.c().g(false);
        return contactIds.length;
    }

    /**
     * Remote folder for contact backups: the storage key for the cloud, its separator, then
     * "Contact". Backup files are placed directly under it.
     */
    @Override
    public String getRootFolder(CloudManager cloud) {
        return BackupManager.getInstance().getStorageKey(cloud) + cloud.getSeparator() + "Contact";
    }

    /**
     * Same text as the start of every backup file name built in performBackup.
     */
    @Override
    public String getPrefix() {
        return "Contact";
    }

    /**
     * Returns the largest value among the non-null strings from o.c().g(false), each parsed as a
     * long, or -1 when the array is empty or holds only nulls. For {"3","12","7"} it returns 12. A
     * string that is not a number makes Long.parseLong throw NumberFormatException.
     */
    public long getLatestContactId() {
        String[] contactIds = o.c().g(false);
        long latestId = -1;
        for (String id: contactIds) {
            // The comparison is strict, so equal values do not replace the current maximum.
            if (id != null && latestId < Long.parseLong(id)) {
                latestId = Long.parseLong(id);
            }
        }
        return latestId;
    }
}
