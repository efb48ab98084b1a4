/*
 * Single no-argument hook through which an implementer sets up the action bar.
 */
package nl.jalnedex.mmt.interfaces;

public interface FragmentWithActionBar
{
	void configureActionBar();
}
