package com.alrero.mobile.core.common;

import com.alrero.mobile.backup2.RetryHandler;
import com.alrero.mobile.core.CloudException;
import com.codename1.g.k;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * A request to a cloud or service API whose reply is a JSON object: the response listeners get it
 * as a Hashtable (numbers as Double, arrays as Vector), or the error.
 */
public class ApiRequest extends com.codename1.g.e_2 {

    /** Told of each reply with an error code; retries while the request has silent retries left. */
    protected b_2 retryHandler = new RetryHandler();

    public ApiRequest(String url, boolean post) {
        f(url);
        a(post);
    }

    @Override
    protected void a(InputStream input) throws IOException {
        fireResponseListener(new n(this, new k().b(new InputStreamReader(input, "UTF-8"))));
    }

    /** Runs the request on this thread with the bearer token: the reply (empty when there is none), or the error as a CloudException. */
    public Hashtable call(String token) throws CloudException {
        final Object[] result = new Object[2];
        b("Authorization", "Bearer " + token);
        a(new b_2() {
            @Override
            public void a(a_2 evt) {
                n response = (n) evt;
                if (response.b() != null) {
                    response.k();
                    result[1] = response.b();
                } else {
                    result[0] = response.e();
                }
            }
        });
        if (retryHandler != null) {
            c(retryHandler);
        }
        o.g().a(this);
        if (result[1] != null) {
            throw new CloudException(((Exception) result[1]).getMessage());
        }
        return result[0] == null ? new Hashtable() : (Hashtable) result[0];
    }
}
