/*
 * Shows the live target or exercise panel of a training and keeps it up to date. prepareTraining,
 * run on every resume, picks the panel. An inscription with exercises gets the exercise panel;
 * otherwise one with a goal gets the target panel, with captions set for the goal type.
 * updateDisplay refreshes the exercises first and the goal second, reading time, distance, speed,
 * calories and heart rate from the application's shared RunData and writing exercise progress and
 * completion flags back into it. Exercise changes, reached goals and the end of a training go to
 * the audio coach. The fragment subscribes to ActivitySubscriptionManager when its view is built
 * and unsubscribes in onDestroy.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.HexagonState;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.InschrijvingOefening;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.math.MathUtils;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivitySubscriptionManager;
import nl.jalnedex.mmt.interfaces.ActivityActivityListener;

/**
 * Fragment for showing the training information (during a training)
 *
 */
public class ActivityTargetFragment extends Fragment implements ActivityActivityListener {
    private static final String TAG = "TargetFragment";

    protected View pnlTargetAndExcersize;
    protected View pnlExcersize;
    protected View pnlTarget;

    protected TextView lblObjectiveTargetCaption;
    protected TextView lblObjectiveTargetTime;
    protected TextView lblObjectiveTargetTimeUnit;
    protected TextView lblObjectiveRemainingCaption;
    protected TextView lblObjectiveRemaining;
    protected View imgObjectivePositive;
    protected TextView lblObjectiveTimePositive;
    protected View imgObjectiveNegative;
    protected TextView lblObjectiveTimeNegative;
    protected ProgressBar barStreven;
    protected SeekBar barStreefSnelheid;

    protected View panelDoelProgress;
    protected ProgressBar progressDoel;
    protected TextView labelProgressStart;
    protected View placeholderBefore;
    protected TextView labelProgressNu;
    protected View placeholderAfter;
    protected TextView labelProgressEind;
    protected View placeholderBeforeIndicator;
    protected View placeholderAfterIndicator;

    protected TextView textOefening;
    protected TextView textOefeningCaption;
    protected TextView textOefeningCounter;
    protected ProgressBar progressOefening;
    protected ProgressBar progressTarget;

    /**
     * Set in onAttach; every method that reads RunData needs onAttach to have run first.
     */
    private MmtApplication mApp;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
     * posted task runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Each run refreshes the display and then posts itself again, so once posted the refresh
     * repeats every second until it is removed from mHandler.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            updateDisplay();

