/*
 * Stand-in for Google Play Services' com.google.android.gms.auth.GoogleAuthUtil (not served here).
 * There is no Google here: the token handed on for the signed-in account is the account name that
 * was given to the stand-in (see GoogleApiClient); the server stand-in connects an account by it.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null || !accountName.equals(GoogleApiClient.getSignInAccount())) {
            throw new GoogleAuthException("Unknown account: " + accountName);
        }
        return accountName;
    }
}
