/*
 * Attaches an ActivityKeyListener and detaches it; removal takes no argument, so implementers
 * track which listener is current.
 */
package nl.jalnedex.mmt.interfaces;

public interface ActivitySelectActivityListener
{
	void setKeyListener(ActivityKeyListener listener);

	void removeKeyListener();
}
