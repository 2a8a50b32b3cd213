/*
 * Backs up the device's text messages to the cloud account and restores them from it.
 * performBackup has the native service export the messages into temporary storage under a
 * time-stamped key, then copies that export record by record into a CSV file under getRootFolder,
 * encrypting it when the config says so. It then records the file in the file index and adds its
 * bytes to the account quota. startRestore reads the file of the current index entry back and
 * hands each record to the native service, but only after performRestore finds this app is the
 * default SMS app. countMessagesExceeding and getBackupFileSize each make their own fresh export
 * to inspect, and both backup and restore wait 60 seconds and restart from the first record after
 * a failure.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.backup2.BackupConfig;
import com.alrero.mobile.backup2.LocaleStrings;
import com.alrero.mobile.backup2.PathUtils;
import com.alrero.mobile.backup2.PbeInputStream;
import com.alrero.mobile.backup2.PbeOutputStream;
import com.alrero.mobile.backup2.StringUtils;
import com.alrero.mobile.backup2.TempStorage;
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.dialog.NetworkRetry;
import com.alrero.mobile.mnative.KeyValueStore;
import com.codename1.g.n;
import com.codename1.g.s;
import com.codename1.p.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class SmsBackupManager extends AbstractBackupManager {
  /**
   * Shared instance; getInstance creates it on the first call and afterwards only swaps its
   * account.
   */
  private static SmsBackupManager instance = null;

  /**
   * Localized texts, looked up by key for every progress and status message in this class.
   */
  private Hashtable<String, String> labels = LocaleStrings.getInstance().getStrings();

  /**
   * Returns the one shared manager; a later call rebinds it to the given account rather than
   * building a new one, so callers always work with the account passed last.
   */
  public static SmsBackupManager getInstance(CloudManager account) {
    if (instance == null)
      instance = new SmsBackupManager(account);
    else {
      instance.setAccount(account);
    }
    return instance;
  }

  public SmsBackupManager(CloudManager account) {
    super(account);
    this.account = account;
  }

  @Override
  protected void performBackup(boolean isWifiChecking) throws CloudException, IOException {
    // Time-stamped name of the temporary export, so runs started in different milliseconds use
    // different entries.
    String key = "SmsList_" + new Date().getTime() + ".tmp";
    if (account.getListener() != null) {
      account.getListener().a(
          new n(null, -4,
              labels.get("SmsBackupManager_ExtractMessageList")));
    }

    // The rest of this method reads this export back as records separated by the "{!!!@@@}"
    // marker.
    nativeService.exportSmsMessages(key);

    s storage = BackupManager.getStorage();
    // The whole backup, including the cleanup in the finally block, runs only when storage.d(key)
    // holds; otherwise the method returns without writing anything.
    if (storage.d(key)) {
      BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");

      if (account.getListener() != null) {
        account.getListener().a(
            new n(
                null, -4, labels.get("Global.Checking") + " "
                + labels.get("Global.Messages").toLowerCase() + " "
                + labels.get("Global.FileIndex") + "..."));
      }
      BackupIndex.FileIndex index = fileIndex.load();
      // With no saved index yet, an empty one is started so the new entry can still be added and
      // saved.
      if (index == null)
        index = new BackupIndex.FileIndex("NA", new ArrayList<BackupIndex.FileEntry>(), -1L);
      ArrayList<BackupIndex.FileEntry> indexFiles = index.getFiles();

      if (account.getListener() != null) {
        account.getListener().a(
            new n(
                null, -4, labels.get("Global.Searching") + " "
                + labels.get("Global.Messages").toLowerCase() + " "
                + labels.get("Global.ToBeBackedUp")));
      }
      // The cloud file gets its own time stamp, e.g. SMS_1000.csv when getTime returns 1000, and
      // path puts it under getRootFolder with the account's separator.
      String smsFile = "SMS_" + new Date().getTime() + ".csv";
      String path = getRootFolder(account) + account.getSeparator() + smsFile;
      // The entry keeps storage.e(key) as its size. The quota below uses usedSize instead, which
      // counts the bytes the last attempt wrote, separators included.
      long size = storage.e(key);
      long lastModifified = new Date().getTime();
      // The entry is built once and reused by every attempt, so a retry removes and re-adds the
      // same object instead of piling up copies.
      BackupIndex.FileEntry entry =
          new BackupIndex.FileEntry(smsFile, smsFile, size, "NA", path, lastModifified,
              config.isEncrypt());

      long usedSize = 0L;
      InputStream in = null;
      OutputStream out = null;
      boolean done = false;
      boolean fail = false;

      try {
        // Each pass rewrites the file at the same path from the first record; done ends the loop
        // after a full copy, fail only when the export itself cannot be opened.
        while (!done && !fail) {
          try {
            // Reset so a retried pass counts only its own bytes, not those of the aborted one.
            usedSize = 0L;
            out = account.createOutputStream(path);
            // The wrapping happens on every pass, so each retry encrypts from the start with
            // config.getKey().
            if (config.isEncrypt())
              out = new PbeOutputStream(out, config.getKey());
            long time = System.currentTimeMillis();
            InputStreamReader reader;
            int count;
            try {
              in = storage.c(key);
              reader = new InputStreamReader(in);
              count = 0;
            } catch (IOException e) {
              reportStatus(e.getMessage());
              // Marks the failure as final before rethrowing: the catch below still clears the
              // entry and waits, but the loop then stops instead of retrying.
              fail = true;
              throw e;
            }
            for (;;) {
              String record = PathUtils.readUntil(reader, "{!!!@@@}");
              if (record == null) {
                break;
              }
              // A pause returns at once; the finally block still closes the streams and calls
              // storage.a(key), and the index stays without the entry because it is only added
              // after the loop.
              if (isPaused()) {
                return;
              }
              KeyValueStore keyValueStore = c_2.a(KeyValueStore.class);
              // The Wi-Fi rule is checked before each record, and only when the caller asked for
              // it, a KeyValueStore is registered and the config is Wi-Fi only; the thrown
              // Exception lands in the retry catch, so the backup waits 60 s and starts over.
              if ((isWifiChecking) && (keyValueStore != null)
                  && (config.isWifiOnly())
                  && (!keyValueStore.isOnWifi())) {
                reportStatus(labels.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
                reader.close();
                throw new Exception(labels.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
              }
              // The separator goes only between records, so three records produce two separators;
              // usedSize counts it too, e.g. records of 10 and 20 bytes give 30 plus one
              // separator's length.
              if (count > 0) {
                out.write("{!!!@@@}".getBytes());
                usedSize += "{!!!@@@}".getBytes().length;
              }
              count++;
              // The progress text is only sent from the second record onward.
              if ((count > 1) && (account.getListener() != null)) {
                account.getListener().a(
                    new n(null, -4, labels
                        .get("Global.Backing")
                        + " " + labels.get("Global.Messages").toLowerCase() + " ..."));
              }
              out.write(record.getBytes("UTF-8"));

              usedSize = usedSize + record.getBytes("UTF-8").length;

              if (System.currentTimeMillis() - time > 3000) {
              }
              out.flush();
            }
            // Reached only after every record was copied; if saving the index or the quota then
            // throws, the catch below removes the entry again and the whole copy is retried.
            indexFiles.add(entry);
            index.setFiles(indexFiles);
            index.setFolder(smsFile);

            fileIndex.save(index);

            // An export with no bytes leaves the quota unchanged but still keeps the index entry.
            if (usedSize > 0) {
              AccountInfo quota = accountInfo.load();
              long newUsed = quota.getUsedBytes() + usedSize;
              quota.setUsedBytes(newUsed);
              accountInfo.save(quota);
            }
            done = true;
          } catch (Exception ex) {
            // Rolls the saved index back to its state without this entry, waits 60 s and closes
            // both streams so the next pass opens fresh ones.
            try {
              indexFiles.remove(entry);
              index.setFiles(indexFiles);
              fileIndex.save(index);

              ex.printStackTrace();

              reportAndWait(labels.get("Global.NetworkRetry60"), 60);

              if (in != null) {
                in.close();
                in = null;
              }
              if (out != null) {
                out.close();
                out = null;
              }
              done = false;
            } catch (Exception e) {
              indexFiles.remove(entry);
              index.setFiles(indexFiles);
              fileIndex.save(index);

              e.printStackTrace();
              reportStatus("[SmsBackupManager.backupCore] SMS cannot be backed up. Reason: "
                  + e.getMessage());
              return;
            }
          }
        }
      } finally {
        // Closing runs on every exit path; a close failure removes the entry from the saved index,
        // even after a pass that copied every record.
        try {
          if (in != null) {
            in.close();
          }

          if (out != null) {
            out.close();
          }
        } catch (Exception e) {
          indexFiles.remove(entry);
          index.setFiles(indexFiles);
          fileIndex.save(index);
          e.printStackTrace();
        }

        if (account.getCancelListener() != null) {
          account.getCancelListener().a(
              new n(null, 4));
        }
        // storage.a(key) is called with the export key on every way out of the copy, including
        // pauses and give-ups.
        storage.a(key);
      }
    }
  }

  @Override
  protected void performRestore(boolean isWifiCheckig) throws CloudException, IOException {
    String alreRoRestoreToken = nativeService.getDefaultSmsPackage();
    String tmpRestoreAccName = nativeService.getPackageName();
    // Restore only starts when the default SMS package equals this app's package; otherwise the
    // user sees a notice, the native service is asked to make this app the default, and nothing is
    // restored in this call.
    if ((alreRoRestoreToken != null) && (alreRoRestoreToken.equals(tmpRestoreAccName)))
      startRestore();
    else {
      NetworkRetry.showInForeground(labels.get("SmsBackupManager_Notice"), labels.get("SmsBackupManager_SMSNoticeContent"),
          labels.get("Global.OK"), null);
      nativeService.requestDefaultSmsApp(tmpRestoreAccName);
    }
  }

  /** Tells the progress screen that the restore stopped: the user kept the default SMS app. */
  public void hideProgress() {
    account.getListener().a(new n(null,
        -2));
  }

  /**
   * Restores the current entry's file, decrypting it when the entry was encrypted. Each record
   * except the first is passed to insertSms. Nothing happens if there is no entry or the file does
   * not exist.
   */
  public void startRestore() throws CloudException, IOException {
    BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
    InputStream in = null;
    BackupIndex.FileEntry entry = getCurrentFileEntry();
    if (entry == null) {
      return;
    }
    String smsPath = entry.getPath();
    if (!account.exists(smsPath)) {
      return;
    }
    InputStreamReader reader = null;

    boolean fail = false;
    try {
      // The loop ends once every record has been read. After an exception it waits 60 s and
      // rereads from the start, so earlier records reach insertSms again.
      while (!fail) {
        try {
          try {
            // Each pass opens a new stream, decrypting with config.getKey() when the entry was
            // stored encrypted.
            if (entry.isEncrypted()) {
              in = new PbeInputStream(account.openStream(smsPath), config.getKey());
            } else {
              in = account.openStream(smsPath);
            }
            reader = new InputStreamReader(in, "UTF-8");
            int count = 0;
            String record;
            while ((record = PathUtils.readUntil(reader, "{!!!@@@}")) != null) {
              if (isPaused()) {
                return;
              }

              // The first record is skipped
              if (count == 0) {
                count++;
                continue;
              }

              if (account.getListener() != null) {
                account.getListener().a(
                    new n(null, -4, labels
                        .get("Global.Restoring")
                        + " " + labels.get("Global.Messages").toLowerCase() + "... "));
              }

              nativeService.insertSms(record);
            }

            // Setting fail ends the outer loop; this line is only reached once the last record has
            // been read.
            fail = true;

          } catch (Exception e) {
            e.printStackTrace();
            reportAndWait(labels.get("Global.NetworkRetry60"), 60);
            if (in != null) {
              in.close();
              in = null;
            }
            // Clearing fail keeps the loop going, so the next pass reopens the file from its first
            // record.
            fail = false;
          }
        } catch (IOException ex) {
          ex.printStackTrace();
          reportStatus("[SmsBackupManager.startRestore]" + ex.getMessage());
          return;
        }
      }
    } finally {
      // Only the reader of the last pass is closed here.
      if (reader != null) {
        reader.close();
      }
    }
  }

  /**
   * Counts the messages sent or received after pSmsDate, using a fresh export. Fields 3 and 4 of
   * each record, split on "{$$$###}", are parsed as sent and received times; an empty field
   * becomes -1. Example with pSmsDate 7: the first record raises the count to 1, a record with
   * sent 3 and received 5 is skipped, one with received 10 raises it to 2, and the final decrement
   * returns 1.
   */
  public int countMessagesExceeding(long pSmsDate) throws IOException {
    InputStreamReader reader = null;
    int smsCount = 0;
    String key = "SmsList_" + new Date().getTime() + ".tmp";
    nativeService.exportSmsMessages(key);

    s storage = BackupManager.getStorage();
    if (storage.d(key)) {
      try {
        reader = new InputStreamReader(storage.c(key), "UTF-8");

        String sms = null;
        // The first record only bumps the counter, which is taken back after the loop
        while ((sms = PathUtils.readUntil(reader, "{!!!@@@}")) != null) {
          if (smsCount == 0) {
            smsCount++;
            continue;
          }

          ArrayList<String> parts = (ArrayList<String>) StringUtils.splitOnDelimiter(sms,
              "{$$$###}");
          String dtSent = parts.get(3);
          String dtReceived = parts.get(4);
          long receivedDate = -1;
          long sentDate = -1;
          if ((dtSent != null) && (!"".equals(dtSent)))
            sentDate = Long.parseLong(dtSent);
          if ((dtReceived != null) && (!"".equals(dtReceived))) {
            receivedDate = Long.parseLong(dtReceived);
          }
          // A record counts as soon as either of its times is later than pSmsDate.
          if ((receivedDate <= pSmsDate) && (sentDate <= pSmsDate)) {
            continue;
          }
          smsCount++;
        }

        if (smsCount > 0) {
          smsCount--;
        }
      } finally {
        if (reader != null) {
          reader.close();
          reader = null;
        }
        // storage.a(key) also runs when parsing throws, e.g. for a record with fewer than five
        // fields or a non-numeric time.
        storage.a(key);
      }
    }

    return smsCount;
  }

  /**
   * Makes its own export only to measure it and returns storage.e(key) for it, or 0 when
   * storage.d(key) does not hold; storage.a(key) follows in either case.
   */
  public long getBackupFileSize() {
    long backupSize = 0L;
    String key = "SmsList_" + new Date().getTime() + ".tmp";
    nativeService.exportSmsMessages(key);

    s storage = BackupManager.getStorage();
    if (storage.d(key)) {
      try {
        backupSize = storage.e(key);
      } finally {
        storage.a(key);
      }
    }

    return backupSize;
  }

  @Override
  public String getRootFolder(CloudManager cloud) {
    return BackupManager.getInstance().getStorageKey(cloud) + cloud.getSeparator()
        + "SMS";
  }

  @Override
  public String getPrefix() {
    return "SMS";
  }
}
