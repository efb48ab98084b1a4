/*
 * Builds spoken coaching messages as ordered lists of mp3 asset paths and hands them, with a
 * priority, to BackgroundMediaPlayer. Each public event method creates a list, adds clip names
 * through helpers, and then calls play. The helpers turn numbers, durations, speed or pace, heart
 * rate, goal progress, kcal milestones and tile-game standing into clip names. Clip paths are
 * built as audiocoaching/<actor>/<name>.mp3, with the actor read from settings each time a clip is
 * added, while waypoint clips come from one shared folder. Some helpers write state back into
 * RunData and HexagonState so that kcal milestones and tile-game announcements are not spoken
 * twice.
 */
package nl.jalnedex.core.audio;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.HardloopspelManager;
import nl.jalnedex.core.activity.HexagonState;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.math.MathUtils;

/**
 * Keeps only the application reference and reads settings and run data on every call, so each
 * message reflects the settings at the moment it is built.
 */
public class AudioCoach
{
	private BaseApplication _app;
	private Context _context;
	/**
	 * Seeded with the current time in the constructor; getName uses it to pick a random variant of
	 * a clip.
	 */
	private Random _random = new Random();
	private String[] _currentPlaylist;

	/**
	 * Priority levels passed unchanged to BackgroundMediaPlayer; the one-argument play uses
	 * PRIORITY_NORMAL.
	 */
	public static final int PRIORITY_LOW = 0;
	public static final int PRIORITY_NORMAL = 1;
	public static final int PRIORITY_HIGH = 2;
	public static final int PRIORITY_HIGHEST = 3;

	/**
	 * Compared against the audio coach interval setting in kilometerDoorkomst and minuutDoorkomst
	 * to choose between interval-specific and generic phrasing.
	 */
	public static final String INTERVAL_1MIN = "1min";
	public static final String INTERVAL_5MIN = "5min";
	public static final String INTERVAL_1KM = "1km";
	public static final String INTERVAL_1MI = "1mi";
	public static final String INTERVAL_500M = "500m";
	public static final String INTERVAL_5KM = "5km";
	public static final String INTERVAL_10KM = "10km";

	public static final String ACTOR_DOLF = "dolf";


	public static final String ACTOR_PAUL = "paul";


	public static final String ACTOR_CINDY = "cindy";

	public AudioCoach(BaseApplication app)
	{
		_app = app;
		_random.setSeed(new Date().getTime());
	}

	/**
	 * The returned string becomes a folder segment in every clip path that appendSingle builds.
	 */
	private String getActor()
	{
		return _app.getSettings().getAudioCoachActor();
	}

	/**
	 * When minimal coaching is on, the random motivational clips and the opening farewell in
	 * stopTijd are left out; factual content is still spoken.
	 */
	private boolean includeAanmoedigingen()
	{
		return !_app.getSettings().getIsMinimaleAudioCoaching();
	}

	//region Setup
	public void setContext(Context context)
	{
		_context = context;
	}
	//endregion

	// region Events
	public void startTraining()
	{

		// Picks start_1 or start_2 at random.
		List<String> playlist = createPlayList(getName("start", 2));
		play(playlist);
	}

	public void hervatTraining()
	{
		List<String> playlist = createPlayList("pauze_hervat");
		play(playlist, PRIORITY_LOW);
	}

	public void pauzeTraining()
	{
		List<String> playlist = createPlayList("pauze");
		play(playlist);
	}

	public void autopauzeTraining()
	{
		List<String> playlist = createPlayList("pauze_autopauze");
		play(playlist, PRIORITY_LOW);
	}

	public void stopTraining()
	{
		// Picks one of three closing clips and plays it above normal priority.
		List<String> playlist = createPlayList(getName("afsluiting", 3));
		play(playlist, PRIORITY_HIGH);
	}

	public void trainingHalverwege()
	{
		List<String> playlist = createPlayList("training_halverwege");
		play(playlist, PRIORITY_LOW);
	}

	public void doelGehaald()
	{
		List<String> playlist = createPlayList("doorkomst_doel_gehaald");
		play(playlist, PRIORITY_HIGHEST);
	}

	public void hardloopspelNieuweTegel()
	{
		List<String> playlist = createPlayList("hardloopspel_nieuwe_tegel");
		play(playlist, PRIORITY_HIGHEST);
	}
	public void hardloopspelTegelBinnen()
	{
		List<String> playlist = createPlayList("hardloopspel_tegel_binnen");
		play(playlist, PRIORITY_HIGHEST);
	}
	public void hardloopspelTegelVerlaten()
	{
		List<String> playlist = createPlayList("hardloopspel_tegel_verlaten");
		play(playlist, PRIORITY_HIGHEST);
	}

