/*
 * Backs the sign-up form: name, password, email, newsletter and terms flags, plus a validation
 * message, live in bindroid trackable fields. One lazily built command runs the sign-up. The
 * command validates locally, then shows a non-cancelable progress dialog. It passes the form
 * values and mApp's device guid to ApiClient.Aanmelden with a result callback and an exception
 * callback. LoginViewModel's shared mapping turns status codes into text, and on success the user
 * is stored on mApp and the command's listeners are notified.
 */
package nl.jalnedex.mmt.viewmodels;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.bindroid.trackable.TrackableBoolean;
import com.bindroid.trackable.TrackableField;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.jalnedex.bindroid.commands.Command;
import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.LoginModel;
import nl.jalnedex.mmt.R;

public class SignUpViewModel extends BaseViewModel {
    public static final String NameProperty = "Name";
    public static final String PasswordProperty = "Password";
    public static final String EmailProperty = "Email";
    public static final String NewsletterProperty = "Newsletter";
    public static final String TermsAndConditionsProperty = "TermsAndConditions";

    public static final String ValidationMessageProperty = "ValidationMessage";

    private TrackableField<String> mName;
    public String getName() { return mName.get(); }
    public void setName(String value) { mName.set(value); }

    private TrackableField<String> mPassword;
    public String getPassword() { return mPassword.get(); }
    public void setPassword(String value) { mPassword.set(value); }

    private TrackableField<String> mEmail;
    public String getEmail() { return mEmail.get(); }
    public void setEmail(String value) { mEmail.set(value); }

    /**
     * The newsletter flag is sent with the request as the nieuwsbrief argument.
     */
    private TrackableBoolean mNewsletter;
    public boolean getNewsletter() { return mNewsletter.get(); }
    public void setNewsletter(boolean value) { mNewsletter.set(value); }

    private TrackableBoolean mTermsAndConditions;
    public boolean getTermsAndConditions() { return mTermsAndConditions.get(); }
    public void setTermsAndConditions(boolean value) { mTermsAndConditions.set(value); }

    private TrackableField<String> mValidationMessage;
    public String getValidationMessage() { return mValidationMessage.get(); }
    public void setValidationMessage(String value) { mValidationMessage.set(value); }

    private Command mSignUpCommand;

    public SignUpViewModel() {
        mName = new TrackableField<>();
        mPassword = new TrackableField<>();
        mEmail = new TrackableField<>();
        mNewsletter = new TrackableBoolean();
        mTermsAndConditions = new TrackableBoolean();
        mValidationMessage = new TrackableField<>();
    }

    /**
     * This uses the same cache-on-first-call pattern as the login command. The success callback
     * calls this getter again, so it notifies the listeners registered on the one cached Command.
     */
    public Command getSignUpCommand() {
        if (mSignUpCommand != null) {
            return mSignUpCommand;
        }
        else {
            mSignUpCommand = new Command() {
                @Override
                public boolean Invoke(View sender, Object... args) {
                    return doSignUp();
                }
            };
            return mSignUpCommand;
        }
    }

    /**
     * Checks name, email and password for emptiness in that order, then checks the email's shape.
     * Always returns false; success is reported later by notifying the command's listeners.
     */
    private boolean doSignUp() {
        boolean signedUp = false;

        // The empty checks come before the format check. An empty email and a malformed one both
        // report STATUS_INVALID_EMAIL, so they produce the same message.
        if (getName() == null ||  getName().length() == 0) {
            setValidationMessage(LoginViewModel.getValidationMessageForErrorType(mContext, LoginModel.STATUS_INVALID_NAME));
        }
        else if (getEmail() == null || getEmail().length() == 0) {
            setValidationMessage(LoginViewModel.getValidationMessageForErrorType(mContext, LoginModel.STATUS_INVALID_EMAIL));
        }
        else if (getPassword() == null || getPassword().length() == 0) {
            setValidationMessage(LoginViewModel.getValidationMessageForErrorType(mContext, LoginModel.STATUS_INVALID_PASSWORD));
        }
        else {
            Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
            // Trimming affects only this check; the address sent below is read again through
            // getEmail() as entered.
            Matcher m = p.matcher(getEmail().trim());
            boolean matchFound = m.matches();

            if (!matchFound) {
                setValidationMessage(LoginViewModel.getValidationMessageForErrorType(mContext, LoginModel.STATUS_INVALID_EMAIL));
            }
            else {
                final ProgressDialog progressDialog = new ProgressDialog(mContext);
                // Back and outside touches can't close the dialog, so it stays up until one of the
                // two callbacks dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getString(R.string.onboarding_mmt_sign_up_in_dialog));
                progressDialog.setTitle(getString(R.string.onboarding_sign_up));
                progressDialog.show();

                String password = getPassword();
                // The variable is final because the anonymous success callback reads it. It holds
                // the name as it was at submit time, so edits made while the request is pending do
                // not change what gets stored.
                final String fullName = getName();
                String emailAddress = getEmail();
                String uniqueDeviceId = mApp.getDeviceGuid();
                Boolean nieuwsbrief = getNewsletter();
                Boolean doNotCreateDuplicate = false;

                ApiClient client = new ApiClient(mApp);
                // Both flags are passed boxed as Boolean, and doNotCreateDuplicate is false on
                // every call.
                client.Aanmelden(emailAddress, password, fullName, uniqueDeviceId, nieuwsbrief, doNotCreateDuplicate, new TypedRunnable<LoginModel>() {
                    @Override
                    protected void runWithResult(LoginModel result) {
                        // context is gone, don't do anything
                        if (mContext == null)
                            return;
                        progressDialog.dismiss();
                        if (result.IsOk) {
                            mApp.setUserGuid(result.UserGuid);
                            mApp.setUserName(result.UserName);
                            // Besides the server's user name, sign-up also stores the full name
                            // entered in the form via setUserNaam.
                            mApp.setUserNaam(fullName);
                            getSignUpCommand().invokeListeners();
                        }
                        else {
                            // A rejected request is shown inline. Status codes outside
                            // LoginViewModel's six cases give a null message.
                            setValidationMessage(LoginViewModel.getValidationMessageForErrorType(mContext, result.Status));
                        }
                    }
                }, new TypedRunnable<Exception>() {
                    @Override
                    protected void runWithResult(Exception result) {
                        // context is gone, don't do anything
                        if (mContext == null)
                            return;
                        progressDialog.dismiss();
                        AlertDialog errorDialog = new AlertDialog.Builder(mContext).create();
                        // An exception raises a modal alert titled for sign-up, with one OK button
                        // that only closes it. The exception's details are not shown.
                        errorDialog.setTitle(getString((R.string.onboarding_sign_up)));
                        errorDialog.setMessage(getString(R.string.onboarding_log_in_error_dialog_wrong));
                        errorDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        errorDialog.show();
                    }
                });
            }
        }

        return signedUp;
    }
}
