/*
 * Holds one tile's ranking for the tile game. The constructor splits the server's Klassement into
 * the runner's own starting kilometres and the other runners, sorted most kilometres first, and
 * every ranking query scans that sorted list. HardloopspelManager adds the run's distance to
 * mijnKm, and clear puts it back to the starting figure. The public audiocoaching fields record
 * what has been announced and are reset by clear.
 */
package nl.jalnedex.core.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.jalnedex.core.api.models.HardloopspelTegelModel;

/**
 * The standings in one tile of the running game (from the server's Klassement) and the runner's
 * kilometres in it, those from before plus those of the current run.
 */
public class HexagonState {
	/**
	 * The other runners, most kilometres first
	 */
	private final List<HardloopspelTegelModel.HardloopspelTegelPositie> anderen = new ArrayList<HardloopspelTegelModel.HardloopspelTegelPositie>();
	/**
	 * Final: this is the figure clear restores mijnKm to.
	 */
	private final double mijnKmBeginstand;
	/**
	 * Package-private so HardloopspelManager can add each point's distance.
	 */
	double mijnKm;

	/**
	 * These four fields are reset by clear; nothing in this class reads them.
	 */
	public int laatstePositieAudiocoaching = 0;
	public boolean audiocoachingTegelkoning = false;
	public boolean audiocoachingTegelkoningin = false;
	public boolean audiocoachingPluskoning = false;

	public HexagonState(List<HardloopspelTegelModel.HardloopspelTegelPositie> klassement) {
		double beginstand = 0;
		if (klassement != null) {
			for (HardloopspelTegelModel.HardloopspelTegelPositie positie : klassement) {
				// The runner's own entry only supplies the start figure; if there are several, the
				// last one wins, and with none the start is 0.
				if (positie.IsIk) {
					beginstand = positie.Kilometers;
				} else {
					anderen.add(positie);
				}
			}
		}
		// Descending by Kilometers, so index 0 is the leader; getMaxKm, getAfstandVoorPositie and
		// isIemandVoor all rely on this order.
		Collections.sort(anderen, new Comparator<HardloopspelTegelModel.HardloopspelTegelPositie>() {
			@Override
			public int compare(HardloopspelTegelModel.HardloopspelTegelPositie a, HardloopspelTegelModel.HardloopspelTegelPositie b) {
				return Float.compare(b.Kilometers, a.Kilometers);
			}
		});
		mijnKmBeginstand = beginstand;
		mijnKm = beginstand;
	}

	/**
	 * Forgets the current run's kilometres and what was announced about them.
	 */
	public void clear() {
		mijnKm = mijnKmBeginstand;
		laatstePositieAudiocoaching = 0;
		audiocoachingTegelkoning = false;
		audiocoachingTegelkoningin = false;
		audiocoachingPluskoning = false;
	}

	/**
	 * The position (1 = first) that the given kilometres give among the others.
	 */
	public int getPositie(double km) {
		int positie = 1;
		for (HardloopspelTegelModel.HardloopspelTegelPositie ander : anderen) {
			// Strictly greater: a tie does not push the runner back, e.g. others at 12, 8 and 8
			// with km 8 give position 2.
			if (ander.Kilometers > km) {
				positie++;
			}
		}
		return positie;
	}

	public int getPosities() {
		// The others plus the runner.
		return anderen.size() + 1;
	}

	public double getMijnKm() {
		return mijnKm;
	}

	public double getMijnKmBeginstand() {
		return mijnKmBeginstand;
	}

	/**
	 * The kilometres of the leader among the others.
	 */
	public double getMaxKm() {
		return anderen.isEmpty() ? 0 : anderen.get(0).Kilometers;
	}

	/**
	 * The kilometres of the runner now at the given position among the others.
	 */
	public double getAfstandVoorPositie(int positie) {
		// The position is clamped to the list, e.g. with three others 0 or 1 read index 0 and 5
		// reads index 2; with no others get(0) throws IndexOutOfBoundsException.
		return anderen.get(Math.max(0, Math.min(positie, anderen.size()) - 1)).Kilometers;
	}

	/**
	 * No other man is ahead at this position.
	 */
	public boolean isTegelkoning(int positie) {
		return !isIemandVoor(positie, Boolean.TRUE);
	}

	/**
	 * No other woman is ahead at this position.
	 */
	public boolean isTegelkoningin(int positie) {
		return !isIemandVoor(positie, Boolean.FALSE);
	}

	/**
	 * First of everyone in the tile.
	 */
	public boolean isPluskoning(int positie) {
		// Position 1 means nobody is strictly ahead, so a runner tied with the leader still
		// counts.
		return positie == 1;
	}

	private boolean isIemandVoor(int positie, Boolean isMan) {
		// Checks the others ranked above the position, e.g. positie 3 looks at indexes 0 and 1;
		// positie 1 checks nobody and so is always king or queen.
		for (int i = 0; i < positie - 1 && i < anderen.size(); i++) {
			if (isMan.equals(anderen.get(i).IsMan)) {
				return true;
			}
		}
		return false;
	}
}
