/*
 * Opens each event feed screen from MainActivity's drawer and checks the rows or grid cells built
 * from EventServer's feeds, plus what a tap does. show selects the screen, then repeatedly idles
 * the main looper, finds the list by id and forces a measure and layout, because list views create
 * child rows only when laid out. It stops once children exist. The tests then read texts off the
 * first children through text, and for the media grids they check the VIEW intent that a tap
 * starts.
 */
package nl.jalnedex.mmt.fragments.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.MainActivity;
import stubs.eventserver.EventServer;

/**
 * The news, Twitter and Facebook lists and the photo and video grids, opened from their drawer
 * entries and filled from the server stand-in's feeds of the event.
 */
@RunWith(RobolectricTestRunner.class)
public class EventFeedScreensTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        EventServer.ensureStarted();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction("SKIP_LOGIN")).setup().get();
    }

    /** Opens the screen and waits until its list or grid (listId) has laid out its items. */
    private AbsListView show(Navigation.MenuItems screen, int listId) throws InterruptedException {
        activity.MenuItemSelected(screen);
        AbsListView list = null;
        // Up to 1000 rounds of idling and 10 ms sleeps; the list is looked up again each round
        // because it exists only once the screen's fragment has its view.
        for (int i = 0; i < 1000 && (list == null || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            list = (AbsListView) activity.findViewById(listId);
            if (list != null) {
                // An exact 480 by 4000 px box is tall enough for every row of these short feeds to
                // be laid out as a child.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
            }
        }
        // Fails when nothing was laid out in time.
        assertTrue("items shown", list.getChildCount() > 0);
        return list;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void newsCardsShowTitlesAndExpandToTheirSummary() throws Exception {
        AbsListView list = show(Navigation.MenuItems.EventLatestUpdates, R.id.newsCardListView);
        // getCount counts adapter items, 3 news items here, whether or not they are laid out.
        assertEquals(3, list.getCount());
        View card = list.getChildAt(0);
        assertEquals("Nieuw parcours", text(card, R.id.card_event_news_header_title));
        // The expandable block is the parent of the summary text; it starts GONE, and a tap on the
        // card makes it VISIBLE.
        View expand = (View) card.findViewById(R.id.card_expanded_text).getParent();
        assertEquals("De 10 km loopt dit jaar langs de grachten.", text(expand, R.id.card_expanded_text));
        assertEquals(View.GONE, expand.getVisibility());
        card.performClick();
        assertEquals(View.VISIBLE, expand.getVisibility());
    }

    @Test
    public void tweetsShowAuthorTextAndLikes() throws Exception {
        AbsListView list = show(Navigation.MenuItems.TwitterUpdates, R.id.newsCardListView);
        assertEquals(2, list.getCount());
        View card = list.getChildAt(0);
        assertEquals("@voorbeeldloop", text(card, R.id.card_event_twitter_author_nickname));
        assertEquals("Nog 100 dagen tot de Voorbeeldloop!", text(card, R.id.card_event_twitter_content));
        assertEquals("8", text(card, R.id.card_event_twitter_retweets_favorites));
    }

    @Test
    public void facebookPostsShowTheirTextWithoutExpanding() throws Exception {
        AbsListView list = show(Navigation.MenuItems.FacebookUpdates, R.id.newsCardListView);
        assertEquals(2, list.getCount());
        View card = list.getChildAt(0);
        assertEquals("De startbewijzen worden in maart verstuurd.", text(card, R.id.card_event_news_header_title));
        // Facebook cards use a layout with no expandable summary view at all.
        assertNull(card.findViewById(R.id.card_expanded_text));
    }

    @Test
    public void photosShowAndOpenTheTappedOne() throws Exception {
        AbsListView grid = show(Navigation.MenuItems.EventPhotos, R.id.event_media_grid_view);
        assertEquals(2, grid.getCount());
        assertEquals("Finish", text(grid.getChildAt(0), R.id.event_media_text));
        // Tapping the second cell must start an ACTION_VIEW intent for that photo's link;
        // getNextStartedActivity reads back what the activity started.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://media.example/photos/1", opened.getDataString());
    }

    @Test
    public void videosShowAndOpenTheTappedOne() throws Exception {
        AbsListView grid = show(Navigation.MenuItems.EventVideos, R.id.event_media_grid_view);
        assertEquals(2, grid.getCount());
        assertEquals("Het parcours", text(grid.getChildAt(0), R.id.event_media_text));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("https://media.example/videos/2", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
