/*
 * Builds the event home screen as a grid of tiles. On each resume it takes a tile configuration
 * from TestData.FillModel, looks up each tile's view class by its type in MAP_LAYOUTS and creates
 * that view by reflection with a Context constructor. It then places the view in the GridLayout by
 * the tile's row and column start and span, with a height chosen from the tile's size. A click on
 * a tile reads the summary stored in its tag and passes the tile's menu item to the fragment
 * listener. After layout, loadData hands network tiles an ApiClient and asks the course map tile
 * to load its map; onAttach and onCreateView must have run first to set mContext, mApp and
 * mGridLayout.
 */
package nl.jalnedex.mmt.fragments.eventinfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.models.Event.EventConfigurationModel;
import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.core.util.dpConverter;
import nl.jalnedex.mmt.EventAppConfig;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.interfaces.NetworkTile;
import nl.jalnedex.mmt.ui.tiles.OverviewAboutEventTile;
import nl.jalnedex.mmt.ui.tiles.OverviewBrowserTile;
import nl.jalnedex.mmt.ui.tiles.OverviewCountdownTile;
import nl.jalnedex.mmt.ui.tiles.OverviewCourseMapTile;
import nl.jalnedex.mmt.ui.tiles.OverviewFacebookTile;
import nl.jalnedex.mmt.ui.tiles.OverviewLatestUpdatesTile;
import nl.jalnedex.mmt.ui.tiles.OverviewLiveTrackingTile;
import nl.jalnedex.mmt.ui.tiles.OverviewPhotosTile;
import nl.jalnedex.mmt.ui.tiles.OverviewProfileTile;
import nl.jalnedex.mmt.ui.tiles.OverviewSponsorTile;
import nl.jalnedex.mmt.ui.tiles.OverviewTrainingTile;
import nl.jalnedex.mmt.ui.tiles.OverviewTwitterTile;
import nl.jalnedex.mmt.ui.tiles.OverviewVideosTile;
import nl.jalnedex.mmt.ui.tiles.OverviewWeatherTile;
import nl.jalnedex.mmt.util.ScreenDimensions;

public class EventHomeFragment extends BaseFragment implements EventAppConfig.appConfigListener {

    /**
     * Applied on all four sides of every tile, converted to pixels per tile in initTiles.
     */
    private static final int TILE_MARGIN_IN_DP = 2;

