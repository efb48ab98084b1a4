/*
 * A tile that inflates tile_course_map and, once loadMap is called, puts a TileMapFragment into
 * its container after a short delay. Clicks on the map are passed on as clicks on the tile itself.
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.eventinfo.TileMapFragment;

public class OverviewCourseMapTile extends FrameLayout implements GoogleMap.OnMapClickListener
{
    public OverviewCourseMapTile(Context context) {
        super(context);
        setup();
    }

    public OverviewCourseMapTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OverviewCourseMapTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        inflate(getContext(), R.layout.tile_course_map, this);
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must run on a thread that has one.
     * The 100 ms delay means v's width and height are read when the task runs, not at call time.
     */
    public void loadMap(final Fragment parentFragment, final View v) {
        //load the map after a short delay
        final Handler handler = new Handler();

        Runnable mapLoaderRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the work when the fragment is no longer attached or its activity is
                // closing, which can happen during the delay.
                if (parentFragment.isAdded() && !parentFragment.getActivity().isFinishing()) {
                    FragmentManager fm = parentFragment.getFragmentManager();

                    TileMapFragment fragment = TileMapFragment.newInstance(v.getWidth(), v.getHeight());
                    fragment.setMapClickListener(OverviewCourseMapTile.this);
                    // replace swaps out any fragment already in the container, so a repeated call
                    // does not stack maps. commitAllowingStateLoss avoids an exception if state
                    // was already saved, at the cost of the change possibly not being restored.
                    fm.beginTransaction()
                            .replace(R.id.tile_course_map_container, fragment)
                            .commitAllowingStateLoss();
                }
            }
        };

        handler.postDelayed(mapLoaderRunnable, 100);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Runs the tile's own click handling, so tapping the map acts like tapping the tile.
        performClick();
    }
}
