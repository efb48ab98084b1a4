/*
 * Stand-in for the Facebook SDK 3.x com.facebook.Session (not served here). Log-in is not rebuilt:
 * an interactive log-in opens with the token given by a test's call to setSignInToken or by
 * -Dstub.facebook.token=...; with none it ends as when the user backs out (CLOSED_LOGIN_FAILED).
 * Opening with a token the app kept opens with that token. The status callback is called at once.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    private static String signInToken;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private StatusCallback callback;

    /**
     * The context is ignored here, while the SDK's constructor reads the app ID from the manifest
     * through it.
     */
    public Session(Context context) {
    }

    /** The token that an interactive log-in opens with from now on; null for none. */
    public static void setSignInToken(String token) {
        signInToken = token;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Without allowLoginUI there is no kept token to open with, so nothing opens. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) return null;
        Session session = new Session(activity);
        setActiveSession(session);
        session.callback = callback;
        session.change(signInToken != null ? signInToken : System.getProperty("stub.facebook.token"));
        return session;
    }

    public void open(AccessToken token, StatusCallback callback) {
        this.callback = callback;
        change(token.token);
    }

    private void change(String token) {
        accessToken = token;
        state = token != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
        if (callback != null) callback.call(this, state, null);
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        state = SessionState.CLOSED;
        if (callback != null) callback.call(this, state, null);
    }

    /** This stand-in starts no log-in activity, so no result belongs to it. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
