/*
 * Shows current weather and a three-day outlook for coordinates read from resources. setup puts in
 * the placeholder layout and prepares the weekday abbreviations, the degree suffix and the icon
 * font. loadData reads latitude and longitude, then calls GetWeersinformatie. A non-null result is
 * stored in mModel and then setupWeather runs, which swaps in the forecast layout and fills it
 * from the model's Nu, Vandaag, Morgen and Overmorgen parts. setupWeatherTypeView styles each icon
 * group and leaves visible only the panel whose id matches a weather code.
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.WeersinformatieModel;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.interfaces.NetworkTile;

/**
 * Tile that shows tile_weather_empty until weather for the configured coordinates arrives, then
 * inflates the full forecast in its place.
 */
public class OverviewWeatherTile extends FrameLayout implements NetworkTile {

    /**
     * Ordered Sunday first, so index 0 to 6 lines up with Time.weekDay, where 0 is Sunday.
     */
    public String[] DAYS;
    /**
     * A space, the degree sign and the short Celsius label, appended to every temperature shown.
     */
    private String DEGREE;
    /**
     * An instance field, so it is still null when setup runs and each tile creates its own
     * Typeface from the asset.
     */
    private Typeface WEATHER_FONT;

    /**
     * Written only by the success callback just before setupWeather reads it; setupWeather needs
     * it non-null.
     */
    private WeersinformatieModel mModel;

    /**
     * Weather codes 1 to 9 that the model's WeerType ints are compared against in getStringValue.
     */
    public enum WeerType {
        Zonnig(1),
        HalfBewolkt(2),
        Bewolkt(3),
        Regenachtig(4),
        Onweer(5),
        Sneeuw(6),
        Hagel(7),
        Mist(8),
        Winderig(9);

        private final int value;
        private WeerType(int value) {
            this.value = value;
        }
    }

    /**
     * Returns the localised label for a weather code, for example 4 gives weather_rainy. Any code
     * outside 1 to 9 returns null.
     */
    public String getStringValue(int id) {
        Context context = getContext();
        if (id == WeerType.Zonnig.value) {
            return getContext().getString(R.string.weather_sunny);
        }
        if (id == WeerType.HalfBewolkt.value) {
            return getContext().getString(R.string.weather_slightly_overcast);
        }
        if (id == WeerType.Bewolkt.value) {
            return getContext().getString(R.string.weather_clouded);
        }
        if (id == WeerType.Regenachtig.value) {
            return getContext().getString(R.string.weather_rainy);
        }
        if (id == WeerType.Onweer.value) {
            return getContext().getString(R.string.weather_thunder);
        }
        if (id == WeerType.Sneeuw.value) {
            return getContext().getString(R.string.weather_snow);
        }
        if (id == WeerType.Hagel.value) {
            return getContext().getString(R.string.weather_hail);
        }
        if (id == WeerType.Mist.value) {
            return getContext().getString(R.string.weather_fog);
        }
        if (id == WeerType.Winderig.value) {
            return getContext().getString(R.string.weather_windy);
        }
        return null;
    }

    public OverviewWeatherTile(Context context) {
        super(context);
        setup();
    }

    public OverviewWeatherTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OverviewWeatherTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Inflating the placeholder here means the tile has content before any data arrives.
     */
    private void setup() {
        View.inflate(getContext(), R.layout.tile_weather_empty, this);

        Context context = getContext();
        DAYS = new String [] { context.getString(R.string.event_overview_weather_days_short_su),
                context.getString(R.string.event_overview_weather_days_short_mo),
                context.getString(R.string.event_overview_weather_days_short_tue),
                context.getString(R.string.event_overview_weather_days_short_we),
                context.getString(R.string.event_overview_weather_days_short_thu),
                context.getString(R.string.event_overview_weather_days_short_fr),
                context.getString(R.string.event_overview_weather_days_short_sa) };

        DEGREE = " " + Character.toString((char) 0x00B0) + getContext().getString(R.string.event_overview_weather_celcius_short);

        if (WEATHER_FONT == null) {
            WEATHER_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/iconvault_forecastfont.ttf");
        }
    }

    @Override
    public void loadData(ApiClient apiClient) {
        // The coordinates are stored as dimen resources; getValue resolves any references, and
        // getFloat reads the stored value as a float.
        TypedValue latVal = new TypedValue();
        getResources().getValue(R.dimen.config_event_lat, latVal, true);
        float lat = latVal.getFloat();

        TypedValue longVal = new TypedValue();
        getResources().getValue(R.dimen.config_event_long, longVal, true);
        float lon = longVal.getFloat();

        apiClient.GetWeersinformatie(lat, lon, new TypedRunnable<WeersinformatieModel>() {
            @Override
            protected void runWithResult(WeersinformatieModel result) {
                // A null result returns without changing the placeholder.
                if (getContext() == null || result == null) {
                    return;
                }

                // The model must be stored first, because setupWeather reads only mModel.
                mModel = result;
                setupWeather();
            }
        }, new TypedRunnable<Exception>() {
            // Errors are ignored, so the placeholder stays up.
            @Override
            protected void runWithResult(Exception result) {

            }
        });
    }

