/*
 * Shows a single point of interest: its name, its description and, when present, an image.
 * newInstance packs these fields into the fragment arguments, and onCreateView reads them back,
 * fills the text views and either loads the image with Picasso or hides the image view. onAttach
 * keeps the host activity as context and, if the host implements ActionBarFragmentListener, as
 * action bar listener. onDetach drops the context and passes config 4 to that listener. The
 * options menu is emptied while this fragment is shown.
 */
package nl.jalnedex.mmt.fragments.courseview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import nl.jalnedex.core.api.models.Event.EventRacesModel;
import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;

/**
 * Laat iets zien van een Point of Interest
 */
public class CourseViewDetailFragment extends BaseFragment {
    /**
     * Argument keys, written in newInstance and read in onCreateView.
     */
    private static final String TITLE = "poiTitle";
    private static final String SUMMARY = "poiString";
    private static final String IMAGE_URL = "poiImage";
    private String _title, _summary, _imageUrl;
    private ImageView imgImage;
    private TextView txtTitle, txtSummary;

    private ActionBarFragmentListener mActionBarListener;
    private Context mContext;

    public CourseViewDetailFragment() {

    }

    /**
     * Maak een instantie van deze fragment
     */
    public static CourseViewDetailFragment newInstance(EventRacesModel.PointOfInterestSummary poiSummary) {
        CourseViewDetailFragment f = new CourseViewDetailFragment();

        Bundle args = new Bundle();

        args.putString(TITLE, poiSummary.Name);
        args.putString(SUMMARY, poiSummary.Description);

        // The image key is left out when there is no URL, so the later getString returns null and
        // the image view is hidden.
        if (poiSummary.ImageUrl != null)
            args.putString(IMAGE_URL, poiSummary.ImageUrl);

        f.setArguments(args);

        return f;
    }

    /**
     * No action bar title or configuration of its own: returns null here and 0 below.
     */
    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    public int getActionBarConfig() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Picasso in onCreateView needs this context, and attach runs before the view is created.
        mContext = activity;

        if (activity instanceof ActionBarFragmentListener)
            mActionBarListener = (ActionBarFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;

        // Only a host that implements the listener is told about the detach.
        if (mActionBarListener != null)
            mActionBarListener.setActionBarConfig(4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.course_view_detail_fragment, container, false);

        // Haal de data op
        Bundle args = getArguments();
        // Without arguments all three fields stay null, so both texts are set to null and the
        // image view is hidden.
        if (args != null) {
            _title = args.getString(TITLE);
            _summary = args.getString(SUMMARY);
            _imageUrl = args.getString(IMAGE_URL);
        }

        // Koppel de views
        txtTitle = (TextView) v.findViewById(R.id.poiDetailTitle);
        txtSummary = (TextView) v.findViewById(R.id.poiDetailSummary);
        imgImage = (ImageView) v.findViewById(R.id.poiDetailImg);

        txtTitle.setText(_title);
        txtSummary.setText(_summary);

        // Download de image wanneer nodig
        if (_imageUrl != null) {
            // fit() sizes the image to the view's bounds and centerCrop fills those bounds,
            // cropping whatever overflows.
            Picasso.with(mContext)
                    .load(Uri.parse(_imageUrl))
                    .fit().centerCrop()
                    .into(imgImage);
        } else {
            imgImage.setVisibility(View.GONE);
        }

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear default actionbar menu items
        menu.clear();

        // The menu is cleared before the base class runs, so items it adds afterwards remain.
        super.onCreateOptionsMenu(menu, inflater);
    }
}
