/*
 * Builds a fixed event-info tile layout on a 12-column grid, with tiles stacked in row bands where
 * each band starts at the previous band's start plus its span: 0, 4, 8, 12, 16, 26. Each tile is a
 * new inner EventTileSummary with its position, span, size and type set, then appended to
 * model.Tiles in reading order. The only input is the app's name resource. It picks between one
 * full-width course-map tile and a news/course-map pair in the second band.
 */
package nl.jalnedex.mmt.fragments.eventinfo;

import java.util.ArrayList;

import nl.jalnedex.core.api.models.Event.EventConfigurationModel;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;

public class TestData {
    /**
     * Needs the application only to read the app_name string; every other value is hard-coded, so
     * the result is the same on every call for a given app name.
     */
    public static EventConfigurationModel FillModel(MmtApplication app) {
        EventConfigurationModel model;
        model = new EventConfigurationModel();

        // Tiles must be created here because every following step appends to this list.
        model.Tiles = new ArrayList<>();

        // First: The map to find the event
        EventConfigurationModel.EventTileSummary summary = model.new EventTileSummary();

        summary.RowStart = 0;
        summary.RowSpan = 4;
        summary.ColumnStart = 0;
        summary.ColumnSpan = 12;
        // Only this first tile gets a Title; every later tile leaves Title unset.
        summary.Title = "map";
        summary.Size = EventConfigurationModel.EventTileSize.Normal.getValue();
        summary.Type = EventConfigurationModel.EventTileType.EventInfo.getValue();

        model.Tiles.add(summary);

        // Second: News & course
        if (app.getString(R.string.app_name).equals("Just AAP Run") || app.getString(R.string.app_name).equals("Niersdal Survival Run")) {
            summary = model.new EventTileSummary();

            summary.RowStart = 4;
            summary.RowSpan = 4;
            summary.ColumnStart = 0;
            summary.ColumnSpan = 12;
            summary.Size = EventConfigurationModel.EventTileSize.Normal.getValue();
            summary.Type = EventConfigurationModel.EventTileType.CourseMap.getValue();

            model.Tiles.add(summary);
        } else {
            summary = model.new EventTileSummary();

            summary.RowStart = 4;
            summary.RowSpan = 4;
            summary.ColumnStart = 0;
            summary.ColumnSpan = 6;
            summary.Size = EventConfigurationModel.EventTileSize.Normal.getValue();
            summary.Type = EventConfigurationModel.EventTileType.News.getValue();

            model.Tiles.add(summary);

            summary = model.new EventTileSummary();

            summary.RowStart = 4;
            summary.RowSpan = 4;
            summary.ColumnStart = 6;
            summary.ColumnSpan = 6;
            summary.Size = EventConfigurationModel.EventTileSize.Normal.getValue();
            summary.Type = EventConfigurationModel.EventTileType.CourseMap.getValue();

            model.Tiles.add(summary);
        }

        // Third: Sponsor & Live tracking
        summary = model.new EventTileSummary();

        summary.RowStart = 8;
        summary.RowSpan = 4;
        summary.ColumnStart = 0;
        summary.ColumnSpan = 6;
        summary.Size = EventConfigurationModel.EventTileSize.Normal.getValue();
        summary.Type = EventConfigurationModel.EventTileType.Sponsor.getValue();

        model.Tiles.add(summary);

        summary = model.new EventTileSummary();

        summary.RowStart = 8;
        summary.RowSpan = 4;
        summary.ColumnStart = 6;
        summary.ColumnSpan = 6;
        summary.Size = EventConfigurationModel.EventTileSize.Normal.getValue();
        summary.Type = EventConfigurationModel.EventTileType.LiveTracking.getValue();

        model.Tiles.add(summary);

        // Fourth: photos and videos
        summary = model.new EventTileSummary();
        summary.RowStart = 12;
        summary.RowSpan = 4;
        summary.ColumnStart = 0;
        // Photos and videos take 5 columns each (0–4 and 5–9), leaving columns 10–11 for the two
        // mini social tiles in this same band.
        summary.ColumnSpan = 5;
        summary.Size = EventConfigurationModel.EventTileSize.Normal.getValue();
        summary.Type = EventConfigurationModel.EventTileType.Photos.getValue();

        model.Tiles.add(summary);

        summary = model.new EventTileSummary();

        summary.RowStart = 12;
        summary.RowSpan = 4;
        summary.ColumnStart = 5;
        summary.ColumnSpan = 5;
        summary.Size = EventConfigurationModel.EventTileSize.Normal.getValue();
        summary.Type = EventConfigurationModel.EventTileType.Videos.getValue();

        model.Tiles.add(summary);

        // Fifth: Facebook & Twitter
        summary = model.new EventTileSummary();

        // The two Mini tiles are 2 rows high and stacked at rows 12 and 14. Together they fill the
        // 4-row band that photos and videos occupy (12–15).
        summary.RowStart = 12;
        summary.RowSpan = 2;
        summary.ColumnStart = 10;
        summary.ColumnSpan = 2;
        summary.Size = EventConfigurationModel.EventTileSize.Mini.getValue();
        summary.Type = EventConfigurationModel.EventTileType.Facebook.getValue();

        model.Tiles.add(summary);

        summary = model.new EventTileSummary();

        summary.RowStart = 14;
        summary.RowSpan = 2;
        summary.ColumnStart = 10;
        summary.ColumnSpan = 2;
        summary.Size = EventConfigurationModel.EventTileSize.Mini.getValue();
        summary.Type = EventConfigurationModel.EventTileType.Twitter.getValue();

        model.Tiles.add(summary);

        // Sixth: weather and countdown
        summary = model.new EventTileSummary();

        // Weather starts at 16 (12 + 4) and spans 10 rows, so the countdown below it starts at 26
        // (16 + 10).
        summary.RowStart = 16;
        summary.RowSpan = 10;
        summary.ColumnStart = 0;
        summary.ColumnSpan = 12;
        summary.Size = EventConfigurationModel.EventTileSize.ExtraLarge.getValue();
        summary.Type = EventConfigurationModel.EventTileType.Weather.getValue();

        model.Tiles.add(summary);

        summary = model.new EventTileSummary();

        summary.RowStart = 26;
        summary.RowSpan = 10;
        summary.ColumnStart = 0;
        summary.ColumnSpan = 12;
        summary.Size = EventConfigurationModel.EventTileSize.Large.getValue();
        summary.Type = EventConfigurationModel.EventTileType.CountDown.getValue();

        model.Tiles.add(summary);

        return model;
    }
}