    /**
     * Needs mModel and its Nu, Vandaag, Morgen and Overmorgen parts all non-null. Every view
     * lookup below expects the ids defined in tile_weather.
     */
    private void setupWeather(){
        // Lookups below stay inside this tile, which holds the forecast layout inflated next.
        View rootView = this;

        // The forecast layout takes the place of the empty layout, or of an earlier load's forecast.
        removeAllViews();
        // Inflated after removeAllViews, so the lookups below find only views from this forecast
        // layout.
        View.inflate(getContext(), R.layout.tile_weather, this);


        // find the weather location name
        TextView weatherLocationName = (TextView) rootView.findViewById(R.id.weather_location_name);
        // find the weather temperature text
        TextView weatherTemperature = (TextView) rootView.findViewById(R.id.weather_temperature);
        // find the weather type panels
        LinearLayout weatherType = (LinearLayout) rootView.findViewById(R.id.weather_type_today);
        LinearLayout day1 = (LinearLayout) rootView.findViewById(R.id.weather_type_day1);
        LinearLayout day2 = (LinearLayout) rootView.findViewById(R.id.weather_type_day2);
        LinearLayout day3 = (LinearLayout) rootView.findViewById(R.id.weather_type_day3);
        // setup the weather type icon
        setupWeatherTypeView(weatherType, mModel.Nu.WeerType, 70);

        setupWeatherTypeView(day1, mModel.Nu.WeerType,20); // we need the last hour weather condition for this one
        setupWeatherTypeView(day2, mModel.Morgen.WeerType,20);
        setupWeatherTypeView(day3, mModel.Overmorgen.WeerType,20);

        // find the weather extra label
        TextView weatherExtra = (TextView) rootView.findViewById(R.id.weather_extra);

        TextView weatherDay1 = (TextView) rootView.findViewById(R.id.weather_day1);
        TextView weatherDay2 = (TextView) rootView.findViewById(R.id.weather_day2);
        TextView weatherDay3 = (TextView) rootView.findViewById(R.id.weather_day3);

        TextView weatherDay1TempMax = (TextView) rootView.findViewById(R.id.weather_day1_max);
        TextView weatherDay1TempMin = (TextView) rootView.findViewById(R.id.weather_day1_min);
        TextView weatherDay2TempMax = (TextView) rootView.findViewById(R.id.weather_day2_max);
        TextView weatherDay2TempMin = (TextView) rootView.findViewById(R.id.weather_day2_min);
        TextView weatherDay3TempMax = (TextView) rootView.findViewById(R.id.weather_day3_max);
        TextView weatherDay3TempMin = (TextView) rootView.findViewById(R.id.weather_day3_min);

        weatherLocationName.setText(getContext().getString(R.string.config_event_city));

        // A temperature of 12 is shown as 12 followed by DEGREE.
        weatherTemperature.setText(mModel.Nu.Temperatuur + DEGREE);
        weatherExtra.setText(getStringValue(mModel.Nu.WeerType));

        // Device-local current time; only weekDay is used, to label the three outlook columns.
        Time time = new Time();
        time.setToNow();

        // Example: on a Friday weekDay is 5, giving DAYS[5], DAYS[6] and DAYS[(5+2)%7] = DAYS[0],
        // Sunday. The modulo wraps past Saturday. The first column needs no wrap because weekDay
        // is at most 6.
        weatherDay1.setText(DAYS[time.weekDay]);
        weatherDay2.setText(DAYS[(time.weekDay+1)%DAYS.length]);
        weatherDay3.setText(DAYS[(time.weekDay+2)%DAYS.length]);

        // The first column's minimum and maximum come from Vandaag, while its icon is drawn from
        // Nu.
        weatherDay1TempMax.setText(mModel.Vandaag.TemperatuurMax + DEGREE);
        weatherDay1TempMin.setText(mModel.Vandaag.TemperatuurMin + DEGREE);

        weatherDay2TempMax.setText(mModel.Morgen.TemperatuurMax + DEGREE);
        weatherDay2TempMin.setText(mModel.Morgen.TemperatuurMin + DEGREE);

        weatherDay3TempMax.setText(mModel.Overmorgen.TemperatuurMax + DEGREE);
        weatherDay3TempMin.setText(mModel.Overmorgen.TemperatuurMin + DEGREE);

    }

    /**
     * Expects each direct child of weatherTypeRoot to be a RelativeLayout panel with an id of the
     * form pnlWeerType followed by a code, holding icon TextViews. The first pass gives every
     * panel's TextViews the icon font and the given sp size. The second pass hides all children,
     * and then only the panel matching the code is shown.
     */
    private void setupWeatherTypeView(LinearLayout weatherTypeRoot, int weatherTypeId, int fontSize) {
        // set the correct font_size for each type
        for (int i = 0; i < weatherTypeRoot.getChildCount(); i++) {
            if (weatherTypeRoot.getChildAt(i) instanceof RelativeLayout) {
                RelativeLayout panel = (RelativeLayout)weatherTypeRoot.getChildAt(i);

                for (int childI = 0; childI < panel.getChildCount(); childI++) {
                    if (panel.getChildAt(childI) instanceof TextView) {
                        ((TextView)panel.getChildAt(childI)).setTypeface(WEATHER_FONT);
                        ((TextView)panel.getChildAt(childI)).setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
                    }
                }
            }
        }

        // Get the weatherType panel and hide all panel elements beside the correct one
        int pnlId = getContext().getResources().getIdentifier("pnlWeerType" + weatherTypeId, "id", getContext().getPackageName());
        // Searched within this group only, because the same panel ids repeat in each of the four
        // groups.
        View view = weatherTypeRoot.findViewById(pnlId);

        // Every child is hidden, including the one just found, so a panel shown by an earlier load
        // does not stay visible.
        for (int i = 0; i < weatherTypeRoot.getChildCount(); i++) {
            View v = weatherTypeRoot.getChildAt(i);
            v.setVisibility(View.GONE);
        }

        // If no panel under this group has the id, view is null and the whole group stays hidden.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }

    }

}
