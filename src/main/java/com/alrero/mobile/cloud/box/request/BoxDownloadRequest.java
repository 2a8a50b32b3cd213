package com.alrero.mobile.cloud.box.request;

import com.alrero.mobile.core.common.ApiRequest;

/**
 * A type name only: the progress screens test event sources against it, and no provider makes one.
 */
public class BoxDownloadRequest extends ApiRequest {

    public BoxDownloadRequest(String url, boolean post) {
        super(url, post);
    }
}
