/*
 * Checks that FlipClock.getCountdownDrawables picks a digit's flip animation using its neighbour:
 * hour ones digit 1 gets flip_2_1 after tens digit 0 and flip_0_1 after tens 1.
 */
package nl.jalnedex.mmt.ui.controls.flipClock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import nl.jalnedex.mmt.R;

/**
 * The flip animation each countdown digit gets.
 */
public class FlipClockTest {

    @Test
    public void hourOnesDigitIsJudgedWithTheHourTensDigit() {
        // 0 days, 01:00:00 - in 12-hour mode hour "01" flips from 2, any other 1 from 0
        assertEquals(R.anim.flip_2_1, FlipClock.getCountdownDrawables(new int[]{0, 0, 0, 0, 1, 0, 0, 0, 0})[4]);
        assertEquals(R.anim.flip_0_1, FlipClock.getCountdownDrawables(new int[]{0, 0, 0, 1, 1, 0, 0, 0, 0})[4]);
    }
}
