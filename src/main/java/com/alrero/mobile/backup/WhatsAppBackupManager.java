/*
 * Supplies the WhatsApp settings for the inherited file backup: root folder, index name, prefix, a
 * single source path and a request for sorting.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.dialog.NetworkRetry;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Backs up the single source path from nativeService.getWhatsAppDirectory() into the "WhatsApp" folder. Its
 * index is "WhatsAppFileIndex".
 */
public class WhatsAppBackupManager extends GenericFileBackupManager {
  private static WhatsAppBackupManager instance = null;

  /**
   * Rebinds the shared instance to the given account; with isForRefreshing it also calls
   * refreshFiles, and an IOException there only shows an error dialog, so the instance is still
   * returned.
   */
  public static WhatsAppBackupManager getInstance(CloudManager account,
      boolean isForRefreshing) {
    if (instance == null)
      instance = new WhatsAppBackupManager(account);
    else {
      instance.setAccount(account);
    }

    if (isForRefreshing) {
      try {
        instance.refreshFiles();
      } catch (IOException e) {
        NetworkRetry.showInForeground("Error", "Cannot update WhatsApp backup list",
            "OK", "Cancel");
        e.printStackTrace();
      }
    }
    return instance;
  }

  public WhatsAppBackupManager(CloudManager account) {
    super(account);
  }

  @Override
  public String getRootFolder(CloudManager cloud) {
    // Sits under the same storage key as the SMS folder, e.g. Backups/WhatsApp.
    return BackupManager.getInstance().getStorageKey(cloud) + cloud.getSeparator()
        + "WhatsApp";
  }

  @Override
  public String getIndexFileName() {
    return "WhatsAppFileIndex";
  }

  @Override
  public ArrayList<String> getSourcePaths() {
    // A new list on each call, holding the single directory the native service reports.
    ArrayList<String> paths = new ArrayList<String>();
    paths.add(nativeService.getWhatsAppDirectory());

    return paths;
  }

  @Override
  public boolean isSortRequired() {
    return true;
  }

  @Override
  public String getPrefix() {
    return "WhatsApp";
  }
}
