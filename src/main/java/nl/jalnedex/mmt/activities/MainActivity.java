/*
 * Hosts the app's main screen: a navigation drawer and one fragment container whose content is
 * swapped as drawer items are chosen. On a fresh start it installs an uncaught-exception handler,
 * copies assets to the cache in the background, and either sends a logged-out user to onboarding
 * or adds the configured start fragment. A drawer choice is only stored, then acted on by
 * MenuItemSelected once the drawer reports the idle state. Fragments pick an action bar mode
 * through setActionBarConfig, and the stored mode is reapplied after every drawer state change.
 * When logged in, account status is fetched from the server and copied into the app settings by
 * refreshAccountStatus.
 */
package nl.jalnedex.mmt.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.CacheManager;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.AccountStatusModel;
import nl.jalnedex.core.app.DefaultExceptionHandler;
import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.core.ui.PicassoCircleTransform;
import nl.jalnedex.mmt.FacebookWrapper;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.api.models.UrlFactory;
import nl.jalnedex.mmt.fragments.BrowserFragment;
import nl.jalnedex.mmt.fragments.MainNavigationDrawerFragment;
import nl.jalnedex.mmt.fragments.OverviewFragment;
import nl.jalnedex.mmt.fragments.activity.select.ActivitySelectPlanSchedulesFragment;
import nl.jalnedex.mmt.fragments.courseview.CourseViewFragment;
import nl.jalnedex.mmt.fragments.eventinfo.EventHomeFragment;
import nl.jalnedex.mmt.fragments.eventinfo.EventPhotosFragment;
import nl.jalnedex.mmt.fragments.eventinfo.EventUpdatesFragment;
import nl.jalnedex.mmt.fragments.eventinfo.EventVideosFragment;
import nl.jalnedex.mmt.fragments.livetracking.LiveTrackingOverviewFragment;
import nl.jalnedex.mmt.interfaces.ActionBarNavListListener;
import nl.jalnedex.mmt.interfaces.FragmentListener;
import nl.jalnedex.mmt.interfaces.LoginListener;
import nl.jalnedex.mmt.ui.adapters.SharedSpinnerAdapter;

public class MainActivity extends BaseActivity implements LoginListener, FragmentListener, ActionBarFragmentListener, ActionBarNavListListener, MainNavigationDrawerFragment.NavigationDrawerCallbacks  {

    private static final String TAG = "MainActivity";
    /**
     * Found in the layout during onCreate; setActionBarConfig changes its mDrawerToggle and
     * mDrawerLayout directly, and it stays null if onCreate returned early to start onboarding.
     */
    private MainNavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Pending drawer choice, written by onNavigationDrawerItemSelected and consumed and cleared
     * when the drawer becomes idle.
     */
    private Navigation.MenuItems mSelectedMenuItem;
    private MmtApplication app;
    /**
     * Created only on a fresh start whose start screen is the overview; after a recreate the
     * fragment manager restores the container, so this stays null.
     */
    private OverviewFragment mOverViewFragment;

    // Views
    private ImageView navDrawerImgPhoto;
    private TextView navDrawerTxtName;

    // ActionBarConfig reported by setActionBarConfig
    private int mCurrentActionBarType;
    /**
     * True only in action bar mode 0; it makes onMenuItemSelected treat the home button as a back
     * press offered to the key listener first.
     */
    private boolean actionbarBackButtonEnabled;
    /**
     * Shared request code for the settings screen and ActivityActivity; every result with this
     * code goes through handleResultCode, and the settings logout result also restarts onboarding.
     */
    public static final int REQUEST_MEET_TIJD = 2;

    /**
     * Named modes 3 and 4 sit beside the literal modes 0 to 2 handled in setActionBarConfig.
     */
    final public static int ACTION_BAR_DRAWER_INDICATOR = 3;
    final public static int ACTION_BAR_DRAWER_INDICATOR_WITH_DROPDOWN = 4;

    private EventHomeFragment mEventHomeFragment;
    private EventHomeFragment mEventOverViewFragment;

