package nl.jalnedex.mmt.fragments.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bindroid.BindingMode;
import com.bindroid.ui.CompoundButtonCheckedProperty;
import com.bindroid.ui.EditTextTextProperty;
import com.bindroid.ui.UiBinder;

import nl.jalnedex.bindroid.commands.CommandBinder;
import nl.jalnedex.bindroid.commands.CommandListener;
import nl.jalnedex.bindroid.converters.VisibilityConverter;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.interfaces.LoginListener;
import nl.jalnedex.mmt.viewmodels.SignUpViewModel;

/**
 * Creates the UI to sign up
 */
public class MmtSignUpFragment extends BaseFragment {

    /**
     * One view model per fragment instance, attached in onAttach and detached in onDetach.
     */
    private SignUpViewModel mViewModel = new SignUpViewModel();

    /**
     * Runs when the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        // Restore state - Currently unused
        super.onResume();
    }

    /**
     * Runs when a new instance of the Fragment is created
     * 
     * @param savedInstanceState The saved state of the fragment
     * @return The rendered layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        View v = inflater.inflate(R.layout.onboarding_sign_up_email_fragment, container, false);

        UiBinder.bind(new EditTextTextProperty((EditText)v.findViewById(R.id.sign_up_full_name)), mViewModel, "Name",
                BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextProperty((EditText)v.findViewById(R.id.sign_up_password)), mViewModel, "Password",
                BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextProperty((EditText)v.findViewById(R.id.sign_up_email_address)), mViewModel, "Email",
                BindingMode.TWO_WAY);
        // The newsletter checkbox's checked state is bound two-way to Newsletter, like the text
        // fields above.
        UiBinder.bind(new CompoundButtonCheckedProperty((CheckBox)v.findViewById(R.id.checkbox_nieuwsbrief)), mViewModel,
                "Newsletter", BindingMode.TWO_WAY);

        // The message view reuses the id login_message. Its text and visibility both follow
        // ValidationMessage.
        UiBinder.bind(v, R.id.login_message, "Text", mViewModel, "ValidationMessage");
        UiBinder.bind(v, R.id.login_message, "Visibility", mViewModel, "ValidationMessage", new VisibilityConverter());

        CommandBinder.bind(v.findViewById(R.id.sign_up_button), mViewModel.getSignUpCommand());

        return v;
    }

    /**
     * Gets the action bar title
     * 
     * @return The title of the action bar
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.onboarding_sign_up);
    }

    /**
     * Gets the action bar configuration
     * 
     * @return A integer which represents an action bar configuration
     */
    @Override
    public int getActionBarConfig() {
        return 2;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host lacks LoginListener. The cast comes before attach,
        // so a failing host leaves the view model unattached.
        final LoginListener loginListener = (LoginListener)activity;
        mViewModel.attach(activity);

        mViewModel.getSignUpCommand().addCommandListener(new CommandListener() {
            @Override
            public boolean onBeforeInvoke() {
                return super.onBeforeInvoke();
            }

            @Override
            public void onAfterInvoke() {
                // A finished sign-up is reported through the same onLoginSuccess callback the
                // login screen uses.
                loginListener.onLoginSuccess();
            }
        });

    }

    @Override
    public void onDetach() {
        // The view model is detached before super.onDetach, the reverse of the attach order.
        mViewModel.detach();

        super.onDetach();
    }
}
