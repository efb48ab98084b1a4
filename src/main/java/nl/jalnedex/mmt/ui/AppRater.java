/*
 * Opens the given package's store page through the market scheme and falls back to the https store
 * page when no app handles that scheme.
 */
package nl.jalnedex.mmt.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppRater {

    /**
     * Opens the app's page in the store app, or in the browser when no store app is there.
     */
    public static void showMarketLink(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets any Context start the activity, including one that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent and flags are reused with only the data changed; if no browser
            // handles it either, this second call throws uncaught.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
