/*
 * Runs the main workout screen: a view pager of info, split and map fragments, a stat overlay, a
 * setup fragment and a sliding-up panel of start, stop, pause, reset and GPS buttons. The buttons'
 * visibility and text are bound to the ActivityViewModel. onCreate attaches and creates the view
 * model, subscribes to the ActivitySubscriptionManager hub and binds commands to buttons. onResume
 * and onPause forward to the view model, and onDestroy undoes the setup in reverse order. Hub
 * callbacks are passed on to the fragments. Stopping while logged in opens ActivitySaveActivity,
 * and a saved result finishes this screen and hands the same result code back to the caller.
 */
package nl.jalnedex.mmt.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bindroid.ui.UiBinder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import nl.jalnedex.bindroid.commands.CommandBinder;
import nl.jalnedex.bindroid.commands.CommandListener;
import nl.jalnedex.bindroid.converters.IntToStringConverter;
import nl.jalnedex.bindroid.converters.IntToVisibilityConverter;
import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.actionbar.GpsSignalActionProvider;
import nl.jalnedex.mmt.fragments.activity.ActivityInfoFragment;
import nl.jalnedex.mmt.fragments.activity.ActivityMapFragment;
import nl.jalnedex.mmt.fragments.activity.ActivityPagerFragment;
import nl.jalnedex.mmt.fragments.activity.ActivitySetUpFragment;
import nl.jalnedex.mmt.fragments.activity.ActivitySplitFragment;
import nl.jalnedex.mmt.fragments.activity.ActivityStatOverlayFragment;
import nl.jalnedex.mmt.interfaces.ActivityActivityListener;
import nl.jalnedex.mmt.interfaces.ActivityKeyListener;
import nl.jalnedex.mmt.interfaces.ActivitySelectActivityListener;
import nl.jalnedex.mmt.interfaces.ActivitySetupListener;
import nl.jalnedex.mmt.interfaces.FragmentListener;
import nl.jalnedex.mmt.ui.DialogHelpers;
import nl.jalnedex.mmt.util.ScreenDimensions;
import nl.jalnedex.mmt.viewmodels.ActivityViewModel;

public class ActivityActivity extends BaseActivity implements ActivitySetupListener, ViewPager.OnPageChangeListener, ActionBarFragmentListener, FragmentListener, ActivitySelectActivityListener, ActivityActivityListener {
    /**
     * Request code for ActivitySaveActivity; onActivityResult matches on it to decide whether the
     * time was saved.
     */
    public static final int REQUEST_CODE_TIJD_OPSLAAN = 1;

    public MmtApplication app;
    /**
     * Also matched in onActivityResult, where a RESULT_OK reply only refreshes the display.
     */
    private static final int REQUEST_SELECTEER = 3;
    private SlidingUpPanelLayout mSlidingLayout;
    private boolean wasAutoPause;
    private boolean isInSavingMode;
    private ActivityMapFragment mActivityMapFragment;
    private ActivitySplitFragment mActivitySplitFragment;
    private ActivityInfoFragment mActivityInfoFragment;
    private ActivityPagerFragment mActivityPagerFragment;
    private ActivityStatOverlayFragment mActivityOverlayFragment;
    private ActivitySetUpFragment mActivitySetupFragment;
    private ArrayList<Fragment> fragments;
    private ActivityKeyListener keyListener;
    private GpsSignalActionProvider mGpsSignalActionProvider;
    public boolean isSlidingUpPanelExpanding;

    /**
     * Created by the field initializer, so getViewModel returns an instance even before onCreate,
     * but that instance is not attached until onCreate runs.
     */
    private ActivityViewModel mViewModel = new ActivityViewModel();

    public ActivityViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Intent extra key: when it is true and no run is in progress, the panel expands about one
     * second after creation.
     */
    public static final String EXPAND_PANE_ON_START = "ExpandPaneOnStartBoolean";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this line must stay above
        // it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_activity);

        // Lets hub callbacks reach this screen; onDestroy removes the subscription again.
        ActivitySubscriptionManager.getInstance().subscribe(this);

        // attach comes before create so the view model knows its screen before it starts.
        mViewModel.attach(this);
        mViewModel.create();

        app = (MmtApplication) getApplication();
        // Both fragments come from the layout and are dereferenced later without null checks, so
        // the layout has to declare them.
        mActivityPagerFragment = (ActivityPagerFragment) getSupportFragmentManager().findFragmentById(R.id.pager_container);
        mActivitySetupFragment = (ActivitySetUpFragment) getSupportFragmentManager().findFragmentById(R.id.activitySetupContainer);

