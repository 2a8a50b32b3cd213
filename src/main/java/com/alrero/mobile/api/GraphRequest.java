package com.alrero.mobile.api;

import com.alrero.mobile.core.common.ApiRequest;
import com.codename1.q.b.b_2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A call of the backup service: an ApiRequest whose parameters go in the query (GET) or whose body a
 * subclass writes as one JSON object (POST).
 */
public class GraphRequest extends ApiRequest {

    public GraphRequest(String url, boolean post) {
        super(url, post);
        if (post) {
            d("application/json");
        }
    }

    public void addParameter(String key, String value) {
        d(key, value);
    }

    public void addResponseListener(b_2 listener) {
        a(listener);
    }

    /** Writes the body; by default the parameters, form-encoded. */
    protected void writeRequestBody(OutputStream os) throws IOException {
        super.a(os);
    }

    @Override
    protected void a(OutputStream os) throws IOException {
        writeRequestBody(os);
    }
}
