/*
 * Backs up the browser bookmarks to the account and restores them. performBackup asks
 * nativeService to export them into a temporary entry. It copies the records, separated by
 * "{!!!@@@}", into a new CSV under the Bookmark root folder, going through PbeOutputStream when
 * encryption is on. It then records the file in fileIndex and adds the bytes written to
 * accountInfo. performRestore reads the file named by getCurrentFileEntry and passes every record
 * after the first to nativeService.importBookmarks. countNewerThan and getFileSize run their own
 * export to measure the bookmarks without uploading anything.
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
import com.codename1.g.n;
import com.codename1.g.s;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class BookmarkBackupManager extends AbstractBackupManager {

	/**
	 * Shared by getInstance; a later call keeps this object and only replaces its account.
	 */
	private static BookmarkBackupManager instance = null;
	private Hashtable<String, String> messages = LocaleStrings.getInstance().getStrings();

	public BookmarkBackupManager(CloudManager account) {
		super(account);
	}

	public static BookmarkBackupManager getInstance(CloudManager account) {
		if (instance == null) {
			instance = new BookmarkBackupManager(account);
		} else {
			instance.setAccount(account);
		}
		return instance;
	}

	@Override
	protected void performBackup(boolean isWifiRequired) throws CloudException, IOException {
		String tmpName = "BookmarkList_" + new Date().getTime() + ".tmp";
		n m = null;
		if (account.getListener() != null) {
			m = new n(null, -4, messages.get("BookmarkBackupManager_ExtractBookmarkList"));
			account.getListener().a(m);
		}

		// Whether anything is backed up depends only on the storage check below.
		nativeService.exportBrowserBookmarks(tmpName);

		s storage = BackupManager.getStorage();
		if (storage.d(tmpName)) {
			//if file exist
			BackupConfig backupConfig = (BackupConfig) TempStorage.loadObject("BackupConfig");
			if (account.getListener() != null) {
				m = new n(null, -4, messages.get("Global.Checking") + " " + messages.get("Global.Bookmarks").toLowerCase() + " " + messages.get("Global.FileIndex") + "...");
				account.getListener().a(m);
			}

			// A missing index becomes an empty one with folder "NA" and timestamp -1, so the new
			// entry can still be added.
			BackupIndex.FileIndex index = fileIndex.load();
			if (index == null) {
				index = new BackupIndex.FileIndex("NA", new ArrayList(), -1L);
			}
			ArrayList<BackupIndex.FileEntry> files = index.getFiles();

			if (account.getListener() != null) {
				m = new n(null, -4, messages.get("Global.Searching") + " " + messages.get("Global.Bookmarks").toLowerCase() + " " + messages.get("Global.ToBeBackedUp"));
				account.getListener().a(m);
			}

			String fileName = "Bookmark_" + new Date().getTime() + ".csv";
			String folder = getRootFolder(account);
			// Example with separator "/": the root key/Bookmark gives the path
			// key/Bookmark/Bookmark_1234.csv. The entry's id is the same name and its localPath is
			// "NA".
			String filePath = folder + account.getSeparator() + fileName;
			long size = storage.e(tmpName);
			long modified = new Date().getTime();
			// The encrypted flag comes from the same isEncrypt setting that decides below
			// whether output is wrapped in PbeOutputStream. performRestore picks PbeInputStream
			// from this flag, so the two must stay in step.
			BackupIndex.FileEntry entry = new BackupIndex.FileEntry(fileName, fileName, size, "NA", filePath, modified, backupConfig.isEncrypt());

			InputStream in = null;
			OutputStream out = null;

			long backSize = 0;

			boolean error = false;
			boolean networkDown = false;

			try {
				// Each pass opens a new output stream, rereads the export from the start and
				// resets backSize. Success ends the loop with break and a pause ends it with
				// return. A failure goes to the inner catch, which always clears error, so after a
				// failure only networkDown or an exception escaping that catch ends the loop.
				while (error == false && networkDown == false) {
					try {
						backSize = 0;
						out = account.createOutputStream(filePath);
						if (backupConfig.isEncrypt()) {
							out = new PbeOutputStream(out, backupConfig.getKey());
						}
						long startTime = System.currentTimeMillis();
						int nCount = 0;

						// An open failure sets networkDown before rethrowing, so after the inner
						// catch's wait the loop stops instead of trying again.
						InputStreamReader fileReader = null;
						try {
							in = storage.c(tmpName);
							fileReader = new InputStreamReader(in);
						} catch (IOException e) {
							reportStatus(e.getMessage());
							networkDown = true;
							throw e;
						}

						String mark = "{!!!@@@}";
						String line = null;
						while ((line = PathUtils.readUntil(fileReader, mark)) != null) {
							if (isPaused() == true) {
								return;
							}
							// The Wi-Fi Exception lands in the inner catch like any other failure:
							// the entry is removed, the index is saved, and after the 60-second
							// wait the loop starts over.
							if (isWifiRequired == true && nativeService != null && backupConfig.isWifiOnly() == true && nativeService.isOnWifi() == false) {
								//if not wifi-environment
								reportStatus(messages.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
								fileReader.close();
								throw new Exception(messages.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
							}

							// No marker comes before the first record, so records A, B and C go
							// out as A{!!!@@@}B{!!!@@@}C. With records of 10 and 20 UTF-8 bytes,
							// backSize ends at 10 + 8 + 20 = 38.
							if (nCount > 0) {
								out.write(mark.getBytes());
								backSize += mark.getBytes().length;
							}
							nCount++;

							if (nCount > 1) {
								if (account.getListener() != null) {
									m = new n(null, -4, messages.get("Global.Backing") + " " + messages.get("Global.Bookmarks").toLowerCase() + " ...");
									account.getListener().a(m);
								}
							}

							out.write(line.getBytes("UTF-8"));
							backSize += line.getBytes("UTF-8").length;

							if (System.currentTimeMillis() - startTime > 3000L) {
							}

							out.flush();
						}

						// Reached only after the whole export is copied. The list is the one the
						// index holds, and folder is set to the CSV's name before the save.
						files.add(entry);
						index.setFiles(files);
						index.setFolder(fileName);

						fileIndex.save(index);

						if (backSize > 0) {
							AccountInfo accountInfo = this.accountInfo.load();
							//add to usedBytes
							accountInfo.setUsedBytes(accountInfo.getUsedBytes() + backSize);
							this.accountInfo.save(accountInfo);
						}

						break;
					} catch (Exception ex) {
						// Removes by FileEntry.equals, so any entry with this fileName goes. The
						// index is saved and both streams are closed, so the next pass opens new
						// ones.
						error = true;
						files.remove(entry);
						index.setFiles(files);
						fileIndex.save(index);
						ex.printStackTrace();
						reportAndWait(messages.get("Global.NetworkRetry60"), 60);
						if (in != null) {
							in.close();
							in = null;
						}
						if (out != null) {
							out.close();
							out = null;
						}
						error = false;
					}
				}
			} catch (Exception exc) {
				// Reached only by exceptions thrown from inside the inner catch, such as by save,
				// reportAndWait or close; the entry is dropped again and the reason is reported.
				files.remove(entry);
				index.setFiles(files);
				fileIndex.save(index);
				exc.printStackTrace();
				reportStatus("[BookmarkBackupManager.backupCore] Bookmarks cannot be backed up. Reason: " + exc.getMessage());
			} finally {
				// Runs after success, after failure and after the paused return. It closes both
				// streams, sends n(null, 4) to the cancel listener if one is set, and passes
				// tmpName to storage.a.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception ee) {
					files.remove(entry);
					index.setFiles(files);
					fileIndex.save(index);
					ee.printStackTrace();
					reportStatus("[BookmarkBackupManager.backupCore] Bookmarks cannot be backed up. Reason: " + ee.getMessage());
				}
				if (account.getCancelListener() != null) {
					m = new n(null, 4);
					account.getCancelListener().a(m);
				}
				storage.a(tmpName);
			}
		}
	}

	@Override
	protected void performRestore(boolean isWifiRequired) throws CloudException, IOException {
		BackupConfig backupConfig = (BackupConfig) TempStorage.loadObject("BackupConfig");
		BackupIndex.FileEntry entry = this.getCurrentFileEntry();
		// A null entry, or a path the account does not have, ends the restore with no status.
		// backupConfig is used only for the key of an encrypted entry.
		if (entry != null) {
			String path = entry.getPath();
			if (account.exists(path)) {
				boolean error = false;
				InputStream in = null;
				InputStreamReader reader = null;
				try {
					while (error == false) {
						try {
							if (entry.isEncrypted()) {
								in = new PbeInputStream(account.openStream(path), backupConfig.getKey());
							} else {
								in = account.openStream(path);
							}
							reader = new InputStreamReader(in, "UTF-8");
							int nCount = 0;
							String mark = "{!!!@@@}";
							String line = null;
							while ((line = PathUtils.readUntil(reader, mark)) != null) {
								if (isPaused() == true) {
									return;
								}
								// the first entry is skipped
								nCount++;
								if (nCount == 1) {
									continue;
								}
								if (account.getListener() != null) {
									// The number shown starts at 1 with the second record, e.g.
									// the fifth record read shows 4 / getFileCount().
									n m = new n(null, -4, messages.get("Global.Restoring") + messages.get("Global.Bookmarks").toLowerCase() + " (" + (nCount - 1) + " / " + getFileCount() + ")");
									account.getListener().a(m);
								}

								nativeService.importBookmarks(line);
							}
							break;
						} catch (Exception ex) {
							error = true;
							ex.printStackTrace();
							// Any failure, including one inside importBookmarks, waits 60 seconds
							// and then rereads the file from the start. Records already restored
							// are then passed to importBookmarks again.
							reportAndWait(messages.get("Global.NetworkRetry60"), 60);
							if (in != null) {
								in.close();
								in = null;
							}
							error = false;
						}
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					reportStatus("[BookmarkBackupManager.restoreCore]" + exc.getMessage());
				} finally {
					if (reader != null) {
						reader.close();
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param fromTime	the time that items are compared against
	 * @return	the number of newer items
	 * @throws IOException
	 */
	public int countNewerThan(long fromTime) throws IOException {
		int nCount = 0;
		
		String tmpName = "BookmarkList_" + new Date().getTime() + ".tmp";
		nativeService.exportBrowserBookmarks(tmpName);
		
		s storage = BackupManager.getStorage();
		if (storage.d(tmpName)) {
			String mark = "{!!!@@@}";
			String line = null;
			
			InputStreamReader fileReader = null;
			try {
				fileReader = new InputStreamReader(storage.c(tmpName), "UTF-8");
				while ((line = PathUtils.readUntil(fileReader, mark)) != null) {

					// The first record is skipped but leaves nCount at 1, which the decrement
					// after the loop takes back.
					if (nCount == 0) {
						nCount++;
						continue;
					}

					// Later records are split on "{$$$###}" and their fourth field is parsed as a
					// number. Fewer than four fields, or text that is not a number, throws out of
					// the method, though the finally block still runs; an empty field is not
					// counted.
					ArrayList<String> parts = (ArrayList<String>) StringUtils.splitOnDelimiter(line, "{$$$###}");
					String newestTimestampStr = parts.get(3);

					if (newestTimestampStr != null && ("").equals(newestTimestampStr) != true && Long.parseLong(newestTimestampStr) > fromTime) {
						nCount++;
					}
				}

				// Example: a first record plus records with times 5, 10 and 20, with fromTime 8,
				// reach nCount 3 and return 2. An export with no records stays at 0.
				if (nCount > 0) {
					nCount--;
				}
			} finally {
				if (fileReader != null) {
					fileReader.close();
				}
				storage.a(tmpName);
			}
		}
		return nCount;
	}
	
	/**
	 * 
	 * @return	size of tmp bookmarklist
	 */
	public long getFileSize() {
		long fileSize = 0; 
		String tmpName = "BookmarkList_" + new Date().getTime() + ".tmp";
		nativeService.exportBrowserBookmarks(tmpName);
		
		s storage = BackupManager.getStorage();
		// Returns 0 when storage.d(tmpName) is false; storage.a runs in finally even if storage.e
		// throws.
		if (storage.d(tmpName)) {
			try {
				fileSize = storage.e(tmpName);
			} finally {
				storage.a(tmpName);
			}
		}		
		return fileSize;		
	}

	@Override
	public String getRootFolder(CloudManager account) {
		// Gives the storage key, a separator and "Bookmark"; performBackup appends another
		// separator and the CSV name to this.
		return BackupManager.getInstance().getStorageKey(account) + account.getSeparator() + "Bookmark";
	}

	@Override
	public String getPrefix() {
		return "Bookmark";
	}
}
