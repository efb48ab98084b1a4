package nl.jalnedex.mmt.interfaces;

import android.support.v4.app.Fragment;

import nl.jalnedex.core.ui.Navigation;

public interface FragmentListener
{
	void MenuItemSelected(Navigation.MenuItems menuItems);

	/**
	 * The shorter overloads drop containerId and addToBackStack, so the implementer decides what
	 * those default to.
	 */
	void replaceFragment(int fragmentContainer, Fragment replacement, int containerId, boolean addToBackStack);

	void removeFragment(Fragment fragmentView, int containerId);

	void replaceFragment(int fragmentContainer, Fragment replacement, int containerId);

	void replaceFragment(int fragmentContainer, Fragment replacement);
}