            // Timed on the uptime clock, which does not advance during deep sleep, so ticks pause
            // while the device sleeps.
            mHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
        }
    };

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host application to be an MmtApplication; any other application
        // class throws ClassCastException here.
        mApp = (MmtApplication)activity.getApplication();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_target_fragment, container, false);

        // Registered when the view is built and removed only in onDestroy, so change events can
        // arrive between those two calls.
        ActivitySubscriptionManager.getInstance().subscribe(this); // Subscribe to change events

        pnlTargetAndExcersize = v.findViewById(R.id.pnlTargetAndExcersize);
        pnlExcersize = v.findViewById(R.id.pnlExcersize);
        pnlTarget = v.findViewById(R.id.pnlTarget);

        lblObjectiveTargetCaption = (TextView)v.findViewById(R.id.lblObjectiveTargetCaption);
        lblObjectiveTargetTime = (TextView)v.findViewById(R.id.lblObjectiveTargetTime);
        lblObjectiveTargetTimeUnit = (TextView)v.findViewById(R.id.lblObjectiveTargetTimeUnit);
        lblObjectiveRemainingCaption = (TextView)v.findViewById(R.id.lblObjectiveRemainingCaption);
        lblObjectiveRemaining = (TextView)v.findViewById(R.id.lblObjectiveRemaining);
        imgObjectivePositive = v.findViewById(R.id.imgStreefIconPositief);
        lblObjectiveTimePositive = (TextView)v.findViewById(R.id.lblObjectiveTimePositive);
        imgObjectiveNegative = v.findViewById(R.id.imgStreefIconNegatief);
        lblObjectiveTimeNegative = (TextView)v.findViewById(R.id.lblStreefVerschilNegatief);
        barStreven = (ProgressBar)v.findViewById(R.id.barStreven);
        barStreefSnelheid = (SeekBar)v.findViewById(R.id.barStreefSnelheid);

        panelDoelProgress = v.findViewById(R.id.panelDoelProgress);
        progressDoel = (ProgressBar)v.findViewById(R.id.progressDoelBar);
        labelProgressStart = (TextView)v.findViewById(R.id.labelProgressStart);
        placeholderBefore = v.findViewById(R.id.placeholderBefore);
        labelProgressNu = (TextView)v.findViewById(R.id.labelProgressNu);
        placeholderAfter = v.findViewById(R.id.placeholderAfter);
        labelProgressEind = (TextView)v.findViewById(R.id.labelProgressEind);
        placeholderBeforeIndicator = v.findViewById(R.id.placeholderBeforeIndicator);
        placeholderAfterIndicator = v.findViewById(R.id.placeholderAfterIndicator);

        textOefening = (TextView)v.findViewById(R.id.lblOefening);
        textOefeningCaption = (TextView)v.findViewById(R.id.lblOefeningCaption);
        textOefeningCounter = (TextView)v.findViewById(R.id.lblOefeningCounter);
        progressOefening = (ProgressBar)v.findViewById(R.id.barOefening);

        // The seek bar only displays where the current speed lies; it is disabled so the user
        // cannot drag it, and updateStreven sets its value on every refresh anyway.
        barStreefSnelheid.setEnabled(false);

        return v;
    }

    public void onResume() {
        super.onResume();
        // Setup runs again on every resume so the panels match the current RunData, for example
        // when coming back while a training is running or paused.
        prepareTraining();
    }

    public void onDestroy() {
        ActivitySubscriptionManager.getInstance().unsubscribe(this); // Unsubscribe from change events
        super.onDestroy();
    }

    /**
     * Computes the progress toward the inscription's goal for the goal type: doelstand is the
     * current value and maxstand the goal, streef is the target text and rest the remaining text.
     * When doelstand reaches maxstand, the panel is hidden, the coach announces it and the goal is
     * cleared; otherwise the labels and progress bar are filled. Nothing happens without an
     * inscription that has a goal.
     */
    private void updateStreven() {
        RunData runData = mApp.getRunData();
        if (runData.hasInschrijving() && runData.getInschrijving().hasDoel()) {
            Inschrijving inschrijving = runData.getInschrijving();
            // The difference labels are cleared first; only the branches that call
            // showStreefVerschil or showStreefTekst make one visible again.
            hideStreefVerschil();
            // With the defaults 0 and 100, a goal type not handled below (or case 7 without a
            // tile) keeps 0 < 100, so it is never treated as reached and shows empty texts.
            int doelstand = 0;
            int maxstand = 100;
            String streef = "";
            String rest = "";

            mApp.getHardloopspelManager();

            switch (inschrijving.getDoel()) {
                case 0:
                case 5:
                    // Distance and AfstandInMeters are compared as whole meters.
                    doelstand = runData.getDistance();
                    maxstand = inschrijving.AfstandInMeters;
                    int goaltime = inschrijving.getStreefEindTijd(runData);
                    int timeDiff = inschrijving.getStreefVerschil(runData);
                    streef = mApp.getRunData().getFormatter().secondesToDisplay(goaltime, false);
                    // A null rest hides the remaining label in the else branch below.
                    rest = null;

                    // showStreefVerschil puts its second argument in the positive label when
                    // timeDiff >= 0. So a difference of 30 shows "-" plus 30 seconds in the
                    // positive label, and -30 shows "+" plus 30 seconds in the negative label.
                    String ifPositive = "-" + mApp.getRunData().getFormatter().secondesToDisplay(timeDiff, false);
                    String ifNegative = "+" + mApp.getRunData().getFormatter().secondesToDisplay(-timeDiff, false);

                    showStreefVerschil(timeDiff, ifPositive, ifNegative);
                    break;

                case 3:
                    // The seek bar maximum becomes maxDiff * 10 = 20.
                    int maxDiff = 2; // How much +- speed

                    // Fixed at 1 of 2 so the speed goal never meets doelstand >= maxstand and is
                    // never cleared here.
                    doelstand = 1;
                    maxstand = 2;
                    streef = mApp.getRunData().getFormatter().getFormattedSpeed(inschrijving.DoelSnelheid, false, false);

                    float currentSpeed = runData.getAverageSpeed(); // Receive current average speed
                    float speedDevitation = currentSpeed - inschrijving.DoelSnelheid;

                    ifPositive = "+" + mApp.getRunData().getFormatter().getFormattedSpeed(speedDevitation, false, false);
                    // No sign is prefixed here; the negative deviation is passed to the formatter
                    // as it is.
                    ifNegative = mApp.getRunData().getFormatter().getFormattedSpeed(speedDevitation, false, false);

                    rest = null; // The value in the Seekbar has more meaning that a rest value..

                    showStreefVerschil(speedDevitation, ifPositive, ifNegative);

                    barStreefSnelheid.setMax(maxDiff * 10); // Set a fixed max

                    // With target 10 and current 10: (10 - 5) / 10 * 20 = 10, the middle of 0..20.
                    // At 12 the result is 14; at 5 it is 0; at 15 it is 20.
                    int pctSpeed = transposeSnelheid(currentSpeed, inschrijving.DoelSnelheid);

                    // Results are clamped to 1..max-1, so speeds at or below half the target sit
                    // at 1, and speeds at or above 1.5 times the target sit at 19.
                    if(pctSpeed <= 0) {
                        barStreefSnelheid.setProgress(1); // 0 is allway 0%, using 1 for now
                    } else if (pctSpeed >= barStreefSnelheid.getMax()) {
                        barStreefSnelheid.setProgress(barStreefSnelheid.getMax() - 1);
                    } else {
                        barStreefSnelheid.setProgress(pctSpeed);
                    }

                    Log.i("SPEED", "val: " + pctSpeed + ", max: " + barStreefSnelheid.getMax());
                    break;

                case 1:
                    doelstand = runData.getDistance();
                    maxstand = inschrijving.AfstandInMeters;
                    streef = runData.getFormatter().getFormattedDistance(maxstand, false);
                    // The remaining distance is only shown while doelstand < maxstand, so the text
                    // never carries a negative value.
                    rest = runData.getFormatter().getFormattedDistance(maxstand - doelstand, true);
                    break;
                case 2:
                    // Running time is a long and is cast to int seconds to compare with
                    // StreeftijdInSecondes.
                    doelstand = (int) runData.getRunningTime();
                    maxstand = inschrijving.StreeftijdInSecondes;
                    streef = mApp.getRunData().getFormatter().secondesToDisplay(maxstand, false);
                    rest = mApp.getRunData().getFormatter().secondesToDisplay(maxstand - doelstand, false);
                    break;

                case 4:
                    doelstand = runData.getKcal();
                    maxstand = inschrijving.DoelKcal;
                    // Calories are shown as bare numbers; the unit comes from the caption set in
                    // prepareTraining.
                    streef = maxstand+"";
                    rest = (maxstand - doelstand) + "";
                    break;

                case 6:
                    // Show the heartzone part
                    maxstand = 2;
                    doelstand = 1;

                    // Add the Current heartzone:
                    Integer currentHartslagzone = mApp.getSettings().getHartslagzone(runData.getHeartBpm());

                    // Format the Target
                    streef = mApp.getString(R.string.activity_target_zone) + " " + inschrijving.DoelHartslagZone;
                    rest = null;

                    // Calculate the difference:
                    int diff = currentHartslagzone == null ? 0 : inschrijving.DoelHartslagZone - currentHartslagzone;

                    if(diff == 0) {
                        showStreefTekst(mApp.getString(R.string.activity_target_heart_rate_good_zone));
                    } else {
                        // Show lang and unit with the text
                        ifPositive = diff + mApp.getString(R.string.activity_target_heart_rate_zone_to_low);
                        ifNegative = Math.abs(diff) + mApp.getString(R.string.activity_target_heart_rate_zone_to_high);

                        showStreefVerschil(diff, ifPositive, ifNegative);
                    }
                    break;

                case 7:
                    HexagonState tegelStatus = mApp.getHardloopspelManager().getCurrentHexagonState();
                    // Without a current tile, a goal fixed to one tile falls back to that tile's
                    // state; if both are missing the case leaves the defaults.
                    if(tegelStatus == null && inschrijving.DoelHardloopspelFixedTegelId) {
                        tegelStatus = mApp.getHardloopspelManager().getHexagonState(inschrijving.DoelHardloopspelTegelId);
                    }

                    if(tegelStatus != null) {
                        // Kilometers are rounded to whole numbers because the bar and the layout
                        // weights use ints.
                        doelstand = (int)Math.round(tegelStatus.getMijnKm());
                        maxstand = (int)Math.round(tegelStatus.getMaxKm());
                        streef = inschrijving.DoelHardloopspelTegel;
                        // The remaining label shows the runner's position on the tile out of the
                        // number of positions.
                        rest = "# " + tegelStatus.getPositie(tegelStatus.getMijnKm()) + "/" + tegelStatus.getPosities();

                        // The start label shows the last position and the end label "# 1", so the
                        // bar reads from last place to first.
                        labelProgressStart.setText("# " + tegelStatus.getPosities());
                        labelProgressNu.setText(mApp.getString(R.string.activity_target_hardloopspel_tegel_totaal) + doelstand + " " + mApp.getString(R.string.kilometers_short));
                        labelProgressEind.setText("# 1");

                        progressDoel.setMax(maxstand);
                        progressDoel.setProgress(doelstand);

                        // Update linear layout height etc
                        placeholderBefore.setLayoutParams(new LinearLayout.LayoutParams(0, 1, doelstand));
                        placeholderAfter.setLayoutParams(new LinearLayout.LayoutParams(0, 1, maxstand - doelstand));

                        placeholderBeforeIndicator.setLayoutParams(new LinearLayout.LayoutParams(0, 1, doelstand));
                        placeholderAfterIndicator.setLayoutParams(new LinearLayout.LayoutParams(0, 1, maxstand - doelstand));
                    }
                    break;
            }

            // A reached goal is handled once here: the panel is hidden and the goal is cleared
            // from the inscription.
            if(doelstand >= maxstand) {
                // Done
                pnlTargetAndExcersize.setVisibility(View.GONE);
                Log.i(TAG, mApp.getString(R.string.activity_target_target_completed));
                mApp.getAudioCoach().doelGehaald();
                inschrijving.clearDoel();

            } else {
                lblObjectiveTargetTime.setText(streef);

                // Filled from the switch above; a null rest is hidden two lines down.
                lblObjectiveRemaining.setText(rest);

                barStreven.setMax(maxstand);
                barStreven.setProgress(doelstand);

                lblObjectiveRemaining.setVisibility(rest == null ? View.GONE : View.VISIBLE);
            }

        }
    }

    /**
     * Hides both difference labels and their icons.
     */
    private void hideStreefVerschil() {
        lblObjectiveTimePositive.setVisibility(View.GONE);
        imgObjectivePositive.setVisibility(View.GONE);
        lblObjectiveTimeNegative.setVisibility(View.GONE);
        imgObjectiveNegative.setVisibility(View.GONE);
    }

    /**
     * Maps a speed onto the 0..20 seek bar with the target at the middle: half the target speed
     * maps to 0 and 1.5 times the target to 20, and each tenth of the target moves the bar two
     * steps.
     */
    private int transposeSnelheid(float val, float snelheid) {
        // Correct the value, start at 50% of the range
        float corrected = val - 0.5f * snelheid;

        // Scale the corrected value to the seek bar range
        float spread = corrected / snelheid;
        spread *= 20;

        return MathUtils.round(spread);
    }

    /**
     * Zero counts as positive, so a deviation of exactly 0 shows ifPositive with the positive
     * icon.
     */
    private void showStreefVerschil(float totaalVerschil, String ifPositive, String ifNegative) {
        hideStreefVerschil();
        if(totaalVerschil >= 0) {
            lblObjectiveTimePositive.setVisibility(View.VISIBLE);
            imgObjectivePositive.setVisibility(View.VISIBLE);

            lblObjectiveTimePositive.setText(ifPositive);
        } else {
            lblObjectiveTimeNegative.setVisibility(View.VISIBLE);
            imgObjectiveNegative.setVisibility(View.VISIBLE);

            lblObjectiveTimeNegative.setText(ifNegative);
        }
    }

    /**
     * Shows a plain message in the positive label, without an icon.
     */
    private void showStreefTekst(String value) {
        hideStreefVerschil();
        lblObjectiveTimePositive.setVisibility(View.VISIBLE);
        lblObjectiveTimePositive.setText(value);
    }

    /**
     * The bar shows seconds elapsed inside the exercise: with secondsTotal 320 and an exercise
     * starting at 300 lasting 60, it is at 20 of 60. It is skipped while the view has not been
     * built.
     */
    public void showOefeningProgress(long secondsTotal, InschrijvingOefening oefening) {
        if(progressOefening != null) {
            progressOefening.setMax(oefening.DuurInSecondes);
            progressOefening.setProgress((int)(secondsTotal - oefening.StartTijdInSecondes));
        }
    }

    /**
     * Finds the exercise that matches the corrected running time (offset plus running seconds),
     * shows its title, counter and progress, and tells the audio coach when a new exercise starts.
     * Once the time passes the end of the exercise found, the training is marked complete and
     * stopped once.
     */
    public void updateOefeningen() {
        RunData runData = mApp.getRunData();
        long runningSeconds = runData.getRunningTime();

        if (runData.hasInschrijving() && runData.getInschrijving().hasOefeningen()) {
            ArrayList<InschrijvingOefening> oefeningen = runData.getInschrijving().Oefeningen;
            // get(0) needs at least one exercise, which hasOefeningen is checked for above; the
            // first exercise is also used before any has started.
            InschrijvingOefening oefening = oefeningen.get(0);
            int no = 1;
            // The loop stops at the first exercise whose start is still ahead, so it picks the
            // current one only when the list is ordered by start time; no is its 1-based number.
            for (int i = 0; i < oefeningen.size() && oefeningen.get(i).StartTijdInSecondes <= runData.oefeningCorrectieOffsetTime + runningSeconds; i++) {
                no = i + 1;
                oefening = oefeningen.get(i);
            }

            // With exercises at 0 (300 s) and 300 (60 s), time 320 gives no = 2 and 320 < 360, so
            // it is active. Time 400 fails the test and ends the training.
            if (runData.oefeningCorrectieOffsetTime + runningSeconds < oefening.StartTijdInSecondes + oefening.DuurInSecondes) {
                // previousOefeningNumber lives in RunData, so each exercise is announced only
                // once, even across fragment instances.
                if (no != runData.previousOefeningNumber) {
                    if (runData.isRunning()) {
                        IntervalBucket bucket = null;
                        List<IntervalBucket> oefeningenState = DataPointSafe.getOefeningen();
                        // Index no - 2 is the previous exercise in the 0-based state list; it is
                        // passed only when that entry exists, otherwise bucket stays null.
                        if(no - 2 >= 0 && oefeningenState.size() > (no-2)) {
                            Log.i("JalneDex", "Getting state for oefening at index " + (no-2));
                            bucket = oefeningenState.get(no-2);
                        }

                        mApp.getAudioCoach().startBezigheid(oefening.DuurInSecondes, oefening.Intensiteit, oefening.Type, no, oefeningen.size(), bucket);
                    }

                    runData.previousOefeningNumber = no;
                }

                // The elapsed time is computed again here so the bar moves on every refresh, not
                // only when the exercise changes.
                showOefeningProgress(runData.oefeningCorrectieOffsetTime + runningSeconds, oefening);

                runData.setStatusMessage(oefening.Titel);
                textOefening.setText(oefening.Titel);
                textOefeningCounter.setText(no + " / " + oefeningen.size());
            } else {
                // isTrainingVoltooid makes sure stopTraining and the completion message happen
                // only once while the training runs.
                if (runData.isRunning() && !runData.isTrainingVoltooid) {
                    showOefeningProgress(runData.oefeningCorrectieOffsetTime + runningSeconds, oefening);
                    runData.setStatusMessage("Training voltooid");
                    mApp.getAudioCoach().stopTraining();
                    runData.isTrainingVoltooid = true;

                    // The counter is forced to the full count, because the exercise found may not
                    // be the last one.
                    textOefeningCounter.setText(oefeningen.size() + " / " + oefeningen.size());
                } else {
                    if (runData.isTrainingVoltooid) {
                        Log.wtf(TAG, "Training voltooid");
                    }
                }
            }
        }
    }

    public void updateGpsSignal(BaseApplication app) { }

    /**
     * Exercises are updated before the goal on every refresh.
     */
    public void updateDisplay() {
        updateOefeningen();
        updateStreven();
    }

    public void onStatusMessageChanged() {

    }

    public void onSignalReceived(Location l) {

    }

    @Override
    public void locationChanged(Location l) {

    }

    public void resume() { }
    public void pause() { }
    public void updateLiveTab() { }
    public void pushTestData(Activity owner, String filename) { }

    /**
     * Hides every panel; prepareTraining shows them again on the next resume.
     */
    public void clearAndRemoveAllSessionData() {
        pnlTargetAndExcersize.setVisibility(View.GONE);
        pnlTarget.setVisibility(View.GONE);
        pnlExcersize.setVisibility(View.GONE);
    }

    /**
     * Sets up which panels and captions are visible. Exercises take precedence over a goal. A goal
     * gets the target panel with captions and units for its type. Without either, only the title
     * of a stopped inscription is shown.
     */
    @Override
    public void prepareTraining() {
        RunData runData = mApp.getRunData();
        if (runData.hasInschrijving() && runData.getInschrijving().hasOefeningen()) {
            pnlTargetAndExcersize.setVisibility(View.VISIBLE);
            pnlTarget.setVisibility(View.GONE);
            pnlExcersize.setVisibility(View.VISIBLE);

            ArrayList<InschrijvingOefening> oefeningen = runData.getInschrijving().Oefeningen;
            InschrijvingOefening oefening = oefeningen.get(0);
            textOefening.setText(oefening.Titel);
            // Before the start, the exercise counter and bar are reset; once running or paused,
            // updateOefeningen catches up to the current exercise.
            if (!runData.isRunning() && !runData.isPaused()) {
                textOefeningCounter.setText("1 / " + oefeningen.size());
                progressOefening.setProgress(0);
            } else {
                updateOefeningen();
            }
        } else {
            if (runData.hasInschrijving() && runData.getInschrijving().hasDoel()) {
                pnlTargetAndExcersize.setVisibility(View.VISIBLE);
                pnlTarget.setVisibility(View.VISIBLE);
                pnlExcersize.setVisibility(View.GONE);
                // The defaults are restored first, because the type cases below only change what
                // they need.
                barStreefSnelheid.setVisibility(View.GONE);
                barStreven.setVisibility(View.VISIBLE);
                panelDoelProgress.setVisibility(View.GONE);

                Inschrijving inschrijving = runData.getInschrijving();
                // Setup according to the type
                switch (inschrijving.getDoel()) {
                    case 0:
                    case 5:
                        lblObjectiveTargetCaption.setText(mApp.getString(R.string.activity_target_expected_finish_time));
                        lblObjectiveRemainingCaption.setText(mApp.getString(R.string.activity_target_difference_time));
                        lblObjectiveTargetTimeUnit.setText("");
                        break;

                    case 1:
                        lblObjectiveTargetCaption.setText(mApp.getString(R.string.activity_target_target));
                        lblObjectiveRemainingCaption.setText(mApp.getString(R.string.activity_target_remaining_distance));
                        // The unit that getFormattedDistance gives the target in
                        lblObjectiveTargetTimeUnit.setText(mApp.getSettings().getDistanceUnit());
                        break;

                    case 2:
                        lblObjectiveTargetCaption.setText(mApp.getString(R.string.activity_target_target));
                        lblObjectiveRemainingCaption.setText(mApp.getString(R.string.activity_target_remaining_time));
                        lblObjectiveTargetTimeUnit.setText("");
                        break;

                    case 4:
                        lblObjectiveTargetCaption.setText(mApp.getString(R.string.activity_target_target));
                        lblObjectiveRemainingCaption.setText(mApp.getString(R.string.activity_target_remaining_kcal));
                        lblObjectiveTargetTimeUnit.setText(mApp.getString(R.string.kcal));
                        break;

                    case 3:
                        lblObjectiveTargetCaption.setText(mApp.getString(R.string.activity_target_target));
                        lblObjectiveRemainingCaption.setText(mApp.getString(R.string.activity_target_difference_speed));
                        // The speed goal swaps the progress bar for the seek bar, which
                        // updateStreven positions around the target speed.
                        barStreven.setVisibility(View.GONE);
                        barStreefSnelheid.setVisibility(View.VISIBLE);
                        lblObjectiveTargetTimeUnit.setText(mApp.getSettings().speedUnitIsMetric() ?
                                mApp.getString(R.string.speed_metric) : mApp.getString(R.string.speed_imperial));
                        break;

                    case 6:
                        lblObjectiveTargetCaption.setText(mApp.getString(R.string.activity_target_target));
                        lblObjectiveRemainingCaption.setText(mApp.getString(R.string.activity_target_difference_heart_rate_in_zones));
                        lblObjectiveTargetTimeUnit.setText("");
                        // The heart-rate goal shows no bar, since updateStreven always reports it
                        // as 1 of 2.
                        barStreven.setVisibility(View.GONE);
                        break;

                    case 7:
                        lblObjectiveTargetCaption.setText(mApp.getString(R.string.activity_target_current_tile));
                        lblObjectiveRemainingCaption.setText(mApp.getString(R.string.activity_target_virtual_position));
                        lblObjectiveTargetTimeUnit.setText("");
                        barStreven.setVisibility(View.GONE);
                        // The tile goal uses the separate progress panel with position labels in
                        // place of barStreven.
                        panelDoelProgress.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // Without exercises or a goal, only a stopped inscription gets its title shown;
                // the panels keep their current visibility.
                if(runData.hasInschrijving() && runData.isStopped()) {
                    textOefening.setText(runData.getInschrijving().Titel);

                }
            }
        }
    }

    @Override
    public void createMapPin(IntervalBucket data) {

    }
}