	public void stopTijd(float totaalAfstand, float gemiddeldeSnelheid)
	{
		List<String> playlist;
		// With minimal coaching the summary starts directly, without a farewell clip.
		if (includeAanmoedigingen())
		{
			playlist = createPlayList(getName("afsluiting", 3));
		}
		else
		{
			playlist = createPlayList();
		}
		appendSingle(playlist, "samenvatting-1");

		if (!_app.getSettings().speedUnitIsMetric())
		{
			// The formatter takes metres, so the kilometre value is scaled by 1000 first, as in
			// the other distance conversions in this class.
			totaalAfstand = _app.getRunData().getFormatter().convertDistanceToImperial(totaalAfstand * 1000);
		}


		appendNumberMetKomma(playlist, totaalAfstand);
		appendSingle(playlist, _app.getSettings().speedUnitIsMetric() ? "afstand_km" : "afstand_mi");

		appendSingle(playlist, "samenvatting-2");

		// Average speed is spoken as either a speed or a pace, depending on the display setting.
		appendSnelheidInJuisteEenheid(playlist, gemiddeldeSnelheid);

		if(_app.getSettings().getIsEnabledAudioCoachCalorieen())
		{
			// Passing true lets the final kcal milestone be spoken even if it equals the last one
			// already announced.
			appendKcal(playlist, true);
		}

		play(playlist);
	}

	/**
	 * @param type Type van de bezigheid, 1 = pauze, 99 = bewegen
	 * @param oefeningNummer Welke oefening
	 */
	public void startBezigheid(int duurInSecondes, int intensiteit_actueel, int type, int oefeningNummer, int oefeningAantal, IntervalBucket bucketVorigeInterval)
	{
		// The javadoc gives only type 1 as a pause and 99 as movement; the remaining type values
		// only select an activity-specific clip name further down.
		boolean isPauze = type == 1;

		List<String> playlist = createPlayList();

		// Encouragement is only spoken in sessions of at least 10 exercises, for the last ones (at
		// most 3 before the total), and only when type is 3 or higher.
		if(includeAanmoedigingen() && oefeningAantal >= 10 && ((oefeningAantal - oefeningNummer) <= 3) && type >= 3)
		{
			appendSingle(playlist, getName("motivatie_aanmoediging", 3));
		}
		// Halfway is the exercise whose number equals the rounded half of the total; with 12
		// exercises that is exercise 6.
		if(includeAanmoedigingen() && oefeningAantal >= 10 && (MathUtils.round(oefeningAantal / 2f) == oefeningNummer))
		{
			appendSingle(playlist, "training_halverwege");
		}

		if(isPauze)
		{
			appendSingle(playlist, "bezigheid_aanhef_pauze");
		}
		else
		{
			appendSingle(playlist, "bezigheid_aanhef");
		}

		// Without forced seconds, whole minutes are spoken without a trailing zero seconds.
		appendDuur(playlist, duurInSecondes, false);

		appendSingle(playlist, "intensiteit_" + intensiteit_actueel);

		// Type 99 always uses the generic movement clip; other types use a cycling or skating
		// variant when that activity is set, otherwise the plain variant.
		if (type == 99)
		{
			appendSingle(playlist, "bezigheid_bewegen");
		}
		// Activiteit 2 = fietsen, 8 = schaatsen
		else if(_app.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN)
		{
			appendSingle(playlist, "bezigheid_fietsen_" + type);
		}
		else if(_app.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_SCHAATSEN)
		{
			appendSingle(playlist, "bezigheid_schaatsen_" + type);
		}
		else
		{
			appendSingle(playlist, "bezigheid_" + type);
		}

		// The target heart rate zone is announced only while a heart rate is being measured, that
		// is, above zero.
		if (_app.getRunData().getHeartBpm() > 0)
		{
			appendSingle(playlist, "doorkomst_hartslagzone_intro");
			appendSingle(playlist, "doorkomst_hartslagzone_" + intensiteit_actueel);
		}

		// The summary of the previous interval also guards the helpers below: appendHartslag
		// dereferences the bucket without a null check.
		if (bucketVorigeInterval != null
				&& _app.getSettings().getIsEnabledAudioCoachOefeningSamenvatting())
		{
			appendSingle(playlist, "doorkomst_interval_snelheid");
			appendSnelheidInJuisteEenheid(playlist, (float)bucketVorigeInterval.speed);
			appendHartslag(playlist, bucketVorigeInterval);

			if(_app.getSettings().getIsEnabledAudioCoachTotalen())
			{
				appendSingle(playlist, "doorkomst_totaal_tijd-1");
				long runningTimeSeconds = _app.getRunData().getRunningTime();
				// Total running time in seconds is spoken as minutes.
				appendNumber(playlist, MathUtils.round(runningTimeSeconds / 60));
				appendSingle(playlist, "doorkomst_totaal_tijd-2");


				appendSingle(playlist, "doorkomst_totaal_snelheid");
				appendSnelheidInJuisteEenheid(playlist, _app.getRunData().getAverageSpeed());
			}

			appendVoortgang(playlist, bucketVorigeInterval);

			if(_app.getSettings().getIsEnabledAudioCoachCalorieen())
			{
				appendKcal(playlist, false);
			}

			// Tile-game coaching runs last so that its position news ends the message.
			appendDoorkomstTegelcoaching(playlist);
		}

		// Exercise changes use high priority, above the normal level used for distance and minute
		// splits.
		play(playlist, PRIORITY_HIGH);
	}

