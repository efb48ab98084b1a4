/*
 * Two no-argument callbacks: one to expand a pane, one to report a prepared route.
 */
package nl.jalnedex.mmt.interfaces;

public interface ActivityRouteFragmentListener
{
	void expandPane();

	void RoutePrepared();
}
