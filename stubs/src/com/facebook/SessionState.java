/*
 * Stand-in for the Facebook SDK 3.x com.facebook.SessionState (not served here).
 */
package com.facebook;

public enum SessionState {
    /**
     * Fewer states than the SDK's enum, which also has CREATED_TOKEN_LOADED, OPENING and
     * OPENED_TOKEN_UPDATED.
     */
    CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
