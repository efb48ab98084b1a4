/*
 * Pins the colour scale of SpeedColorizator.colorFromSpeed for a split with average 10, fastest 14
 * and slowest 6: yellow at the average, fading to green as speed rises and to red as it falls.
 */
package nl.jalnedex.core.session;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedColorizatorTest {

    /** Split rows: average yellow, towards green when faster, red when slower. */
    @Test
    public void colourRunsFromRedOverYellowToGreen() {
        assertEquals(Color.rgb(255, 255, 0), SpeedColorizator.colorFromSpeed(10, 14, 6, 10f));
        // 12 is halfway from the average 10 to the top 14, so red drops to half of 255, which is
        // 127 after truncating 127.5.
        assertEquals(Color.rgb(127, 255, 0), SpeedColorizator.colorFromSpeed(12, 14, 6, 10f));
        assertEquals(Color.rgb(0, 255, 0), SpeedColorizator.colorFromSpeed(14, 14, 6, 10f));
        assertEquals(Color.rgb(255, 0, 0), SpeedColorizator.colorFromSpeed(6, 14, 6, 10f));
    }
}
