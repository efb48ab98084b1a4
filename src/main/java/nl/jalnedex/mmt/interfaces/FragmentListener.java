package nl.jalnedex.mmt.interfaces;

import android.support.v4.app.Fragment;

import nl.jalnedex.core.ui.Navigation;

public interface FragmentListener
{
	void MenuItemSelected(Navigation.MenuItems menuItem);

	/**
	 * The shorter overloads drop transition and addToBackStack, so the implementer decides what
	 * those default to.
	 */
	void replaceFragment(int containerId, Fragment replacement, int transition, boolean addToBackStack);

	void removeFragment(Fragment fragment, int transition);

	void replaceFragment(int containerId, Fragment replacement, int transition);

	void replaceFragment(int containerId, Fragment replacement);
}
