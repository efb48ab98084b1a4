/*
 * Runs the sign-up and log-in screen. onCreate builds a progress dialog and the Google+ and
 * Facebook wrappers, then picks the first fragment. onClick routes each button to one of four
 * paths: a provider sign-up, the email sign-up form, the log-in form, or skipping straight to the
 * main activity. Provider results return through onActivityResult, which hands them to the
 * wrappers. The LoginListener callbacks then finish the flow: onLoginSuccess shows the welcome
 * fragment, onLoginFailed clears the dialog and may show an error, and onSetupFinished launches
 * the main activity.
 */
package nl.jalnedex.mmt.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import nl.jalnedex.core.api.CacheManager;
import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.mmt.FacebookWrapper;
import nl.jalnedex.mmt.GooglePlusWrapper;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.onboarding.MmtLoginFragment;
import nl.jalnedex.mmt.fragments.onboarding.MmtSignUpFragment;
import nl.jalnedex.mmt.fragments.onboarding.SignUpFragment;
import nl.jalnedex.mmt.fragments.onboarding.WelcomeFragment;
import nl.jalnedex.mmt.interfaces.LoginListener;
import nl.jalnedex.mmt.ui.DialogHelpers;

public class OnboardingActivity extends BaseActivity implements View.OnClickListener, LoginListener, ActionBarFragmentListener {
    private static final String TAG = "OnboardingActivity";
    /**
     * Reason code for onLoginFailed that closes the dialog without showing an error message.
     */
    public static final int MISSING_PLAY_SERVICES = 0;
    /**
     * Set as the intent action whenever this activity launches MainActivity.
     */
    public static final String SKIP_LOGIN = "SKIP_LOGIN";
    /**
     * Kept after the first log-in click so later clicks reuse the same fragment instance instead
     * of creating a new one.
     */
    protected MmtLoginFragment mMmtLoginFragment = null;
    protected GooglePlusWrapper mGooglePlusWrapper = null;
    protected ProgressDialog mProgressDialog = null;
    protected FacebookWrapper mFacebookWrapper = null;
    /**
     * Cached the same way as the log-in fragment, built lazily on the first email sign-up click.
     */
    protected MmtSignUpFragment mMmtSignUpFragment = null;
    protected ConnectionResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 2: hide the action bar
        setActionBarConfig(2);
        setContentView(R.layout.onboarding_login_activity);

        // Init progress dialog, Google+ wrapper, fb wrapper
        mProgressDialog = new ProgressDialog(this);
        // Both wrappers must exist before any click or result arrives, since onClick, onPause and
        // onActivityResult call them without null checks.
        mGooglePlusWrapper = new GooglePlusWrapper(this, (MmtApplication) getApplication(), this);
        mFacebookWrapper = new FacebookWrapper(this, this);

