/*
 * Drives Google+ sign-in through a GoogleApiClient with the Plus API, then links the account to
 * the app's server account. startSignUp builds the client once Play services are found, then
 * connects or re-runs a stored failure resolution. onConnected fetches an OAuth token in an
 * AsyncTask and passes it to ApiClient.ConnectGooglePlus; the answer stores user data on
 * MmtApplication and is reported to the LoginListener. Connection resolution and token consent
 * both start activities for result, so the host activity must forward its results to
 * onActivityResult. mConnectionResult and PlayServicesAvailable carry state between these
 * callbacks.
 */
package nl.jalnedex.mmt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.LoginModel;
import nl.jalnedex.mmt.activities.OnboardingActivity;
import nl.jalnedex.mmt.interfaces.LoginListener;

public class GooglePlusWrapper implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GooglePlusWrapper";
    private Activity mActivity;
    private LoginListener mLoginListener = null;
    private GoogleApiClient mGoogleApiClient = null;
    private MmtApplication mApp = null;
    /**
     * Request codes for the connection-resolution screen and the token-consent screen;
     * onActivityResult treats both the same way.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 1;
    private static final int AUTH_CODE_REQUEST_CODE = 2;
    /**
     * Holds the last failure passed to onConnectionFailed. startSignUp resolves it instead of
     * reconnecting, and an OK result in onActivityResult clears it.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Only checkGooglePlayServicecs sets this. Once a client exists it stays true, because
     * initApiClient then skips the check.
     */
    private boolean PlayServicesAvailable = false;
    private static final String PLUS_SCOPE_EMAIL = "email";


    public GooglePlusWrapper(LoginListener loginListener, MmtApplication app, Activity activity) {
        this.mLoginListener = loginListener;
        this.mApp = app;
        this.mActivity = activity;
    }


    /**
     * Builds the client at most once. While Play services are missing it returns null, and each
     * later call checks again and shows the error dialog again.
     */
    private GoogleApiClient initApiClient() {
        if(mGoogleApiClient == null) {
            if (checkGooglePlayServicecs() == true) {
                mGoogleApiClient = new GoogleApiClient.Builder(mActivity.getApplicationContext())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Plus.API)
                        .addScope(Plus.SCOPE_PLUS_LOGIN)
                        .build();
            }
        }
        return mGoogleApiClient;
    }



    /**
     * Any result other than SUCCESS also shows the Play services error dialog on mActivity, with
     * request code 0.
     */
    public boolean checkGooglePlayServicecs() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (resultCode == ConnectionResult.SUCCESS) {
            PlayServicesAvailable = true;
        }else{
            PlayServicesAvailable = false;
            GooglePlayServicesUtil.showErrorDialogFragment(resultCode, mActivity, 0);
        }

        return PlayServicesAvailable;
    }


    /**
     * initApiClient must run first because it sets PlayServicesAvailable. A client that is already
     * connected reports success without fetching a token or calling the server.
     */
    public void startSignUp() {
        initApiClient();

        if(PlayServicesAvailable && mGoogleApiClient != null) {

            if (mGoogleApiClient.isConnected()) {
                mLoginListener.onLoginSuccess();
            } else {
                // A failure stored by onConnectionFailed is resolved again rather than
                // reconnecting blindly; one without a resolution is retried by connecting.
                if (mConnectionResult == null || !mConnectionResult.hasResolution()) {
                    mGoogleApiClient.connect();
                } else {
                    try {
                        mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
                    } catch (IntentSender.SendIntentException e) {
                        // Try connecting again.
                        mConnectionResult = null;
                        mGoogleApiClient.connect();
                    }
                }
            }
        }else{
            mLoginListener.onLoginFailed(OnboardingActivity.MISSING_PLAY_SERVICES);
        }
    }

    /**
     * Null until initApiClient has built a client.
     */
    public GoogleApiClient getClient() {
        return mGoogleApiClient;
    }


    /**
     * Acts only on a client that is connected and not in the middle of connecting; in any other
     * state nothing happens. When no client exists yet, this call builds one and may show the Play
     * services dialog.
     */
    public void signOutGoogle() {
        initApiClient();

        //Check if application is logged in using google plus , else do nothing
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                // Clearing the default account keeps the next connect from silently reusing this
                // account.
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Log.i(TAG, "User logged out");
                                // Only after the revoke has answered, so it is not cancelled.
                                mGoogleApiClient.disconnect();
                            }
                        });
            }
        }
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG,"onConnected() called");


        // When no person is returned, no token is fetched and the login fails.
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            String personName = currentPerson.getDisplayName();
            Log.i(TAG, personName + " logged in");

            // getToken blocks, so it runs off the main thread. onPostExecute runs back on the main
            // thread for the server call and the listener.
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                // Set when the consent screen is started; its result then reaches onActivityResult.
                private boolean mConsentStarted = false;

                @Override
                protected String doInBackground(Void... params) {
                    // We can retrieve the signed in account from the GoogleApiClient
                    String accessToken = null;
                    // The oauth2: prefix makes getToken return an OAuth 2.0 access token for the
                    // space-separated scopes: plus.login, profile and email.
                    String scopes = "oauth2:https://www.googleapis.com/auth/plus.login";
                    scopes += " profile email";

                    Log.d(TAG, scopes);

                    try {
                        // Uses the account the client connected with, so this step needs the
                        // client still connected.
                        accessToken = GoogleAuthUtil.getToken(mActivity.getApplicationContext(), Plus.AccountApi.getAccountName(mGoogleApiClient), scopes);
                    } catch (IOException transientEx) {
                        // Network or server error, try later
                        Log.e(TAG, "Network or server error");
                    } catch (UserRecoverableAuthException e) {
                        // Recover (with e.getIntent())
                        Log.e(TAG, "User recoverable auth. exception");
                        mConsentStarted = true;
                        // The consent result comes back to onActivityResult with
                        // AUTH_CODE_REQUEST_CODE. On RESULT_OK it reconnects, which runs
                        // onConnected and this token request again.
                        mActivity.startActivityForResult(e.getIntent(), AUTH_CODE_REQUEST_CODE);
                    } catch (GoogleAuthException authEx) {
                        // The call is not ever expected to succeed
                        // assuming you have already verified that
                        // Google Play services is installed.
                        Log.e(TAG, authEx.getMessage());
                        Log.d(TAG, "Google authentication failure");
                    } catch (Exception e) {
                        // Any other exception is rethrown unchecked, so onPostExecute does not run
                        // for it.
                        throw new RuntimeException(e);
                    }

                    // Null after a network or auth error. onPostExecute then signs out and reports
                    // the failure, unless the consent screen was started.
                    return accessToken;
                }

                @Override
                protected void onPostExecute(String token) {
                    if(token != null) {
                        Log.i(TAG, "Authenticated successfully, token received");

                        // The server answer decides the login; a valid token alone does not count
                        // as success.
                        ApiClient api = new ApiClient(mApp);
                        api.ConnectGooglePlus(token, new TypedRunnable<LoginModel>() {

                            @Override
                            protected void runWithResult(LoginModel result) {
                                // When IsOk is false, the user is signed out and the login fails.
                                if(result.IsOk){
                                    // Stored before onLoginSuccess so the listener can read the
                                    // user from MmtApplication.
                                    mApp.setUserGuid(result.UserGuid);
                                    mApp.setUserName(result.UserName);
                                    mApp.setUserNaam(result.Naam);

                                    Log.d(TAG, "Google Plus Sign Up completed");

                                    mLoginListener.onLoginSuccess();

                                } else {
                                    signOutGoogle();
                                    mLoginListener.onLoginFailed(-1);
                                }
                            }
                        }, new TypedRunnable<Exception>() {
                            @Override
                            protected void runWithResult(Exception result) {
                                Log.d(TAG, "Google Plus Sign Up failed!");
                                Log.d(TAG, result.getMessage());
                                // The listener is told before the dialog is shown. The dialog
                                // needs mActivity to still have a window. Signing out first keeps
                                // a still connected client from passing the next try as success.
                                signOutGoogle();
                                mLoginListener.onLoginFailed(-1);


                                // A dialog needs an activity window to attach to
                                AlertDialog errorDialog = new AlertDialog.Builder(mActivity).create();
                                errorDialog.setTitle("Error");
                                errorDialog.setMessage("Google Plus Sign Up failed");
                                // The OK button has no action of its own; pressing it only closes
                                // the dialog.
                                errorDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                errorDialog.show();

                            }
                        });
                    } else if (!mConsentStarted) {
                        signOutGoogle();
                        mLoginListener.onLoginFailed(-1);
                    }
                }
            };
            task.execute();
        } else {
            signOutGoogle();
            mLoginListener.onLoginFailed(-1);
        }
    }

    /**
     * Reconnects at once. A later successful connect runs onConnected again, including the token
     * and server round trip.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "onConnectionFailed");
        if (result.hasResolution()) {
            Log.w(TAG, "result.hasResolution == true");
            try {
                Log.w(TAG, "Result.isSuccess() == " + result.isSuccess());
                Log.w(TAG, "Result errorCode == " + result.getErrorCode());
                result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);

            } catch (IntentSender.SendIntentException e) {
                // The resolution could not be started, so this connects again; a repeated failure
                // comes back to this method.
                mGoogleApiClient.connect();
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mActivity, 0).show();
            // The dialog tells why, so the failure is reported without a message of its own.
            mLoginListener.onLoginFailed(OnboardingActivity.MISSING_PLAY_SERVICES);
        }
        // Stored in both branches. A result without a resolution makes the next startSignUp
        // connect plainly, while one with a resolution is started again there.
        mConnectionResult = result;

    }

    /**
     * Disconnects on pause, and onActivityResume does nothing. Reconnecting therefore waits for
     * the next startSignUp or an OK activity result.
     */
    public void onActivityPause() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    public void onActivityResume() {
    }

    /**
     * Ignored until a client exists and Play services were found. Any other request code, or any
     * non-OK result, counts as failure: it logs an exception to the server, signs out and reports
     * -1. For example, requestCode 2 with RESULT_CANCELED after the consent screen fails the
     * login.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if ((mGoogleApiClient != null) && (PlayServicesAvailable == true)) {
            if ((requestCode == REQUEST_CODE_RESOLVE_ERR || requestCode == AUTH_CODE_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
                mConnectionResult = null;
                mGoogleApiClient.connect();
            } else {
                new ApiClient(mApp).LogException("Package: "+mApp.getPackageName()+" ," + mApp.getAppNaam() + ": Google Plus login mislukt, API key fout? ", "", mApp.getVersie());
                signOutGoogle();
                mLoginListener.onLoginFailed(-1);

            }
        }
    }
}
