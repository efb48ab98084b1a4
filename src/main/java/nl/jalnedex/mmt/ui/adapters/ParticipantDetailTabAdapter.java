/*
 * Supplies the live tracking detail tabs: the given fragments in list order, each titled from a
 * fixed two-entry string table through the activity.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import nl.jalnedex.mmt.R;

/**
 * Tabs of the live tracking detail screen: the given fragments in order (splits list, then map),
 * with the titles the TitlePageIndicator shows.
 */
public class ParticipantDetailTabAdapter extends FragmentPagerAdapter {

    /**
     * Two fixed titles, so getPageTitle throws ArrayIndexOutOfBoundsException if more than two
     * fragments are passed.
     */
    private static final int[] TITLES = {R.string.live_tracking_detail_tab_splits, R.string.live_tracking_detail_tab_map};

    /**
     * Used only to resolve the title strings.
     */
    private Activity mActivity;
    private ArrayList<Fragment> mFragments;

    public ParticipantDetailTabAdapter(Activity activity, FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        mActivity = activity;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is titled splits and position 1 map, so the fragments must be passed in that
        // order.
        return mActivity.getString(TITLES[position]);
    }
}
