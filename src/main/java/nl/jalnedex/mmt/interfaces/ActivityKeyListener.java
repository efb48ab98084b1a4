/*
 * Key-handling callbacks that return a Boolean: one for the menu-back press, one taking the same
 * arguments as Activity.onKeyDown.
 */
package nl.jalnedex.mmt.interfaces;

import android.view.KeyEvent;

public interface ActivityKeyListener
{
	Boolean onMenuBackDown();

	Boolean onKeyDown(int keyCode, KeyEvent event);
}
