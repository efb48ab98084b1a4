/*
 * Common base for the app's fragments. On resume it pushes each subclass's action bar title and
 * configuration to the host activity, and on stop it switches the progress indicator off.
 */
package nl.jalnedex.mmt.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.mmt.interfaces.FragmentListener;

public abstract class BaseFragment extends Fragment {

    protected ActionBarFragmentListener mActionBarFragmentListener;
    protected FragmentListener mFragmentListener;

    public BaseFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each listener is stored only when the activity implements it. onResume and onStop use
        // the action bar listener without a null check, so the host must implement
        // ActionBarFragmentListener.
        if (activity instanceof ActionBarFragmentListener) {
            mActionBarFragmentListener = (ActionBarFragmentListener) activity;
        }

        if (activity instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActionBarFragmentListener.setTitle(getActionBarTitle());
        mActionBarFragmentListener.setActionBarConfig(getActionBarConfig());
    }

    @Override
    public void onStop() {
        super.onStop();
        mActionBarFragmentListener.setProgressIndicator(false);
    }

    public abstract String getActionBarTitle();

    public abstract int getActionBarConfig();

}
