package com.alrero.mobile.cloud.box.request;

import com.alrero.mobile.core.common.ApiRequest;

/**
 * A type name only: the progress screens test event sources against it, and no provider makes one.
 */
public class BoxMetadataRequest extends ApiRequest {

    public BoxMetadataRequest(String url, boolean post) {
        super(url, post);
    }
}
