package com.alrero.mobile.onedrive.api;

import com.alrero.mobile.cloud.drive.request.DriveDownloadRequest;

/**
 * Downloads a OneDrive file into a temporary storage entry and hands it back as a stream, the way
 * a cloud drive's download goes.
 */
public class OneDriveDownloadRequest extends DriveDownloadRequest {

    /** url: the file's content, e.g. .../drive/root:/AlreRo/a.jpg:/content */
    public OneDriveDownloadRequest(String url) {
        super(url, false);
    }
}
