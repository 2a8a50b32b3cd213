package com.alrero.mobile.onedrive.api;

import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.common.ApiRequest;
import com.alrero.mobile.oauth.AccessToken;
import com.codename1.g.n;
import com.codename1.g.o;
import com.codename1.q.b.a_2;
import com.codename1.q.b.b_2;

import java.util.Hashtable;

/**
 * The signed-in Microsoft user's profile.
 */
public class UserProfileRequest extends ApiRequest {
    private Exception error = null;
    private String userId = null;

    public UserProfileRequest() {
        super("https://graph.microsoft.com/v1.0/me", false);
    }

    /** The user's id; oauth is the stored AccessToken (OneDriveManager.getOAuth()). */
    public String fetchUserId(Object oauth) throws CloudException {
        b("Authorization", "Bearer " + (oauth == null ? "" : ((AccessToken) oauth).getAccessToken()));
        a(new b_2() {
            @Override
            public void a(a_2 evt) {
                n response = (n) evt;
                if (response.b() != null) {
                    response.k();
                    error = response.b();
                } else {
                    userId = (String) ((Hashtable) response.e()).get("id");
                }
            }
        });
        if (b != null) {
            c(b);
        }
        o.g().a(this);
        if (error != null) {
            throw new CloudException(error.getMessage());
        }
        if (userId == null) {
            throw new CloudException("No user id in the Microsoft profile");
        }
        return userId;
    }
}
