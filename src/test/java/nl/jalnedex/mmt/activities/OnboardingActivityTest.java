/*
 * Runs the onboarding screen through Robolectric against EventServer for each way in: email
 * sign-up, email login, Facebook, Google and skipping. It checks what reaches the application and
 * the server. Static sign-in values on GoogleApiClient and Session decide whether a social sign-in
 * returns an account, so each test sets them before clicking. Email addresses and social accounts
 * carry System.nanoTime() so every run creates a new account on a server that keeps old ones.
 * Helpers click and idle the looper, read the login message, and wait up to 10 s for the welcome
 * fragment or another condition.
 */
package nl.jalnedex.mmt.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.AccountStatusModel;
import nl.jalnedex.mmt.FacebookWrapper;
import nl.jalnedex.mmt.GooglePlusWrapper;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.onboarding.SignUpFragment;
import nl.jalnedex.mmt.fragments.onboarding.WelcomeFragment;
import nl.jalnedex.mmt.interfaces.LoginListener;
import stubs.eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    private OnboardingActivity activity;
    private MmtApplication app;

    @Before
    public void start() {
        // Also called per test, since every test talks to the server.
        EventServer.ensureStarted();
        // These values are static and would carry over between tests; clearing them makes a social
        // sign-in return no account unless the test sets one.
        GoogleApiClient.setSignInAccount(null);
        Session.setSignInToken(null);
        Session.setActiveSession(null);
        // The app reference comes from this first activity and stays the same when tests build a
        // new OnboardingActivity later.
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        app = (MmtApplication) activity.getApplication();
    }

    @Test
    public void emailSignUpCreatesTheAccountAndTheWelcomeChoicesReachTheServer() throws Exception {
        signUp("sanne" + System.nanoTime() + "@mail.example", "geheim");
        // A guid is stored only once the server has created the account.
        assertNotNull(app.getUserGuid());

        click(R.id.radio_male);
        ((EditText) activity.findViewById(R.id.bib_tag_text)).setText("4321");
        click(R.id.accept_terms_button);
        // Without the terms checkbox the toast is shown and no activity is started.
        assertEquals(activity.getString(R.string.onboarding_welcome_terms_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((CheckBox) activity.findViewById(R.id.checkbox_terms_privacy)).setChecked(true);
        click(R.id.accept_terms_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Accepting the terms finishes onboarding and goes to the start screen with the SKIP_LOGIN
        // action.
        assertStartScreen(shadowOf(activity).getNextStartedActivity());

        final AccountStatusModel[] status = new AccountStatusModel[1];
        new ApiClient(app).GetAccountStatus(new TypedRunnable<AccountStatusModel>() {
            @Override
            protected void runWithResult(AccountStatusModel result) {
                status[0] = result;
            }
        }, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status[0] != null;
            }
        });
        // The male choice made before accepting is read back from the server's account status.
        assertEquals(Boolean.TRUE, status[0].IsMan);
    }

    @Test
    public void logInWorksWithTheSignedUpAccountAndWrongOrEmptyInputShowsItsMessage() throws Exception {
        String email = "joost" + System.nanoTime() + "@mail.example";
        signUp(email, "geheim");
        // A new activity and logout make the login start from a logged-out state with the account
        // already existing.
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        app.logout();

        click(R.id.log_in_button);
        click(R.id.mmt_fragment_login_button);
        // Checked right after the click without waiting: empty fields are refused before any
        // server call.
        assertTrue(messageIs(R.string.onboarding_log_in_status_invalid_usernae));

        ((EditText) activity.findViewById(R.id.login_username)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText("fout");
        click(R.id.mmt_fragment_login_button);
        // A wrong password is refused by the server, so its message only shows after the answer
        // arrives.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return messageIs(R.string.onboarding_log_in_status_invalid_password);
            }
        });
        assertFalse(app.isLoggedIn());

        ((EditText) activity.findViewById(R.id.login_password)).setText("geheim");
        click(R.id.mmt_fragment_login_button);
        waitForWelcome();
        assertTrue(app.isLoggedIn());
    }

    @Test
    public void signingUpWithAnAddressThatHasAnAccountShowsItsMessageAndGoesNoFurther() throws Exception {
        String email = "lotte" + System.nanoTime() + "@mail.example";
        signUp(email, "geheim");
        activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        app.logout();

        // fillSignUp does not wait for the welcome fragment, because this sign-up is expected to
        // be refused.
        fillSignUp(email, "anders");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return messageIs(R.string.onboarding_log_in_status_invalid_email);
            }
        });
        assertFalse(app.isLoggedIn());
        // The screen stays on sign-up: no welcome fragment replaces it.
        assertFalse(shown() instanceof WelcomeFragment);
    }

    @Test
    public void facebookSignInConnectsTheGivenAccountAndEndsQuietlyWithoutOne() throws Exception {
        // Without a sign-in token the Facebook flow ends without logging in or starting anything.
        click(R.id.sign_up_facebook);
        assertFalse(app.isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Session.setSignInToken("fb-" + System.nanoTime());
        click(R.id.sign_up_facebook);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.isLoggedIn();
            }
        });
        // The login restarts onboarding with an extra that makes the new activity open straight on
        // the welcome fragment.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBooleanExtra(FacebookWrapper.EXTRA_FACEBOOK_LOGGED_IN, false));
        activity = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        assertTrue(shown() instanceof WelcomeFragment);
    }

    @Test
    public void googleSignInConnectsTheGivenAccount() throws Exception {
        GoogleApiClient.setSignInAccount("ruud" + System.nanoTime() + "@gmail.example");
        click(R.id.sign_up_google);
        waitForWelcome();
        assertTrue(app.isLoggedIn());
    }

    @Test
    public void googleSignInEndsWithoutAnAccountAndGoesOnAfterTheConsentScreen() throws Exception {
        // No account is set, so sign-in ends and the sign-up fragment stays.
        click(R.id.sign_up_google);
        assertFalse(app.isLoggedIn());
        assertTrue(shown() instanceof SignUpFragment);

        // The user grants access on Google's consent screen and comes back
        GoogleApiClient.setSignInAccount("eva" + System.nanoTime() + "@gmail.example");
        // Delivers the consent screen's result with request code 2; with an account now set the
        // sign-in goes on to the welcome fragment.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        waitForWelcome();
        assertTrue(app.isLoggedIn());
    }

    @Test
    public void googleFailureWithoutResolutionIsReportedAndTheNextTryConnects() throws Exception {
        final int[] failure = {-1};
        // Built directly so the failure reason reaches this listener without going through the
        // activity.
        GooglePlusWrapper google = new GooglePlusWrapper(new LoginListener() {
            public void onLoginSuccess() {
            }

            public void onLoginFailed(int reason) {
                failure[0] = reason;
            }

            public void onSetupFinished() {
            }
        }, app, activity);
        // A network error (7) has no resolution; Play Services' own dialog tells the user
        google.onConnectionFailed(new ConnectionResult(7));
        // The failure is reported to the listener as MISSING_PLAY_SERVICES.
        assertEquals(OnboardingActivity.MISSING_PLAY_SERVICES, failure[0]);

        GoogleApiClient.setSignInAccount("tim" + System.nanoTime() + "@gmail.example");
        // The same wrapper is used again, showing that a failed connection does not block the next
        // try.
        google.startSignUp();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.isLoggedIn();
            }
        });
    }

    @Test
    public void skipLeadsToTheStartScreen() {
        click(R.id.skip_log_in);
        assertStartScreen(shadowOf(activity).getNextStartedActivity());
        // Skipping creates no session.
        assertFalse(app.isLoggedIn());
    }

    /**
     * Waits for the welcome fragment, so it only suits addresses the server accepts.
     */
    private void signUp(String email, String password) throws Exception {
        fillSignUp(email, password);
        waitForWelcome();
    }

    private void fillSignUp(String email, String password) {
        click(R.id.sign_up_email);
        ((EditText) activity.findViewById(R.id.sign_up_full_name)).setText("Test Loper");
        ((EditText) activity.findViewById(R.id.sign_up_email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.sign_up_password)).setText(password);
        click(R.id.sign_up_button);
    }

    private void assertStartScreen(Intent intent) {
        // The start screen is reached with the action that bypasses MainActivity's login gate.
        assertEquals(OnboardingActivity.SKIP_LOGIN, intent.getAction());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    private boolean messageIs(int resId) {
        TextView message = (TextView) activity.findViewById(R.id.login_message);
        // Requires the message to be visible as well as to hold the text, so a hidden message with
        // stale text does not count.
        return message.getVisibility() == View.VISIBLE && message.getText().toString().equals(activity.getString(resId));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_activity_container);
    }

    /**
     * Idling after the click runs fragment changes and handlers posted by the click.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForWelcome() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown() instanceof WelcomeFragment;
            }
        });
    }

    /** Lets the main looper run the server's answers until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks before sleeping, so a condition that already holds costs no wait; after 10 s the
        // test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
