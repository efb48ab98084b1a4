/*
 * Stand-in for Google Play Services' com.google.android.gms.common.GooglePlayServicesUtil (not served
 * here): the stand-ins are always there, so services are available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Builds a plain dialog for every code, SUCCESS included, and ignores requestCode, while
        // the library gives null when it has no dialog for the code.
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        getErrorDialog(errorCode, activity, requestCode).show();
        return true;
    }
}
