/*
 * Uploads local files to a cloud account and restores them from it, with optional password-based
 * encryption. refreshFiles runs scanFiles, which walks every path from getSourcePaths and keeps
 * only entries that isNewOrUpdated flags against the saved file index; performBackup then uploads
 * that list, so a scan must run first or nothing is sent. Each successful upload is added to the
 * index and saved, and its byte count is added to the stored account info. performRestore instead
 * downloads the index from the account and writes each entry back to its local path, asking before
 * overwriting. Both runs read the BackupConfig held in TempStorage and stop as soon as isPaused
 * reports true.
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
import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.drive.DriveStorage;
import com.alrero.mobile.core.onedrive.OneDriveManager;
import com.alrero.mobile.dialog.OverwriteDialog;
import com.codename1.g.h;
import com.codename1.g.n;
import com.codename1.q.o;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class GenericFileBackupManager extends AbstractBackupManager {

	private static GenericFileBackupManager instance = null;
	private h fileSystem = h.a();
	/**
	 * Result of the last refreshFiles; empty until then, and performBackup iterates only this
	 * list.
	 */
	private ArrayList<BackupIndex.FileEntry> files = new ArrayList<BackupIndex.FileEntry>();
	/**
	 * Localized texts, looked up by key to build every progress and status message.
	 */
	private Hashtable<String, String> messages = LocaleStrings.getInstance().getStrings();
	private int counter = 0;
	
	public GenericFileBackupManager(CloudManager account) {
		super(account);
	}
	
	public void refreshFiles() throws IOException {
		files = scanFiles();
	}
	
	/**
	 * Counts the last scan only; no new scan is made, so files added since refreshFiles are not
	 * included.
	 */
	public int getScannedFileCount() throws IOException, CloudException {		
		return files.size();
	}
	
	/**
	 * Sums the sizes of the scanned entries, e.g. entries of 100, 200 and 300 bytes give 600.
	 */
	public long getScannedTotalSize() {
		long totalSize = 0;
		for (FileEntry fe: files) {
			totalSize += fe.getSize();
		}
		return totalSize;
	}
	
	@Override
	public String getRootFolder(CloudManager account) {
		// Remote root is storage key, separator, then "File", e.g. "acct" with "/" gives
		// "acct/File"; scanPath builds every remote path under it.
		return BackupManager.getInstance().getStorageKey(account) + account.getSeparator() + "File";
	}
	
	/**
	 * Empty here, so scanFiles finds nothing unless a subclass overrides this to supply source
	 * paths.
	 */
	public ArrayList<String> getSourcePaths() {
		return new ArrayList<String>();
	}
	
	/**
	 * False here, so restore keeps the order of the downloaded index.
	 */
	public boolean isSortRequired() {
		return false;
	}
	
	@Override
	protected void performBackup(boolean wifiOnly) throws CloudException, IOException {
		// Folders already known to exist, so later files in the same folder skip the exists check;
		// a folder is added only after a successful upload into it.
		ArrayList<String> createdParents = new ArrayList<String>();
		
		BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
		
		if (account.getListener() != null) {
			account.getListener().a(new n(null, -4, messages.get("Global.Checking")+" "+messages.get("GenericFileBackupManager_File")+" "+messages.get("Global.FileIndex")+"..."));
		}
		// Without a saved index an empty one is used, so every uploaded entry starts a fresh list.
		FileIndex index = fileIndex.load();
		if (index == null) {
			index = new FileIndex("NA", new ArrayList<BackupIndex.FileEntry>(), -1L);
		}
		ArrayList<FileEntry> indexFiles = index.getFiles();
		
		
		if (account.getListener() != null) {
			account.getListener().a(new n(null, -4, messages.get("Global.Searching")+" "+messages.get("GenericFileBackupManager_File")+" "+messages.get("Global.ToBeBackedUp")));
		}
		
		// Fixed total for the "counter / file_count" progress text.
		int file_count = getScannedFileCount();
		int counter = 0;

		for (FileEntry fileEntry : files) {
			InputStream in = null;
			OutputStream out = null;
			
			try {
				String localPath = fileEntry.getLocalPath();
				// Keeps the text after the last fileSystem.c(); when it does not occur,
				// lastIndexOf gives -1 and the whole path is kept.
				String filename = localPath.substring(localPath.lastIndexOf(fileSystem.c()) + 1);
				if (account.getListener() != null) {
					account.getListener().a(new n(null, -4, messages.get("Global.Checking")+" "+messages.get("GenericFileBackupManager_File")+" "+filename+"..."));
				}
				String folder = PathUtils.getParentPath(fileEntry.getPath());
				
				counter++;
				
				boolean success = false;
				
				// An empty name is skipped without upload, though it was still counted for
				// progress.
				if ((filename!=null) && (!"".equals(filename))){
					boolean fatal = false;
					long copiedSize = 0;
					
					// A failure that is not fatal waits 60 seconds and retries the same file, with
					// no limit, until success, a pause or a fatal error.
					while (!success && !fatal) {
						try {
							// Reset per attempt so bytes from a failed try are not added to the
							// account's used bytes.
							copiedSize = 0;
							if (isPaused()) {
								return;
							}

							// If Wifi is required but not connected, end the run before the file is sent, so nothing is uploaded
							if (wifiOnly && (nativeService != null)&& config.isWifiOnly()&& !nativeService.isOnWifi()) {
								reportStatus( messages.get("Constant_MESSAGE_BACKUP_WIFI_REQUIRED"));
								return;
							}

							if ((!createdParents.contains(folder)) && (!account.exists(folder))) {
								if (!account.createFolder(folder)) {
									throw new CloudException(	"[GenericFileBackupManager] Parent path cannot be created. Path: " + folder );
								}
							}

							if (account.getListener() != null) {
								account.getListener().a(new n(null, -4, messages.get("Global.Backing")+" \"" + filename + "\" (" + counter + " / " + file_count + " " +messages.get("GenericFileBackupManager_File")+ ")"));
							}

							OutputStream rawOut = null;
							
							if (account instanceof OneDriveManager) {
								rawOut = account.createOutputStream(folder, sanitizeFileName(filename));
							} else if (account instanceof DriveStorage) {
								rawOut = account.createOutputStream(folder, sanitizeFileName(filename));
							} else {
								rawOut = account.createOutputStream(folder, sanitizeFileName(filename));
							}

							// With encryption on, data goes through PbeOutputStream using the
							// configured key; restore uses the entry's own encrypted flag to
							// decide whether to decrypt.
							if (config.isEncrypt()) {
								out = new PbeOutputStream(rawOut, config.getKey());
							} else {
								out = rawOut;
							}

							int length = 0;
							long startTime = System.currentTimeMillis();
							byte buffer[] = new byte[account.getBufferSize()];

							// A file that cannot be opened locally would fail every retry, so it
							// is marked fatal and rethrown to end the loop without waiting.
							try {
								in = fileSystem.j(fileEntry.getLocalPath());
							} catch (IOException e) {
								reportStatus(e.getMessage());
								fatal = true;
								throw e;
							}
							
							while (true) {

								if ((length = in.read(buffer)) == -1) {
									break;
								}

								// Checked per chunk so a pause stops at once; the outer finally
								// still closes both streams and notifies the cancel listener.
								if (isPaused()) {
									return;
								}

								out.write(buffer, 0, length);					
								out.flush();
								
								copiedSize += length;
								
								if ((System.currentTimeMillis() - startTime) > 5000) {
								}

							}

							// The upload is closed before the index is saved, so an entry is
							// recorded only after its data was fully written; setting null stops
							// the finally from closing it again.
							out.flush();
							
							if (out != null) {
								out.close();
								out = null;
							}

							if (isPaused()) {
								return;
							}

							// Added only if absent, so a file backed up again keeps one index
							// entry.
							if (!indexFiles.contains(fileEntry)) {
								indexFiles.add(fileEntry);
							}
							index.setFiles(indexFiles);
							index.setFolder("NA");
							fileIndex.save(index);

							// update account info
							if (copiedSize > 0) {
								AccountInfo info = accountInfo.load();
								info.setUsedBytes(info.getUsedBytes() + copiedSize);
								accountInfo.save(info);
							}

							createdParents.add(folder);
							success = true;
							
							
						} catch (Exception e) {
							// On any failure the entry is dropped from the index and the index
							// saved, so the file is not listed as backed up.
							indexFiles.remove(fileEntry);
							index.setFiles(indexFiles);
							fileIndex.save(index);
							e.printStackTrace();
							success = false;
							// Only this exact message stops retries; the listener then gets code 4
							// with the file size as text.
							if ("Out of memory error".equals(e.getMessage())) {
								fatal = true;
							} else {
								if (!fatal && !isPaused()) 
									reportAndWait(messages.get("Global.NetworkRetry60"), 60);
							}
							
							if (fatal && (account.getListener() != null)) {
								account.getListener().a(new n(null, 4, "" + fileEntry.getSize()));
							}
							if (in != null) {
								in.close();
								in = null;
							}
							if (out != null) {
								out.close();
								out = null;
							}
						}
					}
				}
			} catch (Exception e) {
				// Errors outside the retry loop, such as folder lookup, drop the entry, report it
				// and go on with the next file.
				indexFiles.remove(fileEntry);
				index.setFiles(indexFiles);
				fileIndex.save(index);
				e.printStackTrace();
				reportStatus("[GenericBackupManager.backupCore] This file cannot be backed up. Reason: "+e.getMessage());
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (Exception e) {
					indexFiles.remove(fileEntry);
					index.setFiles(indexFiles);
					fileIndex.save(index);
					e.printStackTrace();
					reportStatus("This file cannot be backed up. Reason: "+e.getMessage());
				}
				// Sent after every file, whatever its outcome, including after a pause return.
				if (account.getCancelListener() != null) {
					account.getCancelListener().a(new n(null, 4));
				}
			}
		}	
		
	}
	
	@Override
	protected void performRestore(boolean wifiOnly) throws CloudException,	IOException {

		if (account.getListener() != null) {
			account.getListener().a(new n(null, -4, messages.get("Global.Searching")+" "+messages.get("GenericFileBackupManager_File").toLowerCase()+" "+messages.get("Global.ToBeRestored")));
		}
		
		BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
		
		// The index comes from the account, not local storage; when none is found nothing is
		// restored.
		FileIndex index = fileIndex.download(account);

		if (index != null) {
			ArrayList<FileEntry> indexFiles = index.getFiles();
			
			if (this.isSortRequired()) {
				// Orders by modification time, oldest first, with null entries last, e.g. times
				// 30, 10, 20 give 10, 20, 30.
				Collections.sort(indexFiles, new Comparator() {
					@Override
					public int compare(Object obj1, Object obj2) {
						int compare = 0;
						FileEntry fe1 = (FileEntry) obj1;
						FileEntry fe2 = (FileEntry) obj2;
						if (fe1 == null) {
							compare = 1;
						} else if (fe2 == null) {
							compare = -1;
						} else {
							if (fe1.getModified() < fe2.getModified()) {
								compare = -1;
							} else if (fe1.getModified() > fe2.getModified()) {
								compare = 1;
							}
						}
						return compare;
					}
				});
			}
			
			int counter = 0;
			// Kept across files, so "Yes to All" or "No to All" ends further prompts for this run.
			String answer = "";
			
			for (FileEntry fileEntry : indexFiles) {

				if (!isPaused()) {
					InputStream in = null;
					OutputStream out = null;

					try {
						
						if (account.getListener() != null) {
							account.getListener().a(new n(null, -4, messages.get("Global.Restoring")+messages.get("GenericFileBackupManager_File").toLowerCase()+" (" + (++counter) + " / " + indexFiles.size() + ")"));
						}
						
						String fileID = fileEntry.getId();
						String sourcePath = fileEntry.getPath();
						String targetPath = fileEntry.getLocalPath();
						String targetFolder = PathUtils.getParentPath(targetPath);
						
						// Skip files that are already up to date locally
						if (isUpToDate(fileEntry)) {
							if (account.getListener() != null) {
								account.getListener().a( new n(null, 4, "" + fileEntry.getSize()));
							}
							continue;
						}
						
						// Ask before overwriting an existing local file
						if ((nativeService.fileExists(targetPath))&&(!"ios".equals(o.c().V()))) {
							if ((!"No to All".equals(answer))&&(!"Yes to All".equals(answer))) {				
								String title = messages.get("Global.Overwrite");
								String message = "\"" + fileID + "\" " + messages.get("Global.OverwriteTheSame");
								
								OverwriteDialog dialog = new OverwriteDialog(title,message);
								dialog.bO();
								answer = dialog.getSelectedAnswer();
							}
							
							// "No" or "No to All" skips the file and reports its size as done; any
							// other answer overwrites.
							if (("No".equals(answer))||("No to All".equals(answer))) {
								if (account.getListener() != null) {
									account.getListener().a(new n(null, 4, "" + fileEntry.getSize()));
								}
								continue;
							}
						}
						
						if (!fileSystem.e(targetFolder)) {
							fileSystem.c(targetFolder);
						}
						
						boolean success = false;
						// Attempts that failed after the remote file was found: a file that keeps
						// failing to read or decrypt is given up after three, while a failed
						// existence check (no network) is retried until a pause.
						int failures = 0;
						
						while (!success && failures < 3) {
							boolean found = false;
							try {
								// A remote file that is missing ends this entry at once, with no
								// error and nothing written.
								if (!account.exists(sourcePath)) {
									break;
								}
								found = true;
								
								if (isPaused()) {
									return;
								}
								
								// openStream, is InputStream for restore.
								if (!fileEntry.isEncrypted()) {
									in = account.openStream(sourcePath);
								} else {// use Encrypted
									InputStream raw = account.openStream(sourcePath);
									in = new PbeInputStream(raw, config.getKey());
								}

								out = fileSystem.i(targetPath);
								
								byte buffer[] = new byte[4096];
								int length = 0;
								while (true) {
									if ((length = in.read(buffer)) == -1) {
										// The cancel listener gets the entry size once the whole
										// stream has been read.
										if (account.getCancelListener() != null) {
											account.getCancelListener().a(new n(null, 4, "" + fileEntry.getSize()));
										}
										break;
									}

									if (isPaused()) {
										return;
									}
									
									out.write(buffer, 0, length);
									out.flush();
								}
								
								success = true;
								
							} catch (Exception e) {
								e.printStackTrace();
								success = false;
								// During a pause the method returns instead of waiting; the
								// finally closes the streams.
								if (!isPaused()) 
									reportAndWait(messages.get("Global.NetworkRetry60"), 60);
								else
									return;
								// Only failures after the file was found count toward the
								// three-attempt limit.
								if (found) {
									failures++;
								}
								if (in != null) {
									in.close();
									in = null;
								}
								if (out != null) {
									out.close();
									out = null;
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						reportStatus("[GenericFileBackupManager.restoreCore]"+e.getMessage());
					} finally {
						if (in != null) { 
							in.close();
						}
						if (out != null) {
							out.close();
						}
					}
				} else {
					// A pause stops the whole restore, leaving the remaining entries untouched.
					break;
				}
			}
		}
	}
	
	@Override
	public String getPrefix() {
		return "File";
	}
	
	public ArrayList<FileEntry> scanFiles() throws IOException {
		// The encrypt setting at scan time is stored in each entry, so restore decrypts by entry
		// rather than by the current setting.
		BackupConfig config = (BackupConfig) TempStorage.loadObject("BackupConfig");
		
		ArrayList<String> sourcePaths = getSourcePaths();		
		ArrayList<FileEntry> filesToBackup = new ArrayList<FileEntry>();
		for (String sourcePath: sourcePaths) {
			scanPath(sourcePath, config.isEncrypt(), filesToBackup);
		}
		return filesToBackup;
	}
	
	private void scanPath(String itemPath, boolean isEncrypted, ArrayList<FileEntry> filesToBackup) throws IOException {
		// When fileSystem.h is true, each name from fileSystem.b is joined to the path with
		// fileSystem.c() and scanned in turn.
		if (fileSystem.h(itemPath)) {
			String[] subItems = fileSystem.b(itemPath);
			if (subItems.length > 0) {
				for (String subItem: subItems) {
					String subItemPath = itemPath + fileSystem.c() + subItem;
					scanPath(subItemPath, isEncrypted, filesToBackup);
				}
			}
		} else {
			// The saved index is loaded again for each file, so isNewOrUpdated always compares
			// against the last saved state.
			FileIndex index = fileIndex.load();
			if (index == null) {
				index = new FileIndex("NA", new ArrayList<BackupIndex.FileEntry>(), -1L);
			}
			ArrayList<FileEntry> indexFiles = index.getFiles();
			String fName = itemPath.substring(itemPath.lastIndexOf(fileSystem.c()) + 1);
			// The id is a hash of the local path, so the same path always gives the same id.
			String fId = BackupIndex.hash(itemPath);
			long fSize = fileSystem.f(itemPath);
			long fModification = fileSystem.g(itemPath);
			String rootFolder = getRootFolder(account);
			String subFolder = PathUtils.getParentPath(itemPath);
			
			// Colons become "_" and "//" becomes "/", e.g. "C:/data" gives "C_/data"; since it
			// lacks a leading "/", root "acct/File" gets one, making "acct/File/C_/data".
			subFolder = StringUtils.replace(subFolder, ":", "_");
			subFolder = StringUtils.replace(subFolder, "//", "/");
			if (!subFolder.startsWith(account.getSeparator())) {
				rootFolder += account.getSeparator();
			}
			
			subFolder = rootFolder + subFolder;
			// The name goes through the same sanitizeFileName as the upload, so the recorded path
			// matches where performBackup writes the file.
			String remotePath = subFolder + account.getSeparator() + sanitizeFileName(fName);
				
			FileEntry file = new FileEntry(fId, fName, fSize, itemPath, remotePath, fModification, isEncrypted);
			if (isNewOrUpdated(indexFiles, file)) {
				filesToBackup.add(file);
			}
		}
	}
	
	
}
