/*
 * Stand-in for Google Play Services' com.google.android.gms.plus.Plus (not served here): the API
 * and scope names, and the account and people calls on a connected client.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    /**
     * A string here; in Play Services, API is an Api object, not a string.
     */
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class Accounts {
        private Accounts() {
        }

        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? GoogleApiClient.getSignInAccount() : null;
        }

        /** The account comes from the stand-in's setting, so there is no default to clear. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            // Only disconnects here; Play Services also revokes the access the app was granted.
            client.disconnect();
            return new PendingResult<>(new Status());
        }
    }

    public static final class People {
        private People() {
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person(GoogleApiClient.getSignInAccount()) : null;
        }
    }
}