	public void stopBezigheid()
	{
	}


	/**
	 * Speaks a distance split: an opening, the split distance, the speed over the last stretch,
	 * heart rate, optional totals, goal progress, kcal and tile-game standing.
	 */
	public void kilometerDoorkomst(float kilometer, float snelheidAfgelopenKilometer, IntervalBucket bucket)
	{
		List<String> playlist = createPlayList();


		// From here on, kilometer holds miles when the speed unit is imperial.
		if(!_app.getSettings().speedUnitIsMetric())
			kilometer = _app.getRunData().getFormatter().convertDistanceToImperial(kilometer * 1000);

		// This is an exact float comparison, so only a value of exactly 1 (km, or mi in imperial
		// units) gives the first-kilometre phrase, and only for the 1km or 1mi interval. With any
		// other interval, 1 is spoken as a number.
		if(kilometer == 1 && (INTERVAL_1KM.equals(_app.getSettings().getAudioCoachInterval()) || INTERVAL_1MI.equals(_app.getSettings().getAudioCoachInterval())))
		{
			appendSingle(playlist, "doorkomst_eerstekilometer");
		}
		else
		{
			if(includeAanmoedigingen())
			{
				appendSingle(playlist, getName("motivatie_neutraal", 6));
			}

			appendSingle(playlist, "doorkomst_kilometer-1");
			appendNumberMetKomma(playlist, kilometer);
			appendSingle(playlist, _app.getSettings().speedUnitIsMetric() ? "doorkomst_kilometer-2" : "doorkomst_mile-2");
		}

		// Only the 1km interval gets the per-kilometre or per-mile speed clip; every other
		// interval, 1mi included, uses the generic interval speed clip.
		if(_app.getSettings().getAudioCoachInterval().equals(INTERVAL_1KM))
		{
			appendSingle(playlist, _app.getSettings().speedUnitIsMetric() ? "doorkomst_snelheid" : "doorkomst_snelheid_mile");
		}
		else
		{
			appendSingle(playlist, "doorkomst_interval_snelheid");
		}

		appendSnelheidInJuisteEenheid(playlist, snelheidAfgelopenKilometer);

		appendHartslag(playlist, bucket);

		if(_app.getSettings().getIsEnabledAudioCoachTotalen())
		{
			appendSingle(playlist, "doorkomst_totaal_tijd-1");
			long runningTimeSeconds = _app.getRunData().getRunningTime();
			appendNumber(playlist, MathUtils.round(runningTimeSeconds / 60));
			appendSingle(playlist, "doorkomst_totaal_tijd-2");

			appendSingle(playlist, "doorkomst_totaal_snelheid");
			appendSnelheidInJuisteEenheid(playlist, _app.getRunData().getAverageSpeed());

		}

		appendVoortgang(playlist, bucket);

		if(_app.getSettings().getIsEnabledAudioCoachCalorieen())
		{
			appendKcal(playlist, false);
		}

		appendDoorkomstTegelcoaching(playlist);

		play(playlist);
	}

	/**
	 * Same structure as kilometerDoorkomst, but the split is counted in minutes and the optional
	 * totals report distance instead of time.
	 */
	public void minuutDoorkomst(int minuut, float snelheidAfgelopenMinuut, IntervalBucket bucket)
	{
		List<String> playlist = createPlayList();


		// Minute 1 has its own clip and skips the motivation and the spoken minute number.
		if(minuut == 1)
		{
			appendSingle(playlist, "doorkomst_eersteminuut");

		}
		else
		{
			if(includeAanmoedigingen())
			{
				appendSingle(playlist, getName("motivatie_neutraal", 6));
			}

			appendSingle(playlist, "doorkomst_minuut-1");
			appendNumber(playlist, minuut);
			appendSingle(playlist, "doorkomst_minuut-2");
		}

		if(_app.getSettings().getAudioCoachInterval().equals(INTERVAL_1MIN))
		{
			appendSingle(playlist, "doorkomst_minuut_snelheid-1");
		}
		else
		{
			appendSingle(playlist, "doorkomst_interval_snelheid");
		}

		appendSnelheidInJuisteEenheid(playlist, snelheidAfgelopenMinuut);

		appendHartslag(playlist, bucket);

		if(_app.getSettings().getIsEnabledAudioCoachTotalen())
		{
			appendSingle(playlist, "doorkomst_totaal_afstand-1");
			// RunData distance is in metres; metric divides by 1000, and imperial passes metres to
			// the formatter.
			float totaalAfstand = _app.getSettings().speedUnitIsMetric() ? _app.getRunData().getDistance() / 1000f
					: _app.getRunData().getFormatter().convertDistanceToImperial(_app.getRunData().getDistance());
			appendNumberMetKomma(playlist, totaalAfstand);
			appendSingle(playlist, _app.getSettings().speedUnitIsMetric() ? "afstand_km" : "afstand_mi");
			appendSingle(playlist, "doorkomst_totaal_afstand-2");

			appendSingle(playlist, "doorkomst_totaal_snelheid");
			appendSnelheidInJuisteEenheid(playlist, _app.getRunData().getAverageSpeed());
		}

		appendVoortgang(playlist, bucket);


		if(_app.getSettings().getIsEnabledAudioCoachCalorieen())
		{
			appendKcal(playlist, false);
		}

		appendDoorkomstTegelcoaching(playlist);

		play(playlist);
	}

