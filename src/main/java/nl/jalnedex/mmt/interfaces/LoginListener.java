/*
 * Reports a login success, a login failure with an int result code, and the end of setup.
 */
package nl.jalnedex.mmt.interfaces;

public interface LoginListener
{
	void onLoginSuccess();

	void onLoginFailed(int resultCode);

	void onSetupFinished();
}
