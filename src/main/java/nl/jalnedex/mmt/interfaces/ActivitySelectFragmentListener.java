/*
 * Receives the ViewHolder of a chosen ActivitySelectBaseFragmentBase list item, plus a
 * route-prepared notification.
 */
package nl.jalnedex.mmt.interfaces;

import nl.jalnedex.mmt.fragments.activity.select.ActivitySelectBaseFragmentBase;

public interface ActivitySelectFragmentListener
{
	void ListItemSelected(ActivitySelectBaseFragmentBase.ViewHolder vh);

	void RoutePrepared();
}