	/**
	 * A shorter split message: distance, speed and heart rate only, with no totals, goal progress,
	 * kcal or tile coaching.
	 */
	public void tussentijdDoorkomst(float tussentijd, float snelheidAfgelopenTussentijd, IntervalBucket bucket)
	{
		List<String> playlist = createPlayList();

		if(includeAanmoedigingen())
		{
			appendSingle(playlist, getName("motivatie_neutraal", 6));
		}

		appendSingle(playlist, "doorkomst_kilometer-1");
		// tussentijd is taken as kilometres; for imperial it is converted via metres.
		appendNumberMetKomma(playlist, _app.getSettings().speedUnitIsMetric() ? tussentijd
				: _app.getRunData().getFormatter().convertDistanceToImperial(tussentijd * 1000));
		appendSingle(playlist, _app.getSettings().speedUnitIsMetric() ? "afstand_km" : "afstand_mi");
		appendSingle(playlist, "doorkomst_kilometer-2");

		appendSingle(playlist, "doorkomst_interval_snelheid");

		appendSnelheidInJuisteEenheid(playlist, snelheidAfgelopenTussentijd);

		appendHartslag(playlist, bucket);

		play(playlist);
	}

	/**
	 * Speaks the bucket's average heart rate, and its zone when settings map that rate to a zone
	 * above zero; nothing is added when the average is zero or negative.
	 */
	private void appendHartslag(List<String> playlist, IntervalBucket bucket)
	{
		int hartslag = bucket.getGemiddeldeHartslag();

		if (hartslag > 0)
		{
			appendSingle(playlist, "doorkomst_hartslag");
			appendNumber(playlist, hartslag);

			Integer zone = _app.getSettings().getHartslagzone(hartslag);
			if(zone != null && zone > 0)
			{
				appendSingle(playlist, "doorkomst_hartslagzone_intro");
				appendSingle(playlist, "doorkomst_hartslagzone_" + zone);
			}
		}
	}

