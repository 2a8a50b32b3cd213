/*
 * Fetches storage figures and returns them in a new AccountInfo marked as DROPBOX. getSpaceUsage
 * sets the auth header and attaches a listener that copies used and allocation.allocated from the
 * JSON reply into used and total space. It submits the request and throws a CloudException if the
 * listener stored a failure. The a(OutputStream) override sends the body null.
 */
package com.alrero.mobile.dropbox.request;

import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.CloudManager;
import com.alrero.mobile.core.common.AccountInfo;
import com.alrero.mobile.core.common.ApiRequest;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class GetSpaceUsageRequest extends ApiRequest {
    private Exception error = null;

    public GetSpaceUsageRequest(){
        super("https://api.dropboxapi.com/2/users/get_space_usage",true);
    }

    public AccountInfo getSpaceUsage(String token) throws CloudException {

        this.d("application/json");
        this.b("Authorization", "Bearer " + token);

        final AccountInfo accountInfo =  new AccountInfo();
        accountInfo.setAccountType(CloudManager.CloudProvider.DROPBOX);

        this.a(new b_2() {
            @Override
            public void a(a_2 evt) {
                n response = (n) evt;

                if (response.b() != null) {
                    response.k();
                    error = response.b();
                }else{
                    Hashtable object = (Hashtable)response.e();

                    Double used  = (Double)object.get("used");

                    // allocated sits in the nested allocation object. A reply missing allocation,
                    // allocated or used throws a NullPointerException inside the listener, because
                    // each value is cast to Double and unwrapped.
                    Hashtable allocation = (Hashtable)object.get("allocation");
                    Double allocated = (Double)allocation.get("allocated");

                    // Both figures stay doubles, so a large byte count such as 2147483648.0 is
                    // kept without integer overflow.
                    accountInfo.setTotalSpace(allocated.doubleValue());
                    accountInfo.setUsedSpace(used.doubleValue());
                }
            }
        });
        if (this.retryHandler != null) {
            GetSpaceUsageRequest.this.c(retryHandler);
        }
        o.g().a(GetSpaceUsageRequest.this);

        if (error != null) {
            throw new CloudException(error.getMessage());
        }
        return accountInfo;
    }

    @Override
    protected void a(OutputStream os) throws IOException {
        // The body is the JSON literal null, because this call takes no parameters.
        String content = "null";
        os.write(content.getBytes());
    }
}
