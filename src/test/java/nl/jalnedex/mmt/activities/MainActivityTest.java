/*
 * Starts the main screen through Robolectric with and without a logged-in user and checks where
 * each route leads. The routes are the redirect to onboarding, the drawer entries, the overview
 * buttons, the in-app browser's back handling, settings round-trips, and reporting an uncaught
 * exception to EventServer. launch() builds MainActivity from an intent with a given action and
 * settles the main looper. shown() reads the fragment in the main container once pending
 * transactions have been applied.
 */
package nl.jalnedex.mmt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import nl.jalnedex.core.app.DefaultExceptionHandler;
import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BrowserFragment;
import nl.jalnedex.mmt.fragments.OverviewFragment;
import nl.jalnedex.mmt.fragments.courseview.CourseViewFragment;
import nl.jalnedex.mmt.fragments.eventinfo.EventHomeFragment;
import stubs.eventserver.EventServer;

/**
 * The app's start and shell: login gate, start screen, drawer, overview buttons, browser pages,
 * settings, event configuration, account status and crash reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Account used whenever a test needs a logged-in user; only its guid is set, no login flow is
     * run.
     */
    private static final String ANNA = "5b6f0c2e-8d1a-4c47-9a3e-1f2d3c4b5a61";
    private MmtApplication app;

    @BeforeClass
    public static void startServer() {
        EventServer.ensureStarted();
    }

    @Before
    public void setUp() {
        // Fresh per test, because Robolectric gives each test its own application; a test that
        // sets no guid starts logged out.
        app = (MmtApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Idles the main looper 50 times with 20 ms sleeps, about a second, so answers from background
     * calls posted to the main thread are handled. An interrupt ends it early.
     */
    private static void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private MainActivity launch(String action) {
        // The action decides the route: ACTION_MAIN goes through the login gate, while SKIP_LOGIN
        // is what onboarding sends to go straight to the start screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(action);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private Fragment shown(MainActivity activity) {
        // Fragment commits are asynchronous; without executing them the container may still hold
        // the previous fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_container);
    }

    @Test
    public void newUserIsSentToOnboardingAndSkipLeadsToTheStartScreen() {
        MainActivity gate = launch(Intent.ACTION_MAIN);
        // Without a user guid MainActivity starts onboarding instead of showing its own content.
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        onboarding.findViewById(R.id.skip_log_in).performClick();
        Intent skip = shadowOf(onboarding).getNextStartedActivity();
        // Skipping login sends the SKIP_LOGIN action back to MainActivity, which then shows the
        // overview without redirecting again.
        assertEquals("SKIP_LOGIN", skip.getAction());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, skip).setup().get();
        assertTrue(shown(main) instanceof OverviewFragment);
        assertEquals(app.getString(R.string.menu_not_logged_in), ((TextView) main.findViewById(R.id.navDrawerTxtName)).getText().toString());
    }

    @Test
    public void drawerOffersTheFlaggedScreensAndOpensThem() {
        app.setUserGuid(ANNA);
        app.setUserName("anna");
        MainActivity main = launch(Intent.ACTION_MAIN);
        // With a guid set, the gate starts no other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("anna", ((TextView) main.findViewById(R.id.navDrawerTxtName)).getText().toString());

        ListView list = (ListView) main.findViewById(R.id.navDrawerList);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) labels.add((String) list.getItemAtPosition(i));
        // Twelve entries are expected in the drawer for this configuration; the course map entry
        // is found by its label, not by a fixed position.
        assertEquals(12, labels.size());
        int courseMap = labels.indexOf(app.getString(R.string.menu_course_map));
        // The child view at the same index is passed, which requires the row to be laid out; the
        // position doubles as the id.
        list.performItemClick(list.getChildAt(courseMap), courseMap, courseMap);
        settle();
        assertTrue(shown(main) instanceof CourseViewFragment);
    }

    @Test
    public void overviewButtonsAndBrowserBackThroughHistory() {
        app.setUserGuid(ANNA);
        MainActivity main = launch(Intent.ACTION_MAIN);
        main.findViewById(R.id.btn_EventInfo).performClick();
        settle();
        assertTrue(shown(main) instanceof EventHomeFragment);

        // Called directly rather than through the drawer, since only the resulting BrowserFragment
        // and its URL are checked.
        main.MenuItemSelected(Navigation.MenuItems.EventAbout);
        BrowserFragment about = (BrowserFragment) shown(main);
        WebView web = (WebView) about.getView().findViewById(R.id.web);
        assertEquals("http://events-appsite.example/organizers/cms/1/view/index", shadowOf(web).getLastLoadedUrl());
        // The shadow WebView keeps no history of its own, so two entries are pushed to give
        // exactly one step back.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://events-appsite.example/organizers/cms/1/view/route");
        assertTrue(web.canGoBack());
        // True means the activity consumed Back by moving the WebView back one entry instead of
        // closing; afterwards no earlier page is left.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(web.canGoBack());
    }

    @Test
    public void settingsAreStoredAndReadBackByTheAppSettings() {
        app.setUserGuid(ANNA);
        app.setUserName("anna");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The summary is built from the user name set on app.
        assertEquals("Logged in as anna", settings.findPreference("User_Name").getSummary().toString());
        for (String key : new String[] {"speedUnit", "generalSpeedUnit", "audioCoachingInterval", "audioCoachingActor", "errorCorrectionLevel", "settingsLocale"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // Values go through setList so any change listener can accept or refuse them, as a user
        // choice would.
        setList(settings, "speedUnit", "imperial");
        setList(settings, "generalSpeedUnit", "pace");
        setList(settings, "audioCoachingInterval", "5min");
        settings.finish();
        // A second settings screen is run through its whole lifecycle before the stored values are
        // read back through app.getSettings().
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
        // "imperial" makes speedUnitIsMetric false, and "pace" makes showSnelheidInPace true.
        assertFalse(app.getSettings().speedUnitIsMetric());
        assertTrue(app.getSettings().showSnelheidInPace());
        assertEquals("5min", app.getSettings().getAudioCoachInterval());
    }

    @SuppressWarnings("deprecation")
    private static void setList(SettingsActivity settings, String key, String value) {
        ListPreference preference = (ListPreference) settings.findPreference(key);
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        if (listener == null || listener.onPreferenceChange(preference, value)) preference.setValue(value);
    }

    @Test
    public void configurationAccountStatusAndCrashReportReachTheApp() throws InterruptedException {
        app.setUserGuid(ANNA);
        launch(Intent.ACTION_MAIN);
        // After launch with a guid the event configuration has arrived, and the stored height
        // reads 170 cm.
        assertNotNull(app.getAppConfig().getEventConfigModel());
        assertEquals(Integer.valueOf(170), app.getSettings().getLengteInCm());

        // Launching installs DefaultExceptionHandler as the process-wide handler, which is what
        // sends the crash report below.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultExceptionHandler);
        // The report list is shared, so the new report is found at index before, the count taken
        // beforehand.
        int before = EventServer.crashReports().size();
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        crashing.start();
        crashing.join();
        // The report is sent asynchronously; polls up to 100 × 50 ms, about 5 s, before reading
        // it.
        for (int i = 0; i < 100 && EventServer.crashReports().size() == before; i++) Thread.sleep(50);
        assertEquals("boom", EventServer.crashReports().get(before).get("message"));
    }
}