	/**
	 * Speaks progress toward the registered goal, chosen by the goal type; nothing is added
	 * without a registration or goal, or for a goal type not listed in the switch.
	 */
	private void appendVoortgang(List<String> playlist, IntervalBucket bucket)
	{
		Inschrijving inschrijving = _app.getRunData().getInschrijving();
		if(inschrijving == null || !inschrijving.hasDoel())
		{
			return;
		}

		switch(inschrijving.getDoel())
		{
			case 0:
			case 5:
				// The target difference and target end time come from the registration, computed
				// over the current run data.
				int verschilInSeconden = inschrijving.getStreefVerschil(_app.getRunData());
				int streefEindTijd = inschrijving.getStreefEindTijd(_app.getRunData());

				// A difference of zero also counts as ahead and is spoken as a lead of 0 seconds.
				if (verschilInSeconden >= 0) // Voorsprong
				{
					if(includeAanmoedigingen())
					{
						appendSingle(playlist, getName("motivatie_doel_beter", 3));
					}

					appendSingle(playlist, "doorkomst_doel_voorsprong-1");
					// The absolute value is used because the clip already says whether it is a
					// lead or a deficit.
					appendDuur(playlist, Math.abs(verschilInSeconden), true);
					appendSingle(playlist, "doorkomst_doel_voorsprong-2");
				}
				else
				{
					if(includeAanmoedigingen())
					{
						appendSingle(playlist, getName("motivatie_doel_slechter", 3));
					}

					appendSingle(playlist, "doorkomst_doel_achterstand-1");
					appendDuur(playlist, Math.abs(verschilInSeconden), true);
					appendSingle(playlist, "doorkomst_doel_achterstand-2");
				}

				// Every time-based goal ends with the projected finish time, with seconds always
				// included.
				appendSingle(playlist, "doorkomst_doel_eindtijd");
				appendDuur(playlist, streefEindTijd, true);

				break;
			case 4:
				appendSingle(playlist, "doorkomst_doel_kcal-1");
				// The remaining kcal is spoken as is; once the goal is passed it turns negative
				// and appendNumber adds nothing, leaving only the surrounding clips.
				appendNumber(playlist, inschrijving.DoelKcal - _app.getRunData().getKcal());
				appendSingle(playlist, "doorkomst_doel_kcal-2");
				break;
			case 1:

				appendSingle(playlist, "doorkomst_doel_afstand-1");

				// Remaining distance in metres, converted to kilometres or to miles for speech.
				float afstandInMeters = inschrijving.AfstandInMeters - _app.getRunData().getDistance();
				appendNumberMetKomma(playlist, _app.getSettings().speedUnitIsMetric() ? afstandInMeters / 1000f
						: _app.getRunData().getFormatter().convertDistanceToImperial(afstandInMeters));

				appendSingle(playlist, _app.getSettings().speedUnitIsMetric() ? "afstand_km" : "afstand_mi");
				appendSingle(playlist, "doorkomst_doel_afstand-2");
				break;
			case 2:
				appendSingle(playlist, "doorkomst_doel_tijd-1");

				long seconden = (inschrijving.StreeftijdInSecondes - _app.getRunData().getRunningTime());
				// Remaining seconds are rounded to whole minutes; for example, 150 s becomes
				// round(2.5).
				appendNumber(playlist, MathUtils.round(seconden / 60f));

				appendSingle(playlist, "doorkomst_doel_tijd-2");
				break;
			case 3:

				float doel = inschrijving.DoelSnelheid;
				float gemiddeldeSnelheid = _app.getRunData().getAverageSpeed();
				// A positive difference means the average speed is below the goal speed, so the
				// runner is too slow.
				float verschil = doel - gemiddeldeSnelheid;
				if(!_app.getSettings().speedUnitIsMetric())
					verschil = _app.getRunData().getFormatter().convertSpeedToImperial(verschil);

				// Differences under 0.1 in the spoken unit count as on target; the check is made
				// after any imperial conversion.
				if(Math.abs(verschil) < 0.1) {
					if(includeAanmoedigingen())
					{
						appendSingle(playlist, getName("motivatie_doel_beter", 3));
					}

					appendSingle(playlist, "doorkomst_doel_gelijk");
				}

				else if(verschil > 0) {
					if(includeAanmoedigingen())
					{
						appendSingle(playlist, getName("motivatie_doel_slechter", 3));
					}

					appendSingle(playlist, "doorkomst_doel_langzamer-1");
					appendNumberMetKomma(playlist, Math.abs(verschil));
					appendSingle(playlist, _app.getSettings().speedUnitIsMetric() ? "snelheid_uitroep" : "snelheid_uitroep_miles");
					appendSingle(playlist, "doorkomst_doel_langzamer-2");
				}
				else if(verschil < 0) {
					if(includeAanmoedigingen())
					{
						appendSingle(playlist, getName("motivatie_doel_beter", 3));
					}

					appendSingle(playlist, "doorkomst_doel_sneller-1");
					appendNumberMetKomma(playlist, Math.abs(verschil));
					appendSingle(playlist, _app.getSettings().speedUnitIsMetric() ? "snelheid_uitroep" : "snelheid_uitroep_miles");
					appendSingle(playlist, "doorkomst_doel_sneller-2");
				}

				break;
			case 6:

				// The zone of the bucket's average heart rate is compared with the goal zone; an
				// unmapped heart rate (null zone) adds nothing.
				if(bucket != null)
				{
					Integer huidigeZone = _app.getSettings().getHartslagzone(bucket.getGemiddeldeHartslag());

					if(huidigeZone != null && huidigeZone > inschrijving.DoelHartslagZone)
					{
						appendSingle(playlist, "doorkomst_hartslag_tehoog");
					}
					else if(huidigeZone != null && huidigeZone == inschrijving.DoelHartslagZone)
					{
						appendSingle(playlist, "doorkomst_hartslag_gelijk");
					}
					else if(huidigeZone != null && huidigeZone < inschrijving.DoelHartslagZone)
					{
						appendSingle(playlist, "doorkomst_hartslag_telaag");
					}
				}
				break;
		}
	}

	/**
	 * Adds tile-game coaching only when the game is enabled and a current hexagon state exists.
	 */
	private void appendDoorkomstTegelcoaching(List<String> playlist)
	{
		HardloopspelManager hardloopspelManager = _app.getHardloopspelManager();
		HexagonState hexState = hardloopspelManager.getCurrentHexagonState();
		if(hardloopspelManager.isEnabled() && hexState != null)
		{
			Log.i("Audiocoach", "Tegelcoaching");
			appendHardloopspelTegelcoaching(playlist, hexState);
		}
	}

