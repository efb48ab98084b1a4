/*
 * Checks that EventParticipantSummary's style number stays fixed for each participant, and that
 * over 500 participants the values seen are exactly 3 to 7, each with an entry in colorHashMap.
 */
package nl.jalnedex.core.api.models.Event;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventParticipantModelTest {

    /** Followed participants get one of the five colours 3..7, each of them, and keep it. */
    @Test
    public void styleNumbersCoverEveryColourAndStay() {
        EventParticipantModel model = new EventParticipantModel();
        TreeSet<Integer> styles = new TreeSet<Integer>();
        for (int i = 0; i < 500; i++) {
            // EventParticipantSummary is an inner class, so it is created from the model instance.
            EventParticipantModel.EventParticipantSummary participant = model.new EventParticipantSummary();
            int style = participant.getStyleNumber();
            assertEquals(style, participant.getStyleNumber());
            assertNotNull(EventParticipantModel.colorHashMap.get(style));
            styles.add(style);
        }
        // TreeSet sorts the values, so the string is the same whatever order they first appeared
        // in.
        assertEquals("[3, 4, 5, 6, 7]", styles.toString());
    }
}
