/*
 * Holds an event's news feed: the feed's own Url and Title plus its list of items. Each item
 * carries a raw Date as well as ready-made display strings for date and time.
 */
package nl.jalnedex.core.api.models.Event;

import java.util.Date;
import java.util.List;

public class EventNewsModel {

    public String Url;
    public String Title;

    public class EventNewsItem {

        public String Title;
        public String Summary;
        public String Url;
        public String ImageUrl;
        public String Author;
        public String AuthorNickname;
        public String AuthorProfileImageUrl;
        public Date Date;
        public String DateForDisplay;
        public String TimeForDisplay;
        public int LikeCount;
    }
    public List<EventNewsItem> Items;
}
