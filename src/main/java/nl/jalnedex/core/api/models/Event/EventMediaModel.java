/*
 * Carries an event's list of media items, each with an external id, title, description, link and
 * preview URLs and a UTC creation date.
 */
package nl.jalnedex.core.api.models.Event;

import java.util.Date;
import java.util.List;

public class EventMediaModel {

    public class EventMediaItem {

        public String ExternalId;
        public String Title;
        public String Description;
        public String LinkUrl;
        public String PreviewUrl;
        public Date CreatDateUtc;
    }
    public List<EventMediaItem> Items;
}
