/*
 * Fills a grid with the items of one event media model, each cell showing the item's title and a
 * Picasso-loaded preview. When the adapter is built for video, each newly inflated cell also gets
 * a play icon overlay cropped by a circle transform. Cells are recycled, and their child views are
 * cached as tags keyed by their own view ids.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.core.ui.PicassoCircleTransform;
import nl.jalnedex.mmt.R;

public class EventMediaAdapter extends BaseAdapter {

    private final boolean mIsVideo;
    private LayoutInflater mInflater;
    private EventMediaModel mEventMediaModel;
    private Context mContext;
    private PicassoCircleTransform mCircleTransform;

    public EventMediaAdapter(Context context, EventMediaModel eventMediaModel, boolean isVideo) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mEventMediaModel = eventMediaModel;
        mIsVideo = isVideo;
        // The circle transform is created only for video, and it is used only in the video branch
        // of getView.
        if (mIsVideo)
            mCircleTransform = new PicassoCircleTransform(mContext.getResources().getColor(R.color.app_transparant_black));
    }

    @Override
    public int getCount() {
        return mEventMediaModel.Items.size();
    }

    @Override
    public Object getItem(int position) {
        return mEventMediaModel.Items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventMediaModel.EventMediaItem mediaItem = mEventMediaModel.Items.get(position);
        TextView textView;
        ImageView imageView;
        // The overlay is loaded only when a cell is first inflated; recycled cells keep the play
        // icon they already have.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_media_grid_item, parent, false);

            textView = (TextView) convertView.findViewById(R.id.event_media_text);
            imageView = (ImageView) convertView.findViewById(R.id.event_media_photo);


            convertView.setTag(R.id.event_media_text, textView);
            convertView.setTag(R.id.event_media_photo, imageView);
            if (mIsVideo) {
                ImageView overlayImg = (ImageView) convertView.findViewById(R.id.event_media_video_overlay_image);
                Picasso.with(mContext).load(android.R.drawable.ic_media_play)
                        .fit()
                        .centerCrop()
                        .transform(mCircleTransform)
                        .into(overlayImg);
            }
        } else {
            // Tags set with resource-id keys are read back with the same ids, so these lines must
            // stay in step with the setTag calls above.
            textView = (TextView) convertView.getTag(R.id.event_media_text);
            imageView = (ImageView) convertView.getTag(R.id.event_media_photo);
        }

        textView.setText(mediaItem.Title);
        // This runs on every bind, new or recycled, so a reused cell always gets the current
        // item's title and preview.
        Picasso.with(mContext).load(mediaItem.PreviewUrl).centerCrop().fit().into(imageView);

        return convertView;
    }
}
