/*
 * Runs the tile game for one run. loadTegelstand turns each server stand into a HexagonState kept
 * in RunData by tile id. On every data point, handleNewDataPoint picks the inschrijving's fixed
 * goal tile once its stand has loaded, has the audio coach announce it, and then adds the point's
 * distance to that tile's kilometres. Points that arrive before a tile is chosen are not counted
 * anywhere.
 */
package nl.jalnedex.core.activity;

import android.util.Log;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.api.models.HardloopspelTegelModel;

/**
 * The running game: keeps the standings of the tiles in RunData and adds the run's kilometres to
 * the tile the runner plays for, the goal tile of the inschrijving.
 */
public class HardloopspelManager {
	private static final String TAG = "Hardloopspel";

	private final BaseApplication app;

	public HardloopspelManager(BaseApplication app) {
		this.app = app;
	}

	/**
	 * Tile coaching is switched on in the settings.
	 */
	public boolean isEnabled() {
		return app.getSettings().getIsEnabledAudioCoachHardloopspel();
	}

	/**
	 * Drops the standings of earlier choices; the stand of the chosen tile is loaded next
	 * (loadTegelstand).
	 */
	public void startLoadingHexagonsInBackground() {
		app.getRunData().resetTegelState();
	}

	public void loadTegelstand(HardloopspelTegelModel model) {
		if (model == null || model.Tegel == null) {
			return;
		}
		Log.i(TAG, "Tegelstand geladen: " + model.Tegel.Naam);
		// A second stand for the same tile id replaces the first one, which starts that tile's
		// kilometres over from the server's figure.
		app.getRunData().hardloopspelTegelState.put(model.Tegel.Id, new HexagonState(model.Klassement));
	}

	public HexagonState getHexagonState(int id) {
		return app.getRunData().hardloopspelTegelState.get(id);
	}

	public HexagonState getCurrentHexagonState() {
		Integer id = app.getRunData().currentHardloopspelTegelId;
		// Null while no tile is chosen or its stand has not been loaded.
		return id == null ? null : getHexagonState(id);
	}

	/**
	 * @param afstand metres since the previous point
	 */
	public void handleNewDataPoint(DataPoint point, float afstand) {
		RunData runData = app.getRunData();
		Inschrijving inschrijving = runData.getInschrijving();

		// The tile is chosen only once per run: currentHardloopspelTegelId must still be null, the
		// goal tile must be fixed, and its stand must already be loaded.
		if (runData.currentHardloopspelTegelId == null && inschrijving != null && inschrijving.DoelHardloopspelFixedTegelId
				&& getHexagonState(inschrijving.DoelHardloopspelTegelId) != null) {
			runData.currentHardloopspelTegelId = inschrijving.DoelHardloopspelTegelId;
			if (isEnabled()) {
				// A beginstand of 0 means the runner had no kilometres in this tile yet, which
				// selects hardloopspelNieuweTegel over hardloopspelTegelBinnen.
				if (getCurrentHexagonState().getMijnKmBeginstand() == 0) {
					app.getAudioCoach().hardloopspelNieuweTegel();
				} else {
					app.getAudioCoach().hardloopspelTegelBinnen();
				}
			}
		}

		HexagonState state = getCurrentHexagonState();
		if (state != null) {
			// Metres become kilometres, e.g. 25 m adds 0.025; this counting happens whether or not
			// coaching is enabled.
			state.mijnKm += afstand / 1000d;
		}
	}
}
