/*
 * Hosts the recording screen's ViewPager and its CirclePageIndicator. The host activity must
 * implement ViewPager.OnPageChangeListener and must call FillViewPager after the view exists with
 * the page fragments in display order. The pages are held by a child fragment manager through a
 * small FragmentPagerAdapter over that list.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.ui.controls.DepthPageTransformer;

/**
 * Pager of the recording screen (info, split and map pages), with a dot indicator and the
 * container of the stat overlay. The host activity follows the page scrolls.
 */
public class ActivityPagerFragment extends Fragment {

    /**
     * Public and null until onCreateView runs; FillViewPager needs it set.
     */
    public ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private ViewPager.OnPageChangeListener mPageChangeListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must listen to the pages; otherwise the cast throws.
        mPageChangeListener = (ViewPager.OnPageChangeListener) activity;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ActivityPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_pager_fragment, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.activityPagerFragment);
        mIndicator = (CirclePageIndicator) v.findViewById(R.id.activity_pager_indicator);
        // Reverse drawing order: the page on the left is drawn over the map while the map stays put.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        return v;
    }

    /**
     * Shows the pages in list order. All pages are kept alive, because the host calls them directly
     * whichever page is shown.
     */
    public void FillViewPager(ArrayList<Fragment> fragments) {
        // A limit of size - 1 keeps every other page alive; e.g. 3 pages give 2. With one page or
        // none the value falls below 1, and ViewPager uses 1.
        mViewPager.setOffscreenPageLimit(fragments.size() - 1);
        // The child fragment manager makes the pages nested fragments of this one, so their
        // lifecycle follows it.
        mViewPager.setAdapter(new PagesAdapter(getChildFragmentManager(), fragments));
        // The indicator takes over the pager's listener and passes the page events on to the host.
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Holds the caller's list itself, so changes to that list after filling are not copied.
     */
    private static class PagesAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragments;

        PagesAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment is attached for that
            // position yet, so the same instance from the list is reused.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
