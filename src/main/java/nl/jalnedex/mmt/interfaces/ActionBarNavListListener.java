/*
 * Callback contract that takes a list of strings together with the ActionBar navigation listener
 * meant to handle it.
 */
package nl.jalnedex.mmt.interfaces;

import android.app.ActionBar;

import java.util.ArrayList;

public interface ActionBarNavListListener
{
	void setList(ArrayList<String> list, ActionBar.OnNavigationListener navListener);
}
