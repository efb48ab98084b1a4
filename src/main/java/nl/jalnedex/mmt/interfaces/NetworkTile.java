/*
 * Single hook that hands an ApiClient to an implementer so it can load its data.
 */
package nl.jalnedex.mmt.interfaces;

import nl.jalnedex.core.api.ApiClient;

public interface NetworkTile
{
	void loadData(ApiClient apiClient);
}