	private void appendHardloopspelTegelcoaching(List<String> playlist, HexagonState hexagonState)
	{
		// Positions are compared so that a lower number ranks higher: moving from position 5 at
		// the start to 3 now counts as a gain.
		int standBijStart = hexagonState.getPositie(hexagonState.getMijnKmBeginstand());
		int standNu = hexagonState.getPositie(hexagonState.getMijnKm());


		// laatstePositieAudiocoaching stops the same gained position from being announced at every
		// split; for example, 5 → 3 speaks 2 places gained and then position 3.
		if(standNu < standBijStart && standNu != hexagonState.laatstePositieAudiocoaching)
		{
			Log.i("Audiocoach", "hardloopspel " + standBijStart + " -> " + standNu);
			appendSingle(playlist, "hardloopspel_tegel_positie-1");
			appendNumber(playlist, standBijStart - standNu);
			appendSingle(playlist, "hardloopspel_tegel_positie-2");
			appendNumber(playlist, standNu);


			hexagonState.laatstePositieAudiocoaching = standNu;
		}

		//region Afstand tot volgende positie
		else if(standNu > 1)
		{
			Log.i("Audiocoach", "hardloopspel " + standBijStart + " -> " + standNu);

			appendSingle(playlist, "hardloopspel_tegel_tussenstand-1");

			// The target distance for position standNu - 1 minus the runner's own kilometres gives
			// the gap, in kilometres, that the speech is based on.
			double afstandTotVolgendePositie = hexagonState.getAfstandVoorPositie(standNu - 1);
			double afstandInKilometer = afstandTotVolgendePositie - hexagonState.getMijnKm();
			appendNumberMetKomma(playlist, _app.getSettings().speedUnitIsMetric() ? (float)afstandInKilometer
					: _app.getRunData().getFormatter().convertDistanceToImperial((float)afstandInKilometer * 1000));
			appendSingle(playlist, _app.getSettings().speedUnitIsMetric() ? "afstand_km" : "afstand_mi");


			appendSingle(playlist, "hardloopspel_tegel_tussenstand-2");
			appendNumber(playlist, standNu - 1);
		}
		//endregion

		if (standNu < standBijStart && hexagonState.isTegelkoning(standNu)
				&& _app.getSettings().getIsMan() != null && _app.getSettings().getIsMan()
				&& !hexagonState.audiocoachingTegelkoning)
		{
			hexagonState.audiocoachingTegelkoning = true;
			appendSingle(playlist, "hardloopspel_virtueel_tegelkoning");
		}

		if (standNu < standBijStart && hexagonState.isTegelkoningin(standNu)
				&& _app.getSettings().getIsMan() != null && !_app.getSettings().getIsMan()
				&& !hexagonState.audiocoachingTegelkoningin)
		{
			hexagonState.audiocoachingTegelkoningin = true;
			appendSingle(playlist, "hardloopspel_virtueel_tegelkoningin");
		}

		// The plus title depends on the plus account setting instead of on gender.
		if (standNu < standBijStart && hexagonState.isPluskoning(standNu)
				&& _app.getSettings().getHasPlusAccountSetting()
				&& !hexagonState.audiocoachingPluskoning)
		{
			hexagonState.audiocoachingPluskoning = true;
			appendSingle(playlist, "hardloopspel_virtueel_pluskoning");
		}
	}

	/**
	 * Announces the largest listed kcal value below the kcal burned so far; only values with a
	 * recorded clip can be spoken.
	 */
	private void appendKcal(List<String> playlist, boolean isIncludeFirst)
	{
		int kcal = _app.getRunData().getKcal();
		/**
		Gebruik alleen een geluidje als afgerond op een aantal kcal. Als je minder verbrand, dan hoef je er ook niet
		over te praten.
		*/
		int[] audioKcal = new int[] {
				35,
				39,
				40,
				50,
				60,
				75,
				85,
				95,
				105,
				115,
				120,
				125,
				130,
				135,
				140,
				160,
				175,
				195,
				200,
				204,
				220,
				230,
				260,
				265,
				330,

				350,
				360,
				450,
				550,
				630,
				900,
		};

		int kcalMax = 0;
		// Relies on the array being ascending: the loop stops at the first value not below kcal.
		// For example, 100 kcal gives 95, and 35 kcal or less gives 0, which speaks nothing.
		for(int audioReeks : audioKcal)
		{
			if(audioReeks < kcal)
			{
				kcalMax = audioReeks;
			}
			else
			{
				break;
			}
		}

		// A milestone is spoken only when it is above the last one announced, unless
		// isIncludeFirst forces it; the value is then stored in RunData for the next comparison.
		if (kcalMax > 0 && (kcalMax > _app.getRunData().previousKcalAudioCoach || isIncludeFirst))
		{
			appendSingle(playlist, "calorieen_intro");
			appendSingle(playlist, "calorieen_" + kcalMax);
			appendSingle(playlist, "calorieen_outro");

			_app.getRunData().previousKcalAudioCoach = kcalMax;
		}
	}
	// endregion

