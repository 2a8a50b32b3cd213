/*
 * Calls the Microsoft Graph /me endpoint with the stored access token and returns the profile's
 * id, raising a CloudException when the reply has none.
 */
package com.alrero.mobile.onedrive.api;

import com.alrero.mobile.core.CloudException;
import com.alrero.mobile.core.common.ApiRequest;
import com.alrero.mobile.oauth.AccessToken;

/**
 * The signed-in Microsoft user's profile.
 */
public class UserProfileRequest extends ApiRequest {
    public UserProfileRequest() {
        super("https://graph.microsoft.com/v1.0/me", false);
    }

    /** The user's id; oauth is the stored AccessToken (OneDriveManager.getOAuth()). */
    public String fetchUserId(Object oauth) throws CloudException {
        // A null oauth sends an empty token instead of failing on the cast.
        String userId = (String) call(oauth == null ? "" : ((AccessToken) oauth).getAccessToken()).get("id");
        if (userId == null) {
            throw new CloudException("No user id in the Microsoft profile");
        }
        return userId;
    }
}
