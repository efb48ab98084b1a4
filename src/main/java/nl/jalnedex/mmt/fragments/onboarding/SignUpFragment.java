/*
 * Shows the sign-up choices and sends every button tap to the host activity, which must implement
 * View.OnClickListener, or onCreateView throws ClassCastException. The action bar is hidden for
 * this screen.
 */
package nl.jalnedex.mmt.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;

/**
 * Lets the user choose how to sign up (Google+, Facebook, e-mail), log in or skip. The buttons are
 * handled by the host activity, which must implement View.OnClickListener.
 */
public class SignUpFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.onboarding_sign_up_fragment, container, false);

        // One listener serves all five buttons, so the host tells them apart by view id.
        View.OnClickListener onClickListener = (View.OnClickListener) getActivity();
        v.findViewById(R.id.sign_up_google).setOnClickListener(onClickListener);
        v.findViewById(R.id.sign_up_facebook).setOnClickListener(onClickListener);
        v.findViewById(R.id.sign_up_email).setOnClickListener(onClickListener);
        v.findViewById(R.id.log_in_button).setOnClickListener(onClickListener);
        v.findViewById(R.id.skip_log_in).setOnClickListener(onClickListener);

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
        // BaseActivity.setActionBarConfig hides the action bar for 2, so this screen has no action
        // bar.
        return 2;
    }
}