        // An intent marked as already logged in to Facebook opens on the welcome fragment even
        // after recreation. Otherwise the sign-up fragment is added only on a fresh start, because
        // after recreation the fragment manager restores the earlier fragment and adding another
        // would stack a second one.
        if (getIntent() != null && getIntent().getBooleanExtra(FacebookWrapper.EXTRA_FACEBOOK_LOGGED_IN, false) == true) {
            Log.d(TAG, "Facebook reports OK");

            addFragment(R.id.login_activity_container, new WelcomeFragment());
        } else if (savedInstanceState == null) {
            addFragment(R.id.login_activity_container, new SignUpFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGooglePlusWrapper.onActivityPause();
        // Dismissing on pause keeps the progress dialog from outliving the visible screen while a
        // provider flow is still pending.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Listen for the home icon to be pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts like back, but the event still reaches the superclass, whose return value
            // is passed on.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the main activity
     */
    private void startMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so pressing back from
        // MainActivity cannot return here; finish() also closes this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(SKIP_LOGIN);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int clickedViewId = v.getId();

        // Every button except skip needs a network. For example, tapping log-in while offline
        // shows the no-internet dialog and returns before any fragment is swapped.
        if (clickedViewId != R.id.skip_log_in) {
            Log.d(TAG, "Checking network");
            // Check network
            if (!CacheManager.isNetworkAvailable(this)) {
                // Show no network dialog
                DialogHelpers.showGeenInternet(this);
                return;
            }
        }

        if (clickedViewId == R.id.sign_up_google) {
            // Delegate Google+ sign up
            mProgressDialog.setMessage(getResources().getString(R.string.onboarding_google_sign_up_in_dialog));
            mProgressDialog.setTitle(getResources().getString(R.string.onboarding_sign_up));
            // The dialog is shown before the wrapper starts; onLoginSuccess, onLoginFailed or
            // onPause take it down.
            mProgressDialog.show();

            mGooglePlusWrapper.startSignUp();
        } else if (clickedViewId == R.id.sign_up_facebook) {
            // Delegate Facebook sign up
            this.showFacebookConnectingProgress();
            mFacebookWrapper.connect();
        } else if (clickedViewId == R.id.sign_up_email) {
            // Show regular sign up form
            if (mMmtSignUpFragment == null) {
                mMmtSignUpFragment = new MmtSignUpFragment();
            }

            replaceFragment(R.id.login_activity_container, mMmtSignUpFragment);
        } else if (clickedViewId == R.id.skip_log_in) {
            startMainActivity();
        } else if (clickedViewId == R.id.log_in_button) {
            if (mMmtLoginFragment == null) {
                mMmtLoginFragment = new MmtLoginFragment();
            }

            replaceFragment(R.id.login_activity_container, mMmtLoginFragment);
        }
    }

    /**
     * Public and separate from onClick, so the Facebook connecting dialog can also be raised from
     * outside the click path.
     */
    public void showFacebookConnectingProgress() {
        mProgressDialog.setMessage(getResources().getString(R.string.onboarding_facebook_sign_up_in_dialog));
        mProgressDialog.setTitle(getResources().getString(R.string.onboarding_sign_up));
        mProgressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Every result goes to both wrappers, and no request code is checked here, so sorting
        // results out is left to the wrappers.
        mGooglePlusWrapper.onActivityResult(requestCode, responseCode);
        mFacebookWrapper.forwardOnActivityResult(this, requestCode, responseCode, intent);
    }

    @Override
    public void onLoginSuccess() {
        // The isShowing check skips the dismiss when onPause or a failure has already closed the
        // dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            DialogHelpers.tryDismissDialog(mProgressDialog);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.login_activity_container, new WelcomeFragment());

        ft.commit();
    }

    /**
     * Workaround for bug 19917
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String unknownKey = "WORKAROUND_FOR_BUG_19917_KEY";
        String unknownValue = "WORKAROUND_FOR_BUG_19917_VALUE";

        // A fixed entry is added before the superclass saves its state, so outState is never left
        // empty.
        outState.putString(unknownKey, unknownValue);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoginFailed(int loginActivityReasonId) {
        // Dismiss the progress dialog
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Display a message based on the reason why login failed
        switch (loginActivityReasonId) {
            // Only reason 0 stays silent; every other code, such as 1, shows the generic
            // wrong-login error dialog.
            case MISSING_PLAY_SERVICES:
                // Missing play services, no error message
                break;

            default:
                DialogHelpers.showFoutMelding(this, this.getString(R.string.error), this.getString(R.string.onboarding_log_in_error_dialog_wrong));
                break;
        }
    }

    @Override
    public void onSetupFinished() {
        // Setup completion leaves onboarding through the same cleared-task launch as the skip
        // button.
        startMainActivity();
    }

    @Override
    public void setProgressIndicator(boolean enabled) {
    }

    @Override
    public void setActionBarConfig(int config) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Only config 2 hides the bar; any other value leaves it unchanged, and nothing
            // happens when the window has no action bar.
            switch(config) {
                // Hide the action bar
                case 2:
                    actionBar.hide();
                    break;
            }
        }
    }

    @Override
    public void setTitle(String title) {
        ActionBar actionBar = getActionBar();
        // A null title leaves the current title unchanged.
        if (title != null) {
            actionBar.setTitle(title);
        }
    };
}
