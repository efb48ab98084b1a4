/*
 * Stand-in for the Facebook SDK 3.x com.facebook.AccessToken (not served here): a token string the
 * app kept; expiry, source and permissions are not used here.
 */
package com.facebook;

import java.util.Date;
import java.util.List;

public final class AccessToken {
    final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
            AccessTokenSource accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken);
    }
}
