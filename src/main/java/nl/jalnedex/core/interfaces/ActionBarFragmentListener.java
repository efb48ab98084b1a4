/*
 * Callbacks a fragment uses to drive the host's action bar title, progress indicator and options.
 */
package nl.jalnedex.core.interfaces;

public interface ActionBarFragmentListener
{
  public void setTitle(String title);

  public void setProgressIndicator(boolean visible);

  public void setActionBarConfig(int options);
}
