/*
 * Notifies of a settings change, and of a language change together with a locale string.
 */
package nl.jalnedex.mmt.interfaces;

public interface SettingsListener
{
	public void SettingsChanged();

	public void LanguageChanged(String locale);
}
