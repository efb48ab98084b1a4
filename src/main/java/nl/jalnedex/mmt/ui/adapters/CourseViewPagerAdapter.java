/*
 * Builds the ViewPager pages for a list of points of interest in one of two modes fixed at
 * construction. In small mode each page is a narrow item sized from the screen width, with a
 * Picasso-loaded image and a dotted line, and it is recorded in smallViewIds so other code can map
 * live views back to positions until destroyItem removes it. In full mode each page shows the name
 * and description and forwards a click to the listener. Pages are the inflated views themselves,
 * and isViewFromObject relies on that.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import nl.jalnedex.core.api.models.Event.EventRacesModel;
import nl.jalnedex.core.ui.PicassoCircleTransform;
import nl.jalnedex.core.util.dpConverter;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.util.ScreenDimensions;

public class CourseViewPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final boolean mIsSmallView;
    /**
     * Maps each live small-mode page view to its position. It is filled only in small mode.
     */
    public HashMap<View, Integer> smallViewIds = new HashMap<View, Integer>();
    private List<EventRacesModel.PointOfInterestSummary> mData;
    /**
     * Receives pagerViewClicked from full-mode pages, so it must be non-null whenever those pages
     * can be clicked.
     */
    private CourseViewFragmentListener mListener;

    public CourseViewPagerAdapter(Context context, CourseViewFragmentListener listener, List<EventRacesModel.PointOfInterestSummary> data, boolean isSmallView) {
        mData = data;
        mContext = context;
        mIsSmallView = isSmallView;
        mListener = listener;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        EventRacesModel.PointOfInterestSummary poiSummary = mData.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View pageView;
        if (mIsSmallView) {
            pageView = inflater.inflate(R.layout.course_view_horizontal_list_item, null);
        } else {
            pageView = inflater.inflate(R.layout.course_view_single_item, null);
        }

        if (mIsSmallView) {
            //Calculate ViewPager page size
            TypedValue outValue = new TypedValue();

            mContext.getResources().getValue(R.dimen.courseview_smallviewpager_margin, outValue, true);
            float value = outValue.getFloat();
            // The page width is the screen width divided by the float read from the dimen
            // resource; for example, a width of 1080 px and a value of 3.0 give an offset of 360,
            // and a padding of 180 on each side.
            int offset = (int) (ScreenDimensions.getScreenSize(mContext).x / value);

            //Set application of margins and apply these values to the item
            FrameLayout smallContainer = (FrameLayout) pageView.findViewById(R.id.course_view_small_viewpager_item_container);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(offset, FrameLayout.LayoutParams.WRAP_CONTENT);
            smallContainer.setLayoutParams(params);
            smallContainer.setPadding(offset / 2, 0, offset / 2, 0);

            //Update the contents of the view.
            ImageView imgView = (ImageView) pageView.findViewById(R.id.poiImage);

            PicassoCircleTransform circleTransform = new PicassoCircleTransform(
                    mContext.getResources().getColor(R.color.app_grey_light));

            // When the image URL is null or empty, the point's own icon resource is loaded without
            // the circle transform; otherwise the URL is parsed and loaded through the circle
            // transform built above.
            if (poiSummary.ImageUrl == null || poiSummary.ImageUrl.isEmpty()) {
                imgView.setBackgroundDrawable(null);
                Picasso.with(mContext).load(poiSummary.getIconId())
                        .fit()
                        .centerCrop()
                        .into(imgView);
            } else {
                Picasso.with(mContext).load(Uri.parse(poiSummary.ImageUrl))
                        .fit()
                        .centerCrop()
                        .transform(circleTransform)
                        .into(imgView);
            }

            //Save layouts so they can be found easily by position
            smallViewIds.put(pageView, position);

            View viewDottedLine = pageView.findViewById(R.id.course_view_horizontal_list_item_dotted_line);

            ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) viewDottedLine.getLayoutParams();
            // The first page gets a 35 dp left margin on its dotted line and the last page gets a
            // 35 dp right margin; with a single point both apply. Every other page keeps the
            // margins from the freshly inflated layout.
            if (position == 0) {
                lineParams.leftMargin = dpConverter.dpToPx(35);
            }
            if (position == mData.size() - 1) {
                lineParams.rightMargin = dpConverter.dpToPx(35);
            }
            viewDottedLine.setLayoutParams(lineParams);

        } else {
            pageView.setOnClickListener(new LayoutOnClickListener());
            TextView poiTitleView = (TextView) pageView.findViewById(R.id.poiTitle);
            TextView poiSummaryView = (TextView) pageView.findViewById(R.id.poiSummary);
            poiTitleView.setText(poiSummary.Name);
            poiSummaryView.setText(poiSummary.Description);
        }
        // The view is returned as the page key, is matched by identity in isViewFromObject, and is
        // removed again in destroyItem.
        container.addView(pageView, 0);
        return pageView;
    }

    @Override
    public int getCount() {
        return this.mData.size();
    }

    /**
     * Only swaps the list reference; getCount and any later instantiateItem calls read the new
     * list.
     */
    public void setData(List<EventRacesModel.PointOfInterestSummary> data) {
        this.mData = data;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // In full mode the map stays empty, so this removal has no effect there.
        smallViewIds.remove(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }


    /**
     * Returns the position of the first point whose Id matches, or 0 when none does, so an unknown
     * id resolves to the first page.
     */
    public int getIndexOfItem(int poiId) {
        for (EventRacesModel.PointOfInterestSummary item : mData) {
            if (item.Id == poiId) {
                return mData.indexOf(item);
            }
        }
        return 0;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public EventRacesModel.PointOfInterestSummary getCurrentItem(int currentItem) {
        return mData.get(currentItem);
    }

    public interface CourseViewFragmentListener {
        void pagerViewClicked();
    }

    private class LayoutOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mListener.pagerViewClicked();
        }
    }
}