	public void liveAanmoedigingOntvangen() {
		List<String> playlist = createPlayList("live_aanmoediging_ontvangen");
		play(playlist, PRIORITY_NORMAL);
	}

	public void liveAanmoedigingLikeOntvangen() {
		List<String> playlist = createPlayList("live_aanmoediging_like");
		play(playlist, PRIORITY_NORMAL);
	}

	public void liveAanmoedigingBerichtOntvangen() {
		List<String> playlist = createPlayList("live_aanmoediging_bericht");
		play(playlist, PRIORITY_NORMAL);
	}

	/**
	 * Adds a clip chosen by the cheer id after the generic received clip.
	 */
	public void liveAanmoedigingOntvangen(int aanmoedigingId)
	{
		List<String> playlist = createPlayList("live_aanmoediging_ontvangen");
		appendSingle(playlist, "live_aanmoediging_" + aanmoedigingId);
		play(playlist, PRIORITY_NORMAL);
	}

	// region Waypoints

	public void waypoint(String audioFragmentKey)
	{
		List<String> playlist = createPlayList();
		appendWaypoint(playlist, audioFragmentKey);
		play(playlist, PRIORITY_HIGH);

	}
	// endregion

	private String getName(String baseName, int max)
	{
		// nextInt(max) yields 0 to max - 1, so the suffix runs from 1 to max; for example, max 3
		// gives _1, _2 or _3.
		return baseName + "_" + (_random.nextInt(max) + 1);
	}

	/**
	 * Each given name goes through appendSingle, so the names become full actor-specific mp3
	 * paths.
	 */
	private List<String> createPlayList(String... str)
	{
		List<String> playlist = new ArrayList<String>();
		appendMultiple(playlist, str);
		return playlist;
	}

	private void appendMultiple(List<String> playlist, String... str)
	{
		for(String mp3 : str)
		{
			appendSingle(playlist, mp3);
		}
	}

	/**
	 * Plays the welcome clip of the given actor directly, without the enableAudioCoach check that
	 * play applies.
	 */
	public void introductie(String actor)
	{
		String[] array = new String[]{"audiocoaching/" + actor + "/welkom.mp3"};
		BackgroundMediaPlayer.playInBackground(_app, _app.getApplicationContext(), array, PRIORITY_NORMAL);
	}

	/**
	 * The actor is looked up for every clip, so a setting change takes effect from the next clip
	 * added.
	 */
	private void appendSingle(List<String> playlist, String path)
	{
		playlist.add("audiocoaching/" + getActor() + "/" + path + ".mp3");
	}

	private void appendWaypoint(List<String> playlist, String path)
	{
		playlist.add("audiocoaching/waypoints/" + path + ".mp3");
	}

	/**
	 * Delegates to BackgroundMediaPlayer's shared static state.
	 */
	public void resetState() {
		BackgroundMediaPlayer.resetState();
	}

	// region Playing
	private void play(List<String> playlist)
	{
		play(playlist, PRIORITY_NORMAL);
	}

	/**
	 * When the audio coach is disabled the whole message is dropped; building it still runs,
	 * including the state updates in appendKcal and tile coaching.
	 */
	private void play(List<String> playlist, int priority)
	{
		if(_app.getSettings().enableAudioCoach()) {
			String[] array = new String[playlist.size()];
			playlist.toArray(array);
			BackgroundMediaPlayer.playInBackground(_app, _app.getApplicationContext(), array, priority);
		}
	}
	//endregion

	// region Voice
	public void appendSnelheidInJuisteEenheid(List<String> playlist, float snelheid)
	{
		boolean metric = _app.getSettings().speedUnitIsMetric();
		if(_app.getSettings().showSnelheidInPace())
		{
			snelheid = MathUtils.round(RunData.calculatePaceFromSpeed(snelheid));
			appendDuur(playlist, (int)snelheid, true);
			appendSingle(playlist, metric ? "snelheid_tempo" : "snelheid_tempo_mile");
		}
		else
		{
			if(!metric)
			{
				snelheid = _app.getRunData().getFormatter().convertSpeedToImperial(snelheid);
			}
			appendNumberMetKomma(playlist, snelheid);
			appendSingle(playlist, metric ? "snelheid_uitroep" : "snelheid_uitroep_miles");
		}
	}

