/*
 * Builds alert dialogs on the given Context or Activity and shows each one through tryShowAlert,
 * so a failed show is logged instead of thrown. Confirm dialogs run their action only on yes. The
 * link offers open a URL for a request code from the fragment or the activity. The backup dialog
 * uploads in an AsyncTask, shows progress while it runs, and reports the outcome in a second
 * dialog.
 */
package nl.jalnedex.mmt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.OnboardingActivity;
import nl.jalnedex.mmt.api.models.UrlFactory;

/**
 * The app's message boxes: information, errors, confirmations and the offers that lead elsewhere.
 */
public class DialogHelpers {

    /**
     * Log tag of the warnings written when a dialog cannot be shown or closed.
     */
    private static final String TAG = "DialogHelpers";

    public static void showGeenInternet(Context context) {
        showMessagebox(context, context.getString(R.string.error), context.getString(R.string.dialog_no_internet_message));
    }

    /**
     * With no text given, uses the standard error title and message.
     */
    public static void showFoutMelding(Context context) {
        showFoutMelding(context, context.getString(R.string.error), context.getString(R.string.dialog_error_message));
    }

    public static void showFoutMelding(Context context, String title, String message) {
        showMessagebox(context, title, message);
    }

    /**
     * A null button listener means OK only dismisses the dialog.
     */
    public static void showMessagebox(Context context, String title, String message) {
        tryShowAlert(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create());
    }

    /**
     * No just closes the dialog, and onYes runs only on the positive button.
     */
    public static void showConfirmMessagebox(Activity activity, String title, String message, DialogInterface.OnClickListener onYes) {
        tryShowAlert(new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, onYes)
                .setNegativeButton(R.string.no, null)
                .create());
    }

    /**
     * Asks an anonymous user to make an account; yes opens the onboarding screens.
     */
    public static void showMaakAccountMelding(final Activity activity, String message) {
        showConfirmMessagebox(activity, activity.getString(R.string.activity_shared_ask_for_register_dialog_title), message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts from the given activity, which stays on the back stack under the
                        // onboarding screens.
                        activity.startActivity(new Intent(activity, OnboardingActivity.class));
                    }
                });
    }

    /**
     * Tells what the plus package offers; yes shows its page, opened for the given request code
     * from the fragment when one is given, else from the activity.
     */
    public static void showPlusPakketMessagebox(final Activity activity, final Fragment fragment, String title, String message, final int requestCode) {
        // The URL is built once when the dialog is created, not when yes is tapped.
        final String url = UrlFactory.showMobielPlus((MmtApplication) activity.getApplication());
        showConfirmMessagebox(activity, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startForResult(activity, fragment, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
            }
        });
    }

    /**
     * Gear is managed on the website; yes opens that page for the given request code.
     */
    public static void showBeheerUitrustingMelding(final Activity activity, MmtApplication app, final int requestCode) {
        // The null fragment in the call below sends the result to the activity's onActivityResult.
        final String url = UrlFactory.showMobielUitrusting(app);
        showConfirmMessagebox(activity, activity.getString(R.string.activity_save_manage_gear_dialog_title),
                activity.getString(R.string.activity_save_manage_gear_dialog_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startForResult(activity, null, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
                    }
                });
    }

    /**
     * A given fragment gets priority, so its own onActivityResult receives the result for
     * requestCode.
     */
    private static void startForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Offers to upload the activities that local backups hold; after the upload tells whether all
     * of them reached the server.
     */
    public static void showBackupOpslaanMelding(final MmtApplication app, final Context context, final TijdBackupManager backupManager) {
        tryShowAlert(new AlertDialog.Builder(context)
                .setTitle(R.string.settings_local_backups)
                .setMessage(R.string.dialog_backup_upload_message)
                .setPositiveButton(R.string.settings_save_local_backup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shown on the main thread before the task starts, and dismissed in
                        // onPostExecute once the upload ends.
                        final ProgressDialog progress = ProgressDialog.show(context, null, context.getString(R.string.activity_save_saving_your_time));
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                // The upload runs off the main thread; its boolean result is
                                // passed to onPostExecute.
                                return backupManager.saveAllBackupsOnline();
                            }

                            @Override
                            protected void onPostExecute(Boolean saved) {
                                // Dismissed first, so the result dialog never appears on top of
                                // the progress dialog.
                                tryDismissDialog(progress);
                                if (saved) {
                                    showMessagebox(context, context.getString(R.string.info), context.getString(R.string.activity_save_time_saved));
                                } else {
                                    showFoutMelding(context, context.getString(R.string.activity_save_error_saving), context.getString(R.string.activity_save_error_saving_message));
                                }
                            }
                        }.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create());
    }

    /**
     * Any exception from show, such as a window token that is no longer valid after the activity
     * has gone, is logged as a warning and no dialog appears.
     */
    public static void tryShowAlert(AlertDialog alert) {
        try {
            alert.show();
        } catch (Exception e) {
            Log.w(TAG, "Kan dialog niet tonen", e);
        }
    }

    public static void tryDismissDialog(Dialog dialog) {
        try {
            // A null dialog, or one that is no longer showing, is left alone.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w(TAG, "Kan dialog niet sluiten", e);
        }
    }
}
