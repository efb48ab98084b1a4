/*
 * Holds the login form's username, password and validation message in bindroid trackable fields,
 * and exposes one lazily built command that runs the login. Invoking the command first checks the
 * fields locally. If either field is empty, it writes a message into the validation field.
 * Otherwise it shows a progress dialog and passes the credentials to ApiClient with a result
 * callback and an exception callback. On success the user's identifiers are stored on mApp and the
 * command's listeners are notified; a rejected status becomes inline text, and an exception
 * becomes an alert dialog.
 */
package nl.jalnedex.mmt.viewmodels;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.bindroid.trackable.TrackableField;

import nl.jalnedex.bindroid.commands.Command;
import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.LoginModel;
import nl.jalnedex.mmt.R;

public class LoginViewModel extends BaseViewModel {
    public static final String UsernameProperty = "Username";
    public static final String PasswordProperty = "Password";
    public static final String ValidationMessageProperty = "ValidationMessage";

    /**
     * Each value sits in a TrackableField, so reads and writes go through get() and set(). The
     * constructor creates all three empty, which is why doLogin tests for null as well as length
     * zero.
     */
    private TrackableField<String> mUsername;
    public String getUsername() { return mUsername.get(); }
    public void setUsername(String value) { mUsername.set(value); }

    private TrackableField<String> mPassword;
    public String getPassword() { return mPassword.get(); }
    public void setPassword(String value) {  mPassword.set(value); }

    private TrackableField<String> mValidationMessage;
    public String getValidationMessage() { return mValidationMessage.get(); }
    public void setValidationMessage(String value) { mValidationMessage.set(value); }

    private Command mLoginCommand;

    public LoginViewModel() {
        mUsername = new TrackableField<>();
        mPassword = new TrackableField<>();
        mValidationMessage = new TrackableField<>();
    }

    /**
     * The command is created on first call and cached, so every caller gets the same instance. The
     * success callback calls this getter again, and so notifies the listeners registered on that
     * one instance.
     */
    public Command getLoginCommand() {
        if (mLoginCommand != null) {
            return mLoginCommand;
        }
        else {
            mLoginCommand = new Command() {
                @Override
                public boolean Invoke(View sender, Object... args) {
                    return doLogin();
                }
            };
            return mLoginCommand;
        }
    }

    private boolean doLogin() {
        // Username is checked before password, so when both are empty only the username message is
        // shown.
        if (getUsername() == null || getUsername().length() == 0) {
            setValidationMessage(getValidationMessageForErrorType(mContext, LoginModel.STATUS_INVALID_USERNAME));
        }
        else if (getPassword() == null || getPassword().length() == 0) {
            setValidationMessage(getValidationMessageForErrorType(mContext, LoginModel.STATUS_INVALID_PASSWORD));
        }
        else {
            // The dialog is shown before the request starts, and each callback dismisses it. A
            // callback that finds mContext null returns before reaching its dismiss call.
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.onboarding_logging_in_dialog));
            progressDialog.setTitle(getString(R.string.onboarding_log_in));
            progressDialog.show();

            ApiClient client = new ApiClient(mApp);
            client.Login(getUsername(), getPassword(), new TypedRunnable<LoginModel>() {
                @Override
                protected void runWithResult(LoginModel result) {
                    //context is gone, don't do anything
                    if (mContext == null)
                        return;
                    progressDialog.dismiss();
                    if(result.IsOk) {
                        Log.d("MmtLoginFragment", "Login with mmt completed");
                        mApp.setUserGuid(result.UserGuid);
                        mApp.setUserName(result.UserName);
                        // The photo URL is written only when the response carries an
                        // AccountStatus; otherwise setPasFotoUrl is not called.
                        if(result.AccountStatus != null) {
                            mApp.setPasFotoUrl(result.AccountStatus.PasfotoUrl);
                        }

                        getLoginCommand().invokeListeners();
                    }
                    else {
                        // A response that is not OK is shown inline, using the text mapped from
                        // the status it carries.
                        setValidationMessage(getValidationMessageForErrorType(mContext, result.Status));
                    }
                }
            }, new TypedRunnable<Exception>() {
                @Override
                protected void runWithResult(Exception result) {
                    // This is logged before the mContext check, so the failure is recorded even
                    // when the callback then returns early.
                    Log.d("MmtLoginFragment", "Login error");
                    //context is gone, don't do anything
                    if (mContext == null)
                        return;
                    progressDialog.dismiss();
                    // An exception gets a modal alert with one neutral OK button that only closes
                    // it; the exception's details are not shown.
                    AlertDialog errorDialog = new AlertDialog.Builder(mContext).create();
                    errorDialog.setTitle(getString(R.string.onboarding_log_in));
                    errorDialog.setMessage(getString(R.string.onboarding_log_in_error_dialog));
                    errorDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    errorDialog.show();
                }
            });
        }

        return false;
    }

    /**
     * The method is package-private and static so SignUpViewModel can map its status codes with
     * its own context. It returns null for any code outside the six cases below, and
     * setValidationMessage then stores that null.
     */
    static String getValidationMessageForErrorType(Context c, int errorType) {
        String validationMessage = null;
        switch (errorType) {
            case LoginModel.STATUS_INVALID_CREDENTIALS:
                validationMessage = c.getString(R.string.onboarding_log_in_status_invalid_credentials);
                break;
            case LoginModel.STATUS_INVALID_USERNAME:
                validationMessage = c.getString(R.string.onboarding_log_in_status_invalid_usernae);
                break;
            case LoginModel.STATUS_INVALID_PASSWORD:
                validationMessage = c.getString(R.string.onboarding_log_in_status_invalid_password);
                break;
            case LoginModel.STATUS_INVALID_NAME:
                validationMessage = c.getString(R.string.onboarding_log_in_status_invalid_name);
                break;
            case LoginModel.STATUS_INVALID_EMAIL:
                validationMessage = c.getString(R.string.onboarding_log_in_status_invalid_email);
                break;
            case LoginModel.STATUS_ERROR:
                validationMessage = c.getString(R.string.onboarding_log_in_status_error);
                break;
        }

        return validationMessage;
    }
}
