package nl.jalnedex.mmt.fragments.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bindroid.BindingMode;
import com.bindroid.ui.EditTextTextProperty;
import com.bindroid.ui.UiBinder;

import nl.jalnedex.bindroid.commands.CommandBinder;
import nl.jalnedex.bindroid.commands.CommandListener;
import nl.jalnedex.bindroid.converters.VisibilityConverter;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.interfaces.LoginListener;
import nl.jalnedex.mmt.viewmodels.LoginViewModel;

/**
 * Creates the UI which is used to log in
 */
public class MmtLoginFragment extends BaseFragment {

    /**
     * One view model per fragment instance. It is attached in onAttach, bound to the views in
     * onCreateView and detached in onDetach.
     */
    protected LoginViewModel mViewModel = new LoginViewModel();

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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.onboarding_login_fragment, container, false);

        // TWO_WAY keeps the field and the view model's Username in sync in both directions;
        // Password below works the same way.
        UiBinder.bind(new EditTextTextProperty((EditText)v.findViewById(R.id.login_username)), mViewModel, "Username",
                BindingMode.TWO_WAY);
        UiBinder.bind(new EditTextTextProperty((EditText)v.findViewById(R.id.login_password)), mViewModel, "Password",
                BindingMode.TWO_WAY);
        // The message's text and its visibility both come from ValidationMessage, which
        // VisibilityConverter maps to a visibility.
        UiBinder.bind(v, R.id.login_message, "Text", mViewModel, "ValidationMessage");
        UiBinder.bind(v, R.id.login_message, "Visibility", mViewModel, "ValidationMessage", new VisibilityConverter());

        CommandBinder.bind(v.findViewById(R.id.mmt_fragment_login_button), mViewModel.getLoginCommand());

        return v;
    }

    /**
     * Gets the action bar title
     * 
     * @return The title of the action bar
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.onboarding_log_in);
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

        // onAttach runs before onCreateView, so the view model is attached before any view is
        // bound to it.
        mViewModel.attach(activity);

        // Throws ClassCastException if the host activity does not implement LoginListener.
        final LoginListener loginListener = (LoginListener)activity;

        mViewModel.getLoginCommand().addCommandListener(new CommandListener() {
            @Override
            public boolean onBeforeInvoke() {
                // Verberg het toetsenbord
                HideKeyboard();

                // The keyboard is hidden first; whether the command goes on is left to the base
                // listener's result.
                return super.onBeforeInvoke();
            }

            @Override
            public void onAfterInvoke() {
                // The host is notified through onLoginSuccess whenever the command reaches
                // onAfterInvoke.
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

    /**
     * Verberg het keyboard
     */
    private void HideKeyboard() {
        // Assumes the fragment is still attached, since getActivity is not checked for null.
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = getActivity().getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (view != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
