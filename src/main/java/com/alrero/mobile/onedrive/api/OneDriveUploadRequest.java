package com.alrero.mobile.onedrive.api;

import com.alrero.mobile.gdrive.api.DriveUploadRequest;

/**
 * PUTs the bytes of a PipedBufferOutputStream as a OneDrive file's content, creating or replacing
 * it, the way a cloud drive's upload goes. The pipe's close() returns when the upload finished and
 * throws its error if it failed.
 */
public class OneDriveUploadRequest extends DriveUploadRequest {

    /** url: the file's content, e.g. .../drive/root:/AlreRo/a.jpg:/content */
    public OneDriveUploadRequest(String url) {
        super(url, "PUT");
    }
}
