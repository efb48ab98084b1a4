/*
 * Holds track and cheer fields; Cheers is a list of LiveModel itself, so nesting can recurse.
 */
package nl.jalnedex.core.api.models;

import java.util.List;

public class LiveModel {
	public int LiveTrackId;
	public boolean Ok;
	public List<LiveModel> Cheers;
	public boolean HasCheer;
	public String CheerMessage;
	public int PlayCheerSoundId;
	public int CheerBron;
	public String CheerFrom;
}
