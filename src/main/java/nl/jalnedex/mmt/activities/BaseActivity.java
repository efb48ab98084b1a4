/*
 * Hosts fragments for the app's activities. Every replace goes through one four-argument method,
 * which applies the transition and can add to the back stack. A remove clears the whole back stack
 * when it has entries and removes the fragment itself only when it has none. The class also takes
 * action bar title, progress and visibility settings from fragments, and it stores the key
 * listener that subclasses consult.
 */
package nl.jalnedex.mmt.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.interfaces.ActivityKeyListener;
import nl.jalnedex.mmt.interfaces.FragmentListener;

/**
 * Base of the app's activities: fragment add/replace/remove for the hosted fragments, the action bar
 * for BaseFragments, and the key listener that gets Back and the home arrow first.
 * The int after the fragment is a transition: 1 fades, 2 slides open, anything else has none.
 */
public class BaseActivity extends FragmentActivity implements FragmentListener, ActionBarFragmentListener {

    /**
     * Only stored here; subclasses decide when to consult it.
     */
    protected ActivityKeyListener mKeyListener;

    public void SetKeyListener(ActivityKeyListener keyListener) {
        mKeyListener = keyListener;
    }

    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    @Override
    public void replaceFragment(int containerId, Fragment replacement) {
        // The short overloads default to no transition (0) and to adding the change to the back
        // stack.
        replaceFragment(containerId, replacement, 0, true);
    }

    @Override
    public void replaceFragment(int containerId, Fragment replacement, int transition) {
        replaceFragment(containerId, replacement, transition, true);
    }

    public void replaceFragment(int containerId, Fragment replacement, boolean addToBackStack) {
        replaceFragment(containerId, replacement, 0, addToBackStack);
    }

    @Override
    public void replaceFragment(int containerId, Fragment replacement, int transition, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // For transition 2, replace uses the opening slide, while removeFragment passes the
        // closing one.
        setTransition(transaction, transition, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(containerId, replacement);
        if (addToBackStack) {
            // Added without a name, so removeFragment can only pop all unnamed entries together.
            transaction.addToBackStack(null);
        }
        // The commit runs asynchronously on the main thread, and committing after the activity has
        // saved its state throws IllegalStateException.
        transaction.commit();
    }

    /**
     * A panel that came in through the back stack is closed by taking back what opened it, so Back
     * does not bring it again.
     */
    @Override
    public void removeFragment(Fragment fragment, int transition) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, not just the last. The
            // fragment and transition arguments are then ignored, and any panels stacked below are
            // closed as well.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Reached only with an empty back stack, so the fragment must have been added without one,
        // for example by addFragment.
        setTransition(transaction, transition, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.remove(fragment).commit();
    }

    private static void setTransition(FragmentTransaction transaction, int transition, int slide) {
        // Values other than 1 and 2, such as the default 0, leave the transaction without an
        // animation.
        if (transition == 1) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        } else if (transition == 2) {
            transaction.setTransition(slide);
        }
    }

    /**
     * Menu items are acted on only by the activities that offer them.
     */
    @Override
    public void MenuItemSelected(Navigation.MenuItems menuItem) {
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setProgressIndicator(boolean visible) {
        // Toggles the indeterminate progress spinner of the window's title or action bar.
        setProgressBarIndeterminateVisibility(visible);
    }

    @Override
    public void setActionBarConfig(int config) {
        // getActionBar is null when the window has no action bar, and the config is then ignored.
        if (getActionBar() != null) {
            // Config 2 hides the bar and every other value shows it; SignUpFragment, for example,
            // returns 2.
            if (config == 2) {
                getActionBar().hide();
            } else {
                getActionBar().show();
            }
        }
    }
}