    /**
     * The attaching activity, used to read the screen size and passed to each tile view's
     * constructor.
     */
    private Context mContext;
    private GridLayout mGridLayout;
    /**
     * Set in onAttach; supplies the app config listener registration, the test tile data and the
     * ApiClient.
     */
    private MmtApplication mApp;
    /**
     * initTiles replaces it with a new list on each rebuild, and loadData walks it afterwards.
     */
    private ArrayList<View> mTiles = new ArrayList<View>();
    /**
     * Tile layout read by initTiles; each entry carries type, row and column start and span, size
     * and menu item.
     */
    private EventConfigurationModel mTileSummaryList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mApp = (MmtApplication) activity.getApplication();
        mApp.getAppConfig().setAppConfigListener(this);
    }

    /**
     * The model is replaced on every call, so every rebuild starts from freshly filled data rather
     * than the previous list.
     */
    private void setTiles() {

        mTileSummaryList = TestData.FillModel(mApp);
        initTiles();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.event_home_fragment, container, false);

        mGridLayout = (GridLayout) v.findViewById(R.id.event_home_grid_layout);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTiles();
    }

    /**
     * Clears the grid, creates one view per known tile type, sizes and positions it from its
     * summary, then starts data loading for all tiles added.
     */
    private void initTiles() {

        // Empty the layout.
        mGridLayout.removeAllViews();

        // Get the dimensions of the screen.
        Point screenSize = ScreenDimensions.getScreenSize(mContext);

        // Create new ArrayList for storing the Tile Views.
        mTiles = new ArrayList<View>();

        for (EventConfigurationModel.EventTileSummary tile : mTileSummaryList.Tiles) {

            Class<?> tileViewClass = MAP_LAYOUTS.get(tile.Type);
            // A type this app has no tile for is left out.
            if (tileViewClass == null) {
                continue;
            }
            FrameLayout tileView = null;

            try {
                // getConstructor finds only public constructors, so a tile class needs a public
                // constructor taking a Context; otherwise the exception is printed and tileView
                // stays null.
                Constructor<?> tileViewConstructor = tileViewClass.getConstructor(Context.class);
                tileView = (FrameLayout) tileViewConstructor.newInstance(mContext);
            }
            catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // A failed construction returns from the whole method, so later tiles are not added
            // and loadData does not run for the tiles already placed.
            if(tileView == null){
                return;
            }

            // Create a GridLayout.Spec for the rows.
            GridLayout.Spec row = GridLayout.spec(tile.RowStart, tile.RowSpan, GridLayout.FILL);

            // Create a GridLayout.Spec for the colums.
            GridLayout.Spec col = GridLayout.spec(tile.ColumnStart, tile.ColumnSpan, GridLayout.FILL);

            // Create the LayoutParams based on the Rows and Columns.
            GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams(row, col);

            // Calculate the width of the tile
            gridParam.width = ((screenSize.x / mGridLayout.getColumnCount() * tile.ColumnSpan) - dpConverter.dpToPx(8));

            // Set margins to the tile.
            int margin = dpConverter.dpToPx(TILE_MARGIN_IN_DP);
            gridParam.setMargins(margin, margin, margin, margin);

            // Calculate the height of the tile.
            if (tile.Size == EventConfigurationModel.EventTileSize.Mini.getValue()) {
                gridParam.height = dpConverter.dpToPx(getResources().getInteger(R.integer.tile_sizemode_mini_height));
            }
            else if (tile.Size == EventConfigurationModel.EventTileSize.Normal.getValue()) {
                gridParam.height = dpConverter.dpToPx(getResources().getInteger(R.integer.tile_sizemode_normal_height));
            }
            else if (tile.Size == EventConfigurationModel.EventTileSize.Large.getValue()) {
                gridParam.height = dpConverter.dpToPx(getResources().getInteger(R.integer.tile_sizemode_large_height));
            }
            else {
                gridParam.height = dpConverter.dpToPx(getResources().getInteger(R.integer.tile_sizemode_xlarge_height));
            }

            // Add the tileSummary to the tag field of the view.
            tileView.setTag(tile);
            // Set the onclick listener for the tile.
            tileView.setOnClickListener(mOnTileClickListener);
            // Add tileView to the storage.
            mTiles.add(tileView);
            // Add tileView to the gridLayout
            mGridLayout.addView(tileView, gridParam);
        }

        loadData();
    }

    /**
     * Casts the tag straight to EventTileSummary, so only views tagged as initTiles does may use
     * this listener; a tile without a menu item only logs an error.
     */
    private final View.OnClickListener mOnTileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            EventConfigurationModel.EventTileSummary eventTileItem = (EventConfigurationModel.EventTileSummary) v.getTag();
            Navigation.MenuItems menuItem = eventTileItem.menuItem();
            if (menuItem != null) {
                mFragmentListener.MenuItemSelected(menuItem);
            }
            else{
                Log.e("EventHomeFragment", "Tile does not have menuItem attached.");
            }
        }
    };

    /**
     * One ApiClient is shared by all tiles in this pass, and the two checks are independent, so a
     * tile matching both gets both calls.
     */
    private void loadData() {

        ApiClient apiClient = new ApiClient(mApp);

        for (View v : mTiles) {

            if (v instanceof NetworkTile) {
                ((NetworkTile) v).loadData(apiClient);
            }
            if (v instanceof OverviewCourseMapTile) {
                ((OverviewCourseMapTile) v).loadMap(this, v);
            }
        }
    }

    /**
     * Keyed by EventTileType value. Several types share one tile class, for example LiveTracking
     * and TrackActivity. A Type missing from the map yields null from get, and initTiles skips it.
     */
    private static final SparseArray<Class<?>> MAP_LAYOUTS = new SparseArray<Class<?>>();

    static {
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.EventInfo.getValue(), OverviewAboutEventTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.CourseMap.getValue(), OverviewCourseMapTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.News.getValue(), OverviewLatestUpdatesTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.Sponsor.getValue(), OverviewSponsorTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.Photos.getValue(), OverviewPhotosTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.Videos.getValue(), OverviewVideosTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.Facebook.getValue(), OverviewFacebookTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.Twitter.getValue(), OverviewTwitterTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.Weather.getValue(), OverviewWeatherTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.WebContent.getValue(), OverviewBrowserTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.Profile.getValue(), OverviewProfileTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.TrainingPlans.getValue(), OverviewTrainingTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.LiveTracking.getValue(), OverviewLiveTrackingTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.TrackActivity.getValue(), OverviewLiveTrackingTile.class);
        MAP_LAYOUTS.put(EventConfigurationModel.EventTileType.CountDown.getValue(), OverviewCountdownTile.class);
    }

    @Override
    public void configDownloaded() {
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public int getActionBarConfig() {
        return 3;
    }
}