	/**
	 * Speaks a value with at most one decimal. Example: 4.3 gives heelgetal 4 and decimal 3, so it
	 * is spoken as 4 komma 3; 2.96 rounds to 3.0, the decimal becomes 10, and the last branch
	 * speaks 3.
	 */
	private void appendNumberMetKomma(List<String> playlist, float kommagetal)
	{
		int heelgetal = (int)Math.floor(kommagetal);

		float kommagetal_1decimaal = MathUtils.round(kommagetal * 10) / 10f;
		// Rounding to one decimal first keeps float error from turning, for example, 4.3 into a
		// decimal of 2.
		int getal_decimaal = MathUtils.round((kommagetal_1decimaal  - heelgetal) * 10);

		if(getal_decimaal == 0)
		{
			appendNumber(playlist, heelgetal);
		}
		else if(getal_decimaal >= 1 && getal_decimaal <= 9)
		{
			appendNumber(playlist, heelgetal);
			appendSingle(playlist, "getal_komma");
			appendNumber(playlist, getal_decimaal);
		}
		else
		{
			appendNumber(playlist, heelgetal + 1);
		}
	}

	/**
	 * Negative numbers add nothing. Numbers from 101 to 199 become getal_100 plus the remainder,
	 * so 145 is getal_100, getal_5_en, getal_40; 100 itself is a multiple of ten, and 200 or more
	 * falls through to the generic getal clip.
	 */
	private void appendNumber(List<String> playlist, int aantal)
	{
		if (aantal >= 0)
		{
			if(aantal > 100 && aantal < 200)
			{
				// Bijvoorbeeld: 120 wordt uitgesproken als 100 en twintig
				appendSingle(playlist, "getal_100");
				appendNumber(playlist, aantal - 100);
			}
			else if (aantal <= 20) // 0 t/m 20
			{
				appendSingle(playlist, "getal_" + aantal);
			}
			else if (aantal % 10 == 0 && aantal <= 100) // Veelvoud van 10
			{
				appendSingle(playlist, "getal_" + aantal);

			}
			else if (aantal < 100) // Split getal op in eenheden en tiental
			{
				// Units are spoken before tens, so 47 becomes getal_7_en and then getal_40.
				int tienGetal = (int)Math.floor(aantal / 10.0f) * 10;
				int splitGetal = aantal % 10;

				appendSingle(playlist, "getal_" + splitGetal + "_en");
				appendSingle(playlist, "getal_" + tienGetal);
			}
			else
			{
				appendSingle(playlist, "getal");
			}
		}
	}

	/**
	 * Exactly 60 and exactly 90 seconds have their own clips whatever altijdSeconden is.
	 * Otherwise, 125 s is spoken as 2 minutes and 5 seconds, and 120 s as 2 minutes, or 2 minutes
	 * and 0 seconds when altijdSeconden is true.
	 */
	private void appendDuur(List<String> playlist, int aantalSeconden, boolean altijdSeconden)
	{

		if (aantalSeconden == 60)
		{ // Als er exact een minuut op de klok staat, ook zo zeggen ipv '1 minuut 0 seconden'
			appendSingle(playlist, "tijd_minuten_1");
		}
		else if (aantalSeconden == 90)
		{
			appendSingle(playlist, "tijd_minuten_1.5");
		}
		else if (aantalSeconden < 60)
		{
			appendNumber(playlist, aantalSeconden);
			appendSingle(playlist, "tijd_seconden");
		}
		else
		{
			appendMinuten(playlist, aantalSeconden);

			if (altijdSeconden || (aantalSeconden % 60 != 0))
			{
				appendSingle(playlist, "en");
				appendNumber(playlist, aantalSeconden % 60);
				appendSingle(playlist, "tijd_seconden");
			}
		}

	}

	/**
	 * Hours are split off only above 60 minutes: 3600 s is spoken as the tijd_minuten_60 clip, and
	 * 3900 s as 1 hour and 5 minutes. 30, 45 and 60 remaining minutes use their own clips.
	 */
	private void appendMinuten(List<String> playlist, int aantalSeconden)
	{
		int aantalMinuten = aantalSeconden / 60;
		if (aantalMinuten > 60)
		{
			int aantalUur = aantalSeconden / 3600;

			appendNumber(playlist, aantalUur);
			appendSingle(playlist, "tijd_uur");

			aantalMinuten = (aantalSeconden % 3600) / 60;
		}

		if ((aantalMinuten == 30) || (aantalMinuten == 45) || (aantalMinuten == 60))
		{
			appendSingle(playlist, "tijd_minuten_" + aantalMinuten);
		}
		else
		{
			appendNumber(playlist, aantalMinuten);
			appendSingle(playlist, "tijd_minuten");
		}
	}

	/**
	 * Uses the own clips for exactly 60 or 90 whole minutes; for example, 5400 s gives
	 * tijd_minuten_90. Any other value speaks only the whole hours and drops the leftover minutes.
	 */
	private void appendUur(List<String> playlist, int aantalSeconden)
	{
		int aantalMinuten = aantalSeconden / 60;
		int aantalUur = aantalSeconden / 3600;

		if ((aantalMinuten == 60) || (aantalMinuten == 90))
		{
			appendSingle(playlist, "tijd_minuten_" + aantalMinuten);
		}
		else
		{
			appendNumber(playlist, aantalUur);
			appendSingle(playlist, "tijd_uur");
		}

	}
	//endregion

}
