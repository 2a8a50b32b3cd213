/*
 * Fetches the signed-in user's display name and returns it in a new AccountInfo marked as DROPBOX.
 * fetchAccount sets the auth header, attaches a listener that reads name.display_name from the
 * reply, submits the request, and throws a CloudException if the listener stored a failure. The
 * a(OutputStream) override sends the literal body null.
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

public class GetCurrentAccountRequest extends ApiRequest {
    private Exception error = null;

    public GetCurrentAccountRequest(){
        super("https://api.dropboxapi.com/2/users/get_current_account",true);
    }

    public AccountInfo fetchAccount(String token) throws CloudException {
        this.d("application/json");
        this.b("Authorization", "Bearer " + token);

        final AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountType(CloudManager.CloudProvider.DROPBOX);

        this.a(new b_2() {
            @Override
            public void a(a_2 evt) {
                n response = (n) evt;

                if (response.b() != null) {
                    response.k();
                    error = response.b();
                }else{
                    // display_name sits inside the reply's name object. A missing value becomes an
                    // empty string, and either way it is stored through setAccountId, so the
                    // account id holds the display name.
                    Hashtable object = (Hashtable)((Hashtable)response.e()).get("name");


                    String accountName = (object.get("display_name") == null)? "" : (String)object.get("display_name");
                    accountInfo.setAccountId(accountName);
                }
            }
        });
        if (this.retryHandler != null) {
            this.c(retryHandler);
        }
        o.g().a(GetCurrentAccountRequest.this);

        if (error != null) {
            throw new CloudException(error.getMessage());
        }
        return accountInfo;
    }

    @Override
    protected void a(OutputStream os) throws IOException {
        // The body is the four bytes of the JSON literal null, because this call takes no
        // arguments.
        String content = "null";
        os.write(content.getBytes());
    }
}
