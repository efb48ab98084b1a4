/*
 * Stand-in for Google Play Services' com.google.android.gms.common.api.Status (not served here):
 * the result of a call, which here always succeeds.
 */
package com.google.android.gms.common.api;

/**
 * Empty here, while the library's Status carries a status code and can be asked whether the call
 * succeeded.
 */
public final class Status {
}
