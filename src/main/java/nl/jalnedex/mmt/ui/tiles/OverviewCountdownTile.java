/*
 * A tile that inflates tile_countdown, fills its title from a string template with the app name as
 * the "event" value, and parses the configured event time. getDateDiff gives the gap between two
 * dates in any TimeUnit.
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import nl.jalnedex.core.app.StringFormatter;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.ui.controls.flipClock.FlipClock;

public class OverviewCountdownTile extends FrameLayout {
    /**
     * Every constructor assigns this before calling setup(), which inflates with it.
     */
    Context mContext;
    CountDownTimer mCountDownTimer;

    public OverviewCountdownTile(Context context) {
        super(context);
        mContext = context;

        setup();
    }

    public OverviewCountdownTile(Context context,  AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setup();
    }

    public OverviewCountdownTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        setup();
    }

    private void setup() {
        View v = inflate(mContext, R.layout.tile_countdown, this);

        FlipClock flipClock = (FlipClock)v.findViewById(R.id.flip_clock);

        TextView title = (TextView) v.findViewById(R.id.tile_countdown_title);

        title.setText(StringFormatter.fromResource(getContext(), R.string.event_overview_card_countdown_title_template).with("event", getResources().getString(R.string.app_name)).toString());

        String dtStart = mContext.getString(R.string.config_event_time);
        // "Z" expects an RFC 822 offset such as +0100; a configured value that does not match
        // makes parse throw, and the catch leaves eventDate null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date eventDate = null;
        try {
            eventDate = format.parse(dtStart);
            System.out.println(eventDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date now = new Date(System.currentTimeMillis());
    }

    /**
     * Subtracts date1 from date2, so the result is negative when date2 comes first.
     * TimeUnit.convert truncates, so 90,000 ms in MINUTES gives 1.
     */
    public long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }
}
