package com.alrero.mobile.cloud.disk.request;

import com.alrero.mobile.core.common.ApiRequest;

/**
 * A type name only: the progress screens test event sources against it, and no provider makes one.
 */
public class DiskDownloadRequest extends ApiRequest {

    public DiskDownloadRequest(String url, boolean post) {
        super(url, post);
    }
}
