/*
 * Uploads a fixed list of local files to the SampleVault/Mobile folder of a cloud provider once a
 * request to that provider gets a response. uploadTestFiles builds the CloudManager, sends the
 * caller's request through it when it can send requests, and does all folder creation and copying
 * inside the response callback. The other two methods report on the same file list.
 */
package com.alrero.mobile.backup;

import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.drive.DriveStorage;
import com.alrero.mobile.core.onedrive.OneDriveManager;
import com.alrero.mobile.onedrive.api.UserProfileRequest;
import com.alrero.mobile.core.common.RequestSender;
import com.codename1.g.n;
import com.codename1.g.s;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;
import com.codename1.q.j.f;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Uploads the test files from local storage to the cloud.
 */
public class TestCloudManager {
  /**
   * The test files that will be uploaded to the cloud folder
   */
  static ArrayList<String> testFiles = new ArrayList<String>();
  static {
    // Uploads follow this list order.
    testFiles.add("TestCloud5");
    testFiles.add("TestCloud4");
    testFiles.add("TestCloud1");
  }

  /**
   * Returns right after sending; the uploads happen later in the callback, and when the provider's
   * manager is not a RequestSender nothing is sent or uploaded at all.
   */
  public static void uploadTestFiles(f request,
      b_2 listener, b_2 cancelListener, CloudManager.CloudProvider cloudProvider,
      boolean isPlatformNative) throws CloudException {
    final CloudManager cloud = CloudManager.create(cloudProvider);
    cloud.setListener(listener);
    cloud.setCancelListener(cancelListener);
    if ((cloud instanceof RequestSender)) {
      ((RequestSender) cloud).send(request, new b_2() {
        @Override
        public void a(a_2 evt) {
          Object response = evt.g();
          // A null response skips the whole upload.
          if (response != null) {
            try {
              // A failure to check or create the storage folder is only printed, and the uploads
              // are still tried.
              if (!cloud.exists(BackupManager.getInstance().getStorageKey(
                  cloud))) {
                cloud.createFolder(BackupManager.getInstance()
                    .getStorageKey(cloud));
              }
            } catch (CloudException ex) {
              ex.printStackTrace();
            }

            try {
              String id = "";
              // OneDrive writes need the user id, fetched once before the loop; other providers
              // keep the empty string.
              if ((cloud instanceof OneDriveManager)) {
                id = new UserProfileRequest().fetchUserId(((OneDriveManager) cloud)
                    .getOAuth());
                System.out.println("TestCloudManager");
              }

              for (String sFileName : testFiles) {
                if ((sFileName == null) || ("".equals(sFileName))) {
                  continue;
                }
                System.out.println("TestCloudManager - sFileName: " + sFileName);
                InputStream is = null;
                OutputStream os = null;

                // Each provider opens its write stream differently: OneDrive and DriveStorage are
                // given s.a().e(sFileName) up front, DriveStorage also needs the id of the target
                // folder, and any other manager takes the full path.
                if ((cloud instanceof OneDriveManager)) {
                  os = ((OneDriveManager) cloud).openRemoteOutput("SampleVault/Mobile",
                      sFileName, s.a().e(sFileName), id);
                } else if ((cloud instanceof DriveStorage)) {
                  String parentId = cloud.getEntry("SampleVault/Mobile").getId();
                  os = ((DriveStorage) cloud).openWriteStream(parentId, sFileName,
                      s.a().e(sFileName));
                } else {
                  os = cloud.createOutputStream("SampleVault/Mobile/" + sFileName);
                }
                is = s.a().c(sFileName);
                long last = System.currentTimeMillis();
                int numOfTokensRead = 0;
                // Copies in chunks of the provider's buffer size until read returns -1.
                byte[] buffer = new byte[cloud.getBufferSize()];
                for (;;) {
                  int bytes = is.read(buffer);
                  if (bytes == -1) {
                    break;
                  }
                  os.write(buffer, 0, bytes);
                  if (System.currentTimeMillis() - last > 5000L) {
                    last = System.currentTimeMillis();
                    numOfTokensRead += bytes;
                  }
                }
                os.flush();
                os.close();
                is.close();
              }
              // For every provider except OneDrive the cancel listener is called after the last
              // file; any exception skips this call and the remaining files.
              if (!(cloud instanceof OneDriveManager))
                cancelListener.a(new n(null,
                    4));
            } catch (CloudException ex) {
              ex.printStackTrace();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      });
    }
  }

  /**
   * Number of names in testFiles, three as set in the static block.
   */
  public static int getTestFileCount() {
    return testFiles.size();
  }

  /**
   * Get the total size of all the Test files
   * 
   * @return Size of the test files
   */
  public static long getTestFileTotalSize() {
    long totalSize = 0L;
    for (String name : testFiles) {
      // Adds s.a().e for each name, the same value the OneDrive and DriveStorage uploads pass
      // along.
      totalSize += s.a().e(name);
    }

    return totalSize;
  }
}
