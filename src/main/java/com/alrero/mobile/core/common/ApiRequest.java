package com.alrero.mobile.core.common;

import com.alrero.mobile.backup2.RetryHandler;
import com.codename1.g.k;
import com.codename1.g.n;
import com.codename1.q.b.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A request to a cloud or service API whose reply is a JSON object: the response listeners get it
 * as a Hashtable (numbers as Double, arrays as Vector), or the error.
 */
public class ApiRequest extends com.codename1.g.e_2 {

    /** Told of each reply with an error code; retries while the request has silent retries left. */
    protected b_2 b = new RetryHandler();

    public ApiRequest(String url, boolean post) {
        f(url);
        a(post);
    }

    @Override
    protected void a(InputStream input) throws IOException {
        fireResponseListener(new n(this, new k().b(new InputStreamReader(input, "UTF-8"))));
    }
}
