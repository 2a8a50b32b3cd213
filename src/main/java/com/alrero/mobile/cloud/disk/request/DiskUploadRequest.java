package com.alrero.mobile.cloud.disk.request;

import com.alrero.mobile.core.common.ApiRequest;

/**
 * A type name only: the progress screens test event sources against it, and no provider makes one.
 */
public class DiskUploadRequest extends ApiRequest {

    public DiskUploadRequest(String url, boolean post) {
        super(url, post);
    }
}
