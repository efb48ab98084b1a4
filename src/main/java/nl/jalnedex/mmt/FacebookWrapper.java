/*
 * Signs a user in with Facebook and links the session to the app's own account. connect either
 * reuses an open active session, reopens one from an access token saved in the activity's
 * preferences, or opens a new session with the login UI. A session opened here reports through
 * statusCallback, which sends the Facebook access token to ApiClient.ConnectFacebook. A positive
 * server answer stores the user's guid and names on MmtApplication and starts OnboardingActivity
 * in a fresh task; an error shows a dialog. The host activity must pass its results to
 * forwardOnActivityResult so the session receives the login screen's answer.
 */
package nl.jalnedex.mmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.LoginModel;
import nl.jalnedex.core.util.AnalyticsWrapper;
import nl.jalnedex.mmt.activities.OnboardingActivity;
import nl.jalnedex.mmt.interfaces.LoginListener;
import nl.jalnedex.mmt.ui.DialogHelpers;

public class FacebookWrapper {

    private static String TAG = "FacebookWrapper";
    private final LoginListener mLoginListener;
    public static String EXTRA_FACEBOOK_LOGGED_IN = "EXTRA_FACEBOOK_LOGGED_IN";

    private final Activity mContext;
    private final MmtApplication app;

    /**
     * Receives the server's answer to ConnectFacebook. On IsOk false nothing happens: no listener
     * call and no dialog. Success is signalled by starting OnboardingActivity with
     * EXTRA_FACEBOOK_LOGGED_IN set to true, not through mLoginListener.
     */
    final TypedRunnable<LoginModel> onCompletionRunnable = new TypedRunnable<LoginModel>() {
        @Override
        public void runWithResult(final LoginModel result) {
            Log.i(TAG, "Server says: " + result.IsOk);
            if (result.IsOk) {
                app.setUserGuid(result.UserGuid);
                app.setUserNaam(result.Naam);
                app.setUserName(result.UserName);
                Log.i(TAG, "Connect success");

                // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back
                // cannot return to the login screens. NO_HISTORY keeps OnboardingActivity off the
                // back stack once the user leaves it.
                Intent i = new Intent(mContext, OnboardingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra(EXTRA_FACEBOOK_LOGGED_IN, true);
                mContext.startActivity(i);
            }
        }
    };

    final TypedRunnable<Exception> onErrorRunnable = new TypedRunnable<Exception>() {
        @Override
        public void runWithResult(final Exception ex) {
            Log.e(TAG, "Error", ex);
            DialogHelpers.showFoutMelding(mContext);
        }
    };

    public FacebookWrapper(Activity context, LoginListener loginListener) {
        mLoginListener = loginListener;
        mContext = context;

        app = (MmtApplication) context.getApplication();
    }

    /**
     * Static, so it works without an instance. It does nothing when there is no session or the
     * session is already closed. The access_token preference is not touched here.
     */
    public static void logout() {
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
            Log.i(TAG, "Logged out.");
        }
    }

    /**
     * Passes the login screen's result to the session that started it. With no active session, the
     * result is dropped.
     */
    public void forwardOnActivityResult(Activity activity, int requestCode, int resultCode, Intent extras) {
        Session s = Session.getActiveSession();
        if (s != null) {
            Log.i(TAG, "Forwarding activity result.");
            s.onActivityResult(activity, requestCode, resultCode, extras);
        }
    }

    public void connect() {
        SharedPreferences prefs = mContext.getPreferences(Context.MODE_PRIVATE);
        String access_token = prefs.getString("access_token", null);
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(mContext.getApplicationContext());
            // The saved token is removed from preferences before it is used, so each stored token
            // is tried at most once.
            if (access_token != null) {
                // clear access token
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("access_token", null);
                ed.commit();

                // create session with access token
                AccessToken accessToken = AccessToken.createFromExistingAccessToken(access_token, null, null, null, null);
                session.open(accessToken, statusCallback);
                Log.i(TAG, "Opening previous session");
                // Made active so later connect, logout and forwardOnActivityResult calls find this
                // session.
                Session.setActiveSession(session);

            } else {
                Log.i(TAG, "Opening new session");
                Session.openActiveSession(mContext, true, statusCallback);
            }
        } else {
            // A session that is already open skips statusCallback and the server call, and reports
            // success straight to the listener.
            if (!session.isOpened())
                Session.openActiveSession(mContext, true, statusCallback);
            else
                mLoginListener.onLoginSuccess();
        }
    }

    /**
     * Each call that finds the session open sends one analytics event and one ConnectFacebook
     * request. Calls in any other state only log.
     */
    final Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
                Log.i(TAG, "Connected");
                ApiClient api = new ApiClient(app);
                AnalyticsWrapper.sendProfielEvent("account_facebook_connect");
                api.ConnectFacebook(session.getAccessToken(), onCompletionRunnable, onErrorRunnable);

            } else {
                Log.i(TAG, "Not connected (yet). Open? " + state.isOpened());
            }
        }
    };

}
