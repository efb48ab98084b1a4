/*
 * Reads a cached JSON news model through CacheManager.readFromJson from a byte stream, under a
 * plain Application, and checks the field names and the dates.
 */
package nl.jalnedex.core.api;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

import nl.jalnedex.core.api.models.Event.EventNewsModel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheManagerTest {

    /** A cached news answer is read back with the app's Gson: PascalCase fields and zoned ISO-8601 dates. */
    @Test
    public void readsModelWithZonedDates() {
        String json = "{\"Title\":\"Nieuws\",\"Items\":[{\"Title\":\"Start\",\"Date\":\"2015-04-12T08:30:00Z\"},"
                + "{\"Title\":\"Finish\",\"Date\":\"2015-04-12T10:30:00+02:00\"}]}";
        EventNewsModel model = CacheManager.readFromJson(new ByteArrayInputStream(json.getBytes()), EventNewsModel.class);

        assertEquals("Nieuws", model.Title);
        assertEquals("Start", model.Items.get(0).Title);
        // The UTC time and the +02:00 time two hours later name the same instant, so both give the
        // same milliseconds.
        assertEquals(1428827400000L, model.Items.get(0).Date.getTime());
        assertEquals(1428827400000L, model.Items.get(1).Date.getTime());
    }
}