    /**
     * Runs CacheManager.writeAssetsToCache off the main thread with no result; it is started only
     * on a fresh creation, not on recreates.
     */
    class AssetsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            CacheManager.writeAssetsToCache(getApplicationContext());
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        app = (MmtApplication)getApplication();
        // A null bundle means a fresh start; on a recreate the fragment manager restores the
        // container, and adding the start fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandler.getInstance(app));
            new AssetsTask().execute();
            // Onboarding is forced only when all three hold: no login, an intent action other than
            // "SKIP_LOGIN", and the activity feature enabled in the config. Returning here skips
            // setContentView and the drawer setup below.
            if (!app.isLoggedIn() && !getIntent().getAction().equals("SKIP_LOGIN") && app.getAppConfig().eventFeatureHasActivityEnabled()) {
                // User not logged in - start login activity
                startLoginActivity();
                return;
            }
            setContentView(R.layout.main_activity);
            // If the configured start screen matches neither option string, nothing is added and
            // the container starts empty.
            if ( app.getAppConfig().eventStartScreen().equals(getString(R.string.start_option_overview)) ){
                if (mOverViewFragment == null)
                    mOverViewFragment = new OverviewFragment();
                addFragment(R.id.main_activity_container, mOverViewFragment);
            } else if ( app.getAppConfig().eventStartScreen().equals(getString(R.string.start_option_event_overview))){
                if (mEventOverViewFragment == null)
                    mEventOverViewFragment = new EventHomeFragment();
                addFragment(R.id.main_activity_container, mEventOverViewFragment);
            }

            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }else {
            setContentView(R.layout.main_activity);
        }

        // Set up the drawer.
        mNavigationDrawerFragment = (MainNavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // These views must be looked up before setNavDrawerAccountStatus runs at the end of
        // onCreate, which writes to both.
        navDrawerImgPhoto = (ImageView)findViewById(R.id.navDrawerImgPhoto);
        navDrawerTxtName = (TextView)findViewById(R.id.navDrawerTxtName);

        // Fetch account status
        getAccountStatus();

        // Set login/logout links
        setNavDrawerAccountStatus();
    }

    /**
     * Does nothing when logged out; otherwise it starts an ApiClient request whose success reaches
     * refreshAccountStatus through onCompletionRunnable, while errors go to onErrorRunnable and
     * are dropped.
     */
    private void getAccountStatus() {
        if (app.isLoggedIn())
        {
            // Fetch account status in background
            ApiClient client = new ApiClient(app);
            client.GetAccountStatus(onCompletionRunnable, onErrorRunnable);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void setActionBarConfig(int config) {

        invalidateOptionsMenu();
        ActionBar bar = getActionBar();
        if (bar != null && mNavigationDrawerFragment != null)
        {
            mCurrentActionBarType = config;
            switch (config)
            {
                case 2:
                {
                    // Nothing on screen
                    bar.hide();
                    break;
                }
                case 0:
                {
                    // Full screen - "go back" button
                    bar.show();
                    bar.setHomeButtonEnabled(true);
                    bar.setDisplayHomeAsUpEnabled(true);
                    bar.setDisplayShowTitleEnabled(true);
                    // With the indicator off, the home icon shows the up arrow instead of the
                    // drawer icon, and the closed lock stops the drawer being swiped open.
                    mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
                    mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    actionbarBackButtonEnabled = true;
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    break;
                }
                case 1:
                {
                    // "minimized" actionbar, e.g. on maps
                    bar.show();
                    bar.setHomeButtonEnabled(false);
                    bar.setDisplayHomeAsUpEnabled(false);
                    bar.setDisplayShowTitleEnabled(true);
                    // The indicator stays on, but with the home button disabled and the drawer
                    // locked closed there is no way to open the drawer in this mode.
                    mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
                    actionbarBackButtonEnabled = false;
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    break;
                }
                case ACTION_BAR_DRAWER_INDICATOR:
                {
                    bar.show();
                    bar.setDisplayHomeAsUpEnabled(true);
                    bar.setHomeButtonEnabled(true);
                    bar.setDisplayShowTitleEnabled(true);
                    mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
                    mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    actionbarBackButtonEnabled = false;
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    break;
                }
                case ACTION_BAR_DRAWER_INDICATOR_WITH_DROPDOWN:
                {
                    bar.show();
                    bar.setDisplayHomeAsUpEnabled(true);
                    bar.setHomeButtonEnabled(true);
                    // The title is hidden because list navigation shows the spinner filled by
                    // setList in its place.
                    bar.setDisplayShowTitleEnabled(false);
                    mNavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
                    mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    actionbarBackButtonEnabled = false;
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    break;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle is asked first, so while the indicator is enabled a tap on home opens
        // or closes the drawer instead of acting as back.
        boolean ret;
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.mDrawerToggle.onOptionsItemSelected(item))
            ret = true;
        else if (item.getItemId() == R.id.action_settings)
        {
            // Show settings activity
            startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_MEET_TIJD);
            ret = true;
        }
        else {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
            // Handle your other action bar items...
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onNavigationDrawerItemSelected(Navigation.MenuItems menuItem) {
        // The item selected from the drawer - wait until the drawer is closed
        mSelectedMenuItem = menuItem;
    }

    @Override
    public void onNavigationDrawerStateChanged(int newState) {
        // Only STATE_IDLE triggers navigation; dragging and settling states fall through to the
        // mode reapply below.
        switch (newState)
        {
            case DrawerLayout.STATE_IDLE:

                // The drawer is closed
                if (mSelectedMenuItem != null)
                    MenuItemSelected(mSelectedMenuItem);
                mSelectedMenuItem = null;
                break;
        }
        // Reapplied on every drawer state change, so the lock mode and indicator chosen by the
        // current fragment are restored after drawer events.
        setActionBarConfig(mCurrentActionBarType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A null Boolean means no listener, or a listener that declined; for example a listener
        // returning true consumes the key, while null falls back to the default handling.
        Boolean res = null;

        if (mKeyListener != null)
            res = mKeyListener.onKeyDown(keyCode, event);

        return (res != null) ? res : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        Boolean res = null;
        boolean ret;
        // Only in mode 0 does home become a back action; in the other modes it goes to the default
        // handling, where the drawer toggle sees it.
        if (actionbarBackButtonEnabled && item.getItemId() == android.R.id.home)
        {
            // Send back pressed event to fragment
            if (mKeyListener != null)
                res = mKeyListener.onMenuBackDown();

            if (res != null)
                ret = res;
            else
            {
                // Fragment didn't handle it, so just call default handler
                onBackPressed();
                ret = true;
            }

        }else
            ret = super.onMenuItemSelected(featureId, item);
        return ret;
    }

    /**
     * Start the onboarding (login) activity
     */
    private void startLoginActivity()
    {
        Intent i  = new Intent(this, OnboardingActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity from the task, so pressing back in
        // onboarding cannot return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }



    @Override
    public void onLoginSuccess() {
        setNavDrawerAccountStatus();
        // The drawer is refreshed first from local login state, and the server fetch later
        // overwrites the cached settings.
        getAccountStatus(); // will write to settings

    }

    @Override
    public void onLoginFailed(int statusCode) {
        setNavDrawerAccountStatus();
    }

    @Override
    public void onSetupFinished() {
        // Nothing to do...
    }

    /**
     * Sets the relevant drawer account status text
     */
    private void setNavDrawerAccountStatus()
    {
        // Logged out hides both views, yet the text and placeholder image below are still set, so
        // they are ready when login shows them again.
        navDrawerTxtName.setVisibility(app.isLoggedIn() ? View.VISIBLE : View.GONE);
        navDrawerImgPhoto.setVisibility(app.isLoggedIn() ? View.VISIBLE : View.GONE);


        navDrawerTxtName.setText(app.isLoggedIn() ? app.getUserName() : getString(R.string.menu_not_logged_in));

        if (app.isLoggedIn())
        {
            String pasFotoUrl = app.getPasFotoUrl();
            // A null photo URL falls back to the placeholder drawn with the brand-tinted circle
            // transform; a present URL is parsed and loaded with the other circle transform.
            if (pasFotoUrl == null)
            {
                // No profile picture - show default "Profile" placeholder image
                Picasso.with(this).load(R.drawable.profile_placeholder).transform(new PicassoCircleTransform(this.getResources().getColor(R.color.brand_background_light))).centerCrop().fit().into(navDrawerImgPhoto);
            }
            else
                // Show profile picture
                Picasso.with(this).load(Uri.parse(pasFotoUrl)).transform(new PicassoCircleTransform(true)).centerCrop().fit().into(navDrawerImgPhoto);
        }
        else
            Picasso.with(this).load(R.drawable.profile_placeholder).transform(new PicassoCircleTransform(this.getResources().getColor(R.color.brand_background_light))).centerCrop().fit().into(navDrawerImgPhoto);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "Back from request " + requestCode + ", result: " + resultCode);
        // Each result with this request code is passed on, but handleResultCode only acts on the
        // online-saved result and ignores all others.
        if (requestCode == REQUEST_MEET_TIJD)
          handleResultCode(resultCode);

        if (requestCode == REQUEST_MEET_TIJD && resultCode == SettingsActivity.RESULT_LOGOUT)
            // Logout request from settings page
            startLoginActivity();
    }

    public void handleResultCode(int resultCode){
        if (resultCode == ActivitySaveActivity.RESULT_ONLINE_OPGESLAGEN){
            // The URL is the web scheme and host followed by the saved-activity path from resources.
            BrowserFragment browserFragment = BrowserFragment.newInstance(getString(R.string.activity_save_well_done), app.getUrlScheme() + "://" + getString(R.string.host) + getString(R.string.activity_saved_url));
            replaceFragment(R.id.main_activity_container, browserFragment);
        }
    }

    /**
     * Code to run on server accountsatus retrieval
     */
    final TypedRunnable<AccountStatusModel> onCompletionRunnable = new TypedRunnable<AccountStatusModel>() {
        @Override
        public void runWithResult(AccountStatusModel result) {
            // Account settings retrieved, write to settings
            refreshAccountStatus(result);
        }
    };

    /**
     * Failures are dropped, so the settings keep whatever account values were cached before.
     */
    final TypedRunnable<Exception> onErrorRunnable = new TypedRunnable<Exception>() {
        @Override
        public void runWithResult(Exception result) {
            // Not much to do...
        }
    };

    /**
     * Writes AccountStatusModel properties to local app.settings cache
     */
    public void refreshAccountStatus(AccountStatusModel result)
    {
        Log.i(TAG, "Plus status: " + result.HasPlus);
        app.getSettings().setHasPlusAccountSetting(result.HasPlus);
        app.getSettings().setGewichtInKg(result.GewichtInKg);
        app.getSettings().setLichaamsvetPercentage(result.LichaamsvetPercentage);
        app.getSettings().setIsMan(result.IsMan);
        app.getSettings().setLeeftijd(result.Leeftijd);
        app.getSettings().setLengteInCm(result.LengteInCm);
        app.getSettings().setDefaultTheme(result.DefaultTheme);
        app.getSettings().setHartslagzone1Lower(result.Hartslagzone1Lower);
        app.getSettings().setHartslagzone2Lower(result.Hartslagzone2Lower);
        app.getSettings().setHartslagzone3Lower(result.Hartslagzone3Lower);
        app.getSettings().setHartslagzone4Lower(result.Hartslagzone4Lower);
        app.getSettings().setHartslagzone5Lower(result.Hartslagzone5Lower);
        app.getSettings().setMaxHartslag(result.MaxHartslag);
    }


    @Override
    public void MenuItemSelected(Navigation.MenuItems selectedItem) {
        if(selectedItem!=null) {
            Log.i("Tapped", selectedItem.toString());
            switch (selectedItem) {
                case EventInformation:{
                    replaceFragment(R.id.main_activity_container, new EventHomeFragment());
                    break;
                }
                case EventAbout:{
                    // The page address embeds the event id from the config_event_id integer
                    // resource.
                    BrowserFragment _aboutFragment = BrowserFragment.newInstance(this.getString(R.string.menu_about_event), "http://events-appsite.example/organizers/cms/"+getResources().getInteger(R.integer.config_event_id)+"/view/index");
                    // Set so that onKeyDown and onMenuItemSelected offer key and back events to
                    // this browser fragment before the default handling.
                    mKeyListener = _aboutFragment;
                    replaceFragment(R.id.main_activity_container, _aboutFragment);
                    break;
                }
                case EventCourseMap:{
                    replaceFragment(R.id.main_activity_container, new CourseViewFragment());
                    break;
                }
                case EventLatestUpdates:{
                    EventUpdatesFragment latestUpdatesFragment = new EventUpdatesFragment();
                    latestUpdatesFragment.setNewsSource(EventUpdatesFragment.NEWS);
                    replaceFragment(R.id.main_activity_container, latestUpdatesFragment);
                    break;
                }
                case EventPhotos:{
                    EventPhotosFragment eventPhotosFragment = new EventPhotosFragment();
                    replaceFragment(R.id.main_activity_container, eventPhotosFragment, 1);
                    break;
                }
                case EventVideos:{
                    EventVideosFragment eventVideosFragment = new EventVideosFragment();
                    replaceFragment(R.id.main_activity_container, eventVideosFragment, 1);
                    break;
                }
                case TwitterUpdates:{
                    EventUpdatesFragment twitterUpdatesFragment = new EventUpdatesFragment();
                    twitterUpdatesFragment.setNewsSource(EventUpdatesFragment.TWITTER);
                    replaceFragment(R.id.main_activity_container, twitterUpdatesFragment);
                    break;
                }
                case FacebookUpdates:{
                    EventUpdatesFragment fbUpdatesFragment = new EventUpdatesFragment();
                    fbUpdatesFragment.setNewsSource(EventUpdatesFragment.FACEBOOK);
                    replaceFragment(R.id.main_activity_container, fbUpdatesFragment);
                    break;
                }
                case LiveTracking: {
                    replaceFragment(R.id.main_activity_container, new LiveTrackingOverviewFragment());
                    break;
                }
                case MyProfile: {
                    // A logged-out user gets both the Facebook and app logouts before onboarding,
                    // and the profile page is not opened.
                    if (!app.isLoggedIn())
                    {
                        FacebookWrapper.logout();
                        app.logout();
                        startLoginActivity();
                        break;
                    }
                    // The profile URL comes from UrlFactory using app state, and the fragment
                    // becomes the key listener like the about page.
                    String profileUrl = UrlFactory.showMobielProfiel(app);
                    BrowserFragment profileBrowserFragment = BrowserFragment.newInstance(getString(R.string.menu_my_profile), profileUrl, true);
                    mKeyListener = profileBrowserFragment;
                    replaceFragment(R.id.main_activity_container, profileBrowserFragment);
                    break;
                }
                case GoRunning:{

                    // Opens the run screen as a separate activity; its result returns with
                    // REQUEST_MEET_TIJD, so a successful online save ends in the saved-activity
                    // browser page.
                    Intent i = new Intent(this, ActivityActivity.class);
                    // Set this setting to true, expand activitysettings pane when activity opens
                    i.putExtra("ExpandPaneOnStartBoolean", true);
                    startActivityForResult(i, REQUEST_MEET_TIJD);
                    break;
                }
                case TrainingPlans:{
                    ActivitySelectPlanSchedulesFragment selectPlanSchedulesFragment = new ActivitySelectPlanSchedulesFragment();
                    replaceFragment(R.id.main_activity_container, selectPlanSchedulesFragment);
                    break;
                }
            }
        }
    }

    @Override
    public void setList(ArrayList<String> states, ActionBar.OnNavigationListener navigationListener) {
        SharedSpinnerAdapter spinnerAdapter= new SharedSpinnerAdapter(MainActivity.this, states, R.layout.shared_actionbar_item, R.layout.shared_spinner_dropdown_item);
        getActionBar().setListNavigationCallbacks(spinnerAdapter, navigationListener);

    }

}
