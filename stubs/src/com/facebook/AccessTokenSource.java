/*
 * Stand-in for the Facebook SDK 3.x com.facebook.AccessTokenSource (not served here): where a token
 * came from; the app passes none.
 */
package com.facebook;

/**
 * The enum has no constants here, unlike the SDK's, which lists several token sources.
 */
public enum AccessTokenSource {
}