        mActivityInfoFragment = new ActivityInfoFragment();
        mActivityMapFragment = new ActivityMapFragment();
        mActivitySplitFragment = new ActivitySplitFragment();
        mActivityOverlayFragment = new ActivityStatOverlayFragment();

        // The fragments are handed to FillViewPager in this order; fixLayoutOnConfigChange and
        // onPageScrolled give page 0 special treatment.
        fragments = new ArrayList<>();
        fragments.add(mActivityInfoFragment);
        fragments.add(mActivitySplitFragment);
        fragments.add(mActivityMapFragment);

        replaceFragment(R.id.overlay_stat_container, mActivityOverlayFragment, false);
        mActivityPagerFragment.FillViewPager(fragments);

        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.activity_sliding_layout);
        mSlidingLayout.setEnableDragViewTouchEvents(true);
        mSlidingLayout.setPanelSlideListener(new mSlidingLayoutListener());

        // The check runs once at creation, but the landscape test happens only when the delayed
        // runnable fires 1000 ms later.
        if(!app.getRunData().isRunning() && getIntent() != null && getIntent().getBooleanExtra(EXPAND_PANE_ON_START, false)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // expand the panel if we are not in landscape mode.
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        mSlidingLayout.expandPane();
                    }
                }
            }, 1000);
        }

        // The panels are looked up after setContentView; from here on the bindings below control
        // their visibility.
        pnlButtonsAan = (LinearLayout) findViewById(R.id.pnlButtonsAan);
        pnlButtonsUit = (LinearLayout) findViewById(R.id.pnlButtonsUit);
        pnlGpsUit = (LinearLayout) findViewById(R.id.pnlGpsUit);
        pnlGpsZoeken = (LinearLayout) findViewById(R.id.pnlGpsZoeken);

        // Users who are not logged in get a prompt to create an account, and only logged-in users
        // reach the save screen after a stop.
        if (!app.isLoggedIn()) {
            DialogHelpers.showMaakAccountMelding(ActivityActivity.this, getString(R.string.activity_shared_ask_for_register_dialog_message));
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null ) {
            actionBar.show();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each of the four panels is bound to the view model's State through a converter given one
        // state constant, so the current state decides which panel shows.
        UiBinder.bind(this, R.id.pnlGpsUit, "Visibility", mViewModel.mDataViewModel, "State", new IntToVisibilityConverter(ActivityViewModel.STATE_GPS_DISABLED));
        UiBinder.bind(this, R.id.pnlGpsZoeken, "Visibility", mViewModel.mDataViewModel, "State", new IntToVisibilityConverter(ActivityViewModel.STATE_NO_GPS_SIGNAL));
        UiBinder.bind(this, R.id.pnlButtonsAan, "Visibility", mViewModel.mDataViewModel, "State", new IntToVisibilityConverter(ActivityViewModel.STATE_STARTED));
        UiBinder.bind(this, R.id.pnlButtonsUit, "Visibility", mViewModel.mDataViewModel, "State", new IntToVisibilityConverter(ActivityViewModel.STATE_STOPPED));
        // Button captions follow PausedState: each converter picks one of its two strings by
        // comparing PausedState with the constant it is given.
        UiBinder.bind(this, R.id.btnStart, "Text", mViewModel.mDataViewModel, "PausedState", new IntToStringConverter(ActivityViewModel.PAUSED_STATE_NOT_PAUSED, getString(R.string.activity_shared_start_button), getString(R.string.activity_shared_continue_button)));
        UiBinder.bind(this, R.id.btnPauze, "Text", mViewModel.mDataViewModel, "PausedState", new IntToStringConverter(ActivityViewModel.PAUSED_STATE_AUTO_PAUSED, getString(R.string.activity_shared_autopause_active_pause_button), getString(R.string.activity_shared_pause_button)));

        CommandBinder.bind(findViewById(R.id.btnStart), mViewModel.getStartCommand());
        CommandBinder.bind(findViewById(R.id.btnStop), mViewModel.getStopCommand());
        CommandBinder.bind(findViewById(R.id.btnPauze), mViewModel.getPauseCommand());
        CommandBinder.bind(findViewById(R.id.btnReset), mViewModel.getResetCommand());
        CommandBinder.bind(findViewById(R.id.btnSearchGPS), mViewModel.getSearchGpsCommand());
        CommandBinder.bind(findViewById(R.id.btnEnableGPS), mViewModel.getEnableGpsCommand());

        // Before start, a nonzero delay set through DelayedStartSet is shown in a toast; for
        // example, 10 shows the message followed by " 10". After start, the panel collapses so the
        // stats are visible.
        mViewModel.getStartCommand().addCommandListener(new CommandListener() {
            @Override
            public boolean onBeforeInvoke() {
                if (mViewModel.delayedStartTime != 0) {
                    Toast.makeText(getBaseContext(), (getString(R.string.activity_shared_delayed_start_message_toast) + " " + mViewModel.delayedStartTime), Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onAfterInvoke() {
                Log.i("mSlidingLayout", "collapsing pane");
                mSlidingLayout.collapsePane();
            }
        });

        // aan actstop luisteren
        mViewModel.getStopCommand().addCommandListener(new CommandListener() {

            // After a stop, only logged-in users are taken to the save screen.
            @Override
            public void onAfterInvoke() {
                if (app.isLoggedIn()) {
                    showTijdOpslaanMelding();
                }
            }
        });

        // Applied once here, because onConfigurationChanged only fires on later changes and not on
        // the first layout.
        fixLayoutOnConfigChange();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fixLayoutOnConfigChange();
    }

    /**
     * The setup view can be null while its fragment has no view yet, hence the guards. The overlay
     * is moved one screen width aside whenever the pager is not on page 0; on a 1080-pixel-wide
     * screen on page 2 that gives a translationX of 1080.
     */
    private void fixLayoutOnConfigChange(){
        // Hide the setup view in landscape and show it otherwise.
        final int orientation = getResources().getConfiguration().orientation;
        final View setupView = mActivitySetupFragment.getView();
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (setupView != null) {
                setupView.setVisibility(View.GONE);
            }
        } else {
            if (setupView != null) {
                setupView.setVisibility(View.VISIBLE);
            }
        }
        mActivityOverlayFragment.setTranslationX(mActivityPagerFragment.mViewPager.getCurrentItem() !=0 ? ScreenDimensions.getScreenSize(this).x : 0);

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_actions, menu);
        // The GPS item is added in code because it needs a provider instance. Each call to
        // onCreateOptionsMenu, including those triggered by invalidateOptionsMenu in onResume,
        // creates a new provider, which subscribes itself; the one it replaces is unsubscribed.
        MenuItem menuItem = menu.add(getString(R.string.action_gps));
        // The provider from the previous menu build is unsubscribed before a new one is made, so
        // only one provider gets GPS updates.
        ActivitySubscriptionManager.getInstance().unsubscribe(mGpsSignalActionProvider);
        mGpsSignalActionProvider = new GpsSignalActionProvider(this);
        menuItem.setActionProvider(mGpsSignalActionProvider).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.activity_action_bar_title);

        mViewModel.resume();

        final ActivitySubscriptionManager manager = ActivitySubscriptionManager.getInstance();
        // notifyResume runs first, then invalidateOptionsMenu rebuilds the menu and with it a
        // fresh GPS provider.
        manager.notifyResume();
        invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        mViewModel.pause();
    }

    /**
     * The home button first asks the registered key listener; back navigation happens only when
     * there is no listener or it returns false. Settings opens for a result and then also falls
     * through to super.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                if (keyListener == null || !keyListener.onMenuBackDown()) {
                    onBackPressed();
                }
                break;
            case R.id.action_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), SettingsActivity.REQUEST_SETTINGS);
                return super.onMenuItemSelected(featureId, item);
            default:
                return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    /**
     * A boxed Boolean gives three outcomes: null means no listener or no decision, and then the
     * default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Boolean res = null;
        if (keyListener != null) res = keyListener.onKeyDown(keyCode, event);
        return res != null ? res : super.onKeyDown(keyCode, event);
    }


    /**
     * Codes 108 and 109 both count as saved: the caller receives the same result code and this
     * screen finishes. Any other code, cancel included, marks the time as not saved. updateDisplay
     * runs in both cases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TIJD_OPSLAAN) {
            if (resultCode == ActivitySaveActivity.RESULT_BACKUP_OPGESLAGEN || resultCode == ActivitySaveActivity.RESULT_ONLINE_OPGESLAGEN ) {
                mViewModel.setStatus(getString(R.string.activity_shared_status_saved));
                Log.i("OPSLAAN", "Tijd opgeslagen, nu main met code: " + resultCode);
                setResult(resultCode);
                finish();
            } else {
                mViewModel.setStatus(getString(R.string.activity_shared_status_not_saved));
            }
            updateDisplay();
        }
        if (requestCode == REQUEST_SELECTEER && resultCode == RESULT_OK) {
            updateDisplay();
        }
    }

    @Override
    protected void onDestroy() {
        // Reverse of onCreate: destroy() runs before detach(), and the hub lets go of this screen.
        mViewModel.destroy();
        mViewModel.detach();
        final ActivitySubscriptionManager manager = ActivitySubscriptionManager.getInstance();
        manager.unsubscribe(this);
        manager.unsubscribe(mGpsSignalActionProvider);
        // The hub handler is cleared only if it is still this view model, so a handler set by
        // another screen stays in place.
        if (manager.getHandler() == mViewModel) manager.setHandler(null, app);
        super.onDestroy();
    }

    protected LinearLayout pnlButtonsAan;
    protected LinearLayout pnlButtonsUit;
    protected LinearLayout pnlGpsUit;
    protected LinearLayout pnlGpsZoeken;

    /**
     * Left empty here because the GPS action provider handles signal updates itself.
     */
    @Override
    public void updateGpsSignal(BaseApplication app) {

    }

    /**
     * Only the map fragment is refreshed by a display update.
     */
    @Override
    public void updateDisplay() {
        mActivityMapFragment.updateDisplay();
    }

    @Override
    public void onStatusMessageChanged() {

    }

    @Override
    public void onSignalReceived(Location l) {

    }

    @Override
    public void locationChanged(Location l) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void updateLiveTab() {

    }

    @Override
    public void pushTestData(Activity activity, String data) {

    }

    /**
     * A session reset fans out to all three pager fragments; the info fragment uses reset rather
     * than clearAndRemoveAllSessionData.
     */
    @Override
    public void clearAndRemoveAllSessionData() {
        mActivityInfoFragment.reset();
        mActivitySplitFragment.clearAndRemoveAllSessionData();
        mActivityMapFragment.clearAndRemoveAllSessionData();

    }

    @Override
    public void prepareTraining() {
        mActivityMapFragment.prepareTraining();
        mActivitySplitFragment.prepareTraining();
    }

    @Override
    public void createMapPin(IntervalBucket bucket) {
        mActivityMapFragment.createMapPin(bucket);
    }

    /**
     * Stores the delay in seconds that the start command's listener shows in its toast.
     */
    @Override
    public void DelayedStartSet(int durationInSeconds) {
        mViewModel.delayedStartTime = durationInSeconds;
    }

    /**
     * Called once a setup fragment finishes: it collapses the panel, removes that fragment, stops
     * the progress indicator and restores the title.
     */
    @Override
    public void InschrijvingSet(Fragment source) {
        if (mSlidingLayout != null) mSlidingLayout.collapsePane();
        removeFragment(source, 2);
        setProgressIndicator(false);
        setTitle(R.string.activity_action_bar_title);
    }

    /**
     * A new interval goes to the split fragment, and the map is cleared so its pins from the old
     * interval don't remain.
     */
    @Override
    public void SelectInterval(int intervalType, float intervalValue, String intervalSettingValue) {
        mActivitySplitFragment.SelectInterval(intervalType, intervalValue, intervalSettingValue);
        mActivityMapFragment.clearAndRemoveAllSessionData();
    }

    /**
     * Opened for a result so onActivityResult can tell whether the time was saved.
     */
    public void showTijdOpslaanMelding() {
        Intent viewIntent = new Intent().setClass(this, ActivitySaveActivity.class);
        startActivityForResult(viewIntent, REQUEST_CODE_TIJD_OPSLAAN);
    }

    /**
     * The overlay follows the finger only while the pager is moving away from page 0; a half swipe
     * on a 1080-pixel-wide screen shifts it by 540.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // move the stat overlay along when scrolling away from the first page
        if (position == 0 && positionOffset > 0) {
            Log.i("OFFSET", positionOffsetPixels + ", " + positionOffset);
            mActivityOverlayFragment.setTranslationX(positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Only one key listener is held, and setting a new one replaces the last.
     */
    @Override
    public void setKeyListener(ActivityKeyListener listener) {
        keyListener = listener;
    }

    @Override
    public void removeKeyListener() {
        keyListener = null;
    }

    @Override
    public void MenuItemSelected(Navigation.MenuItems selectedMenuItem) {

    }

    /**
     * When the panel collapses, the info fragment is invalidated so it redraws at its newly
     * visible size.
     */
    private class mSlidingLayoutListener implements SlidingUpPanelLayout.PanelSlideListener{

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
            mActivityInfoFragment.invalidate();
        }

        @Override
        public void onPanelExpanded(View panel) {
        }

        @Override
        public void onPanelAnchored(View panel) {
        }
    }

}
