/*
 * Lists event updates as cards from one of three sources, chosen by mNewsSource, which
 * setNewsSource sets and the saved instance state keeps across recreation. On resume it subscribes
 * to EventNotificationHub and starts a fetch. The news source goes through the event manager and
 * comes back in NewsUpdatesChanged, while Facebook and Twitter call ApiClient directly with the
 * configured event id and handle the reply in their own callbacks. Every success path ends in
 * showNewsCards and clears the progress indicator; the Facebook and Twitter error paths show a
 * placeholder message instead.
 */
package nl.jalnedex.mmt.fragments.eventinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.event.EventNotificationHub;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.ui.cards.EventNewsCard;
import nl.jalnedex.mmt.ui.cards.EventTwitterCard;

public class EventUpdatesFragment extends BaseFragment implements EventNotificationHub.EventNotificationListener {

    /**
     * Source values; 0, the value of an unset field, is none of them, so onResume falls back to
     * news while getActionBarTitle returns an empty title.
     */
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int NEWS = 3;

    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    private static final String NEWSSOURCEKEY = "newsSourceKey";

    protected int mNewsSource;
    private TextView mPlaceHolderView;
    private CardListView mListView;
    private Context mContext;
    private MmtApplication app;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Application context, used only for the CardArrayAdapter; the cards themselves are given
        // the activity.
        mContext = activity.getApplicationContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.event_updates_fragment, container, false);
        // Set here, so the fetches started in onResume rely on onCreateView having run.
        app = (MmtApplication) getActivity().getApplication();

        mListView = (CardListView) (v.findViewById(R.id.newsCardListView));
        mPlaceHolderView = (TextView)v.findViewById(R.id.event_updates_empty_view);
        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state, mNewsSource keeps whatever setNewsSource assigned.
        if (savedInstanceState != null) {
            mNewsSource = savedInstanceState.getInt(NEWSSOURCEKEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(NEWSSOURCEKEY, mNewsSource);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribes on every resume, while unsubscribing happens only in onDestroy, so the
        // fragment stays subscribed while paused.
        EventNotificationHub.getInstance().subscribe(this);

        switch (mNewsSource) {
            case EventUpdatesFragment.FACEBOOK:
                getNewsUpdatesFacebook();
                break;
            case EventUpdatesFragment.TWITTER:
                getNewsUpdatesTwitter();
                break;
            case EventUpdatesFragment.NEWS:
                getNewsUpdates();
                break;
            default:
                getNewsUpdates();
        }
    }


    @Override
    public void NewsUpdatesChanged(EventNewsModel eventNewsModel) {

        // A model without Items leaves the current list and the progress indicator as they are,
        // and the Facebook and Twitter lists take only their own updates.
        if (getActivity() != null && eventNewsModel.Items != null
                && mNewsSource != FACEBOOK && mNewsSource != TWITTER) {

            showNewsCards(eventNewsModel.Items);
            mActionBarFragmentListener.setProgressIndicator(false);
        }
    }

    @Override
    public void PhotosChanged(EventMediaModel eventMediaModel) {
        //not needed
    }

    @Override
    public void VideosChanged(EventMediaModel eventMediaModel) {
        //not needed
    }

    public void setNewsSource(int newsSource) {
        this.mNewsSource = newsSource;
    }


    /**
     * Builds Twitter cards when the source is TWITTER and news cards, given the source value,
     * otherwise; an empty list yields an empty adapter, and if the list view is not yet set the
     * cards are built but not shown.
     */
    private void showNewsCards(List<EventNewsModel.EventNewsItem> newsItems) {

        ArrayList<Card> cards = new ArrayList<Card>();
        for (EventNewsModel.EventNewsItem newsItem : newsItems) {
            // Manually creating card objects
            //TODO: check if we have a nice solution for this
            if (EventUpdatesFragment.this.mNewsSource == EventUpdatesFragment.TWITTER) {
                EventTwitterCard eventTwitterCard = new EventTwitterCard(EventUpdatesFragment.this.getActivity(), newsItem);
                cards.add(eventTwitterCard);
            } else {
                EventNewsCard eventNewsCard = new EventNewsCard(EventUpdatesFragment.this.getActivity(), newsItem, EventUpdatesFragment.this.mNewsSource);
                cards.add(eventNewsCard);
            }

        }
        CardArrayAdapter cardArrayAdapter = new CardArrayAdapter(mContext, cards);


        if (mListView != null) {
            mListView.setAdapter(cardArrayAdapter);
        }

    }

    /**
     * The reply comes back through NewsUpdatesChanged, which turns the indicator off again.
     */
    private void getNewsUpdates() {

        mActionBarFragmentListener.setProgressIndicator(true);

        app.getEventManager().getNewsUpdates();

    }

    /**
     * A reply with null Items leaves the indicator on and the placeholder unchanged. A successful
     * reply hides the placeholder, clearing any earlier error message, and the error callback
     * shows the Facebook no-updates text.
     */
    private void getNewsUpdatesFacebook() {

        mActionBarFragmentListener.setProgressIndicator(true);

        ApiClient client = new ApiClient(app);
        client.GetEventFacebookUpdates(
                getResources().getInteger(R.integer.config_event_id),
                new TypedRunnable<EventNewsModel>() {

                    @Override
                    protected void runWithResult(EventNewsModel result) {
                        if (getActivity() != null && result.Items != null) {
                            mPlaceHolderView.setVisibility(View.GONE);
                                EventUpdatesFragment.this.showNewsCards(result.Items);
                                EventUpdatesFragment.this.mActionBarFragmentListener.setProgressIndicator(false);
                        }
                    }
                }, new TypedRunnable<Exception>() {
                    @Override
                    protected void runWithResult(Exception result) {
                        if (getActivity() != null) {
                            mPlaceHolderView.setText(getString(R.string.event_news_facebook_no_updates));
                            mPlaceHolderView.setVisibility(View.VISIBLE);
                            EventUpdatesFragment.this.mActionBarFragmentListener.setProgressIndicator(false);

                        }
                    }
                });

    }

    /**
     * Works like the Facebook fetch, but uses the Twitter endpoint and shows the Twitter
     * no-updates text on error.
     */
    private void getNewsUpdatesTwitter() {

        mActionBarFragmentListener.setProgressIndicator(true);

        ApiClient client = new ApiClient(app);
        client.GetEventTwitterUpdates(
                getResources().getInteger(R.integer.config_event_id),
                new TypedRunnable<EventNewsModel>() {
                    @Override
                    protected void runWithResult(EventNewsModel result) {
                        if (getActivity() != null && result.Items != null) {
                            mPlaceHolderView.setVisibility(View.GONE);
                            EventUpdatesFragment.this.showNewsCards(result.Items);
                            EventUpdatesFragment.this.mActionBarFragmentListener.setProgressIndicator(false);

                        }
                    }
                }, new TypedRunnable<Exception>() {
                    @Override
                    protected void runWithResult(Exception result) {
                        if (getActivity() != null) {
                            mPlaceHolderView.setText(getString(R.string.event_news_twitter_no_updates));
                            mPlaceHolderView.setVisibility(View.VISIBLE);
                            EventUpdatesFragment.this.mActionBarFragmentListener.setProgressIndicator(false);

                        }
                    }
                });
    }

    @Override
    public String getActionBarTitle() {
        String title = "";
        // There is no default case, so a source outside the three constants gives an empty title.
        switch (mNewsSource) {
            case EventUpdatesFragment.FACEBOOK:
                title = getString(R.string.action_bar_title_event_updates_facebook);
                break;
            case EventUpdatesFragment.TWITTER:
                title = getString(R.string.action_bar_title_event_updates_twitter);
                break;
            case EventUpdatesFragment.NEWS:
                title = getString(R.string.action_bar_title_latest_updates);
        }
        return title;
    }

    @Override
    public int getActionBarConfig() {
        return 3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotificationHub.getInstance().unsubscribe(this);
    }
}
