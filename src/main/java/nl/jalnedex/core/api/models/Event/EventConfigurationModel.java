/*
 * Holds an event's app configuration and its home-screen tiles as plain public fields, with enums
 * for the numeric codes those fields carry. Each tile keeps its type as a raw int. menuItem()
 * looks that int up in a static table, built once when the class loads, that turns tile type codes
 * into navigation menu items. The inner classes are non-static, so each of their instances is tied
 * to an outer EventConfigurationModel instance.
 */
package nl.jalnedex.core.api.models.Event;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.Date;
import java.util.List;

import nl.jalnedex.core.ui.Navigation;

public class EventConfigurationModel {

    public class AppConfigModel {

        public int Id;
        public String Name;
        public int DefaultLCID;
        public UnitSystem UnitSystem;
        public boolean FeatureFacebookEnabled;
        public boolean FeatureTwitterEnabled;
        public boolean FeaturePhotosEnabled;
        public boolean FeatureVideosEnabled;
        public boolean FeatureProfileEnabled;
        public boolean FeatureTrainingPlansEnabled;
        public boolean FeatureActivityTrackingEnabled;
        public boolean FeatureNewsEnabled;
        /**
         * Nullable, so code reading the start screen must handle a configuration that names none.
         */
        @Nullable
        public AppStartScreen AppStartScreen;

        public String City;
        public Date EventDateUtc;
        public double Latitude;
        public double Longitude;
        public String SponsorName;
        public String SponsorUrl;
        public String SponsorLogoUrl;
    }

    public class EventTileSummary {

        public int Id;
        public String Title;
        public String Description;
        public String ImageUrl;
        public String Url;
        public int Size;
        public int ColumnStart;
        public int ColumnSpan;
        public int RowStart;
        public int RowSpan;
        /**
         * Raw tile type code; menuItem() looks it up against the EventTileType codes used as keys
         * in MAP_MENU_ITEMS.
         */
        public int Type;

        // Menu item matching this tile's type, or null if the tile has none
        public Navigation.MenuItems menuItem() {
            // SparseArray.get returns null for codes never put in the table, such as 99. It also
            // returns null for Sponsor, Weather and CountDown, which are stored with null values.
            // For example, Type 2 yields EventCourseMap.
            return EventConfigurationModel.MAP_MENU_ITEMS.get(Type);
        }
    }
    public List<EventTileSummary> Tiles;


    public AppConfigModel Configuration;

    public static enum AppStartScreen {
        Start(1),
        EventInfo(2);

        private final int value;

        private AppStartScreen(int value) {
            this.value = value;
        }
    }

    public static enum UnitSystem {
        km(1),
        mi(2);

        private final int value;

        private UnitSystem(int value) {
            this.value = value;
        }

    }

    public static enum EventTileSize {
        Mini(1),
        Normal(2),
        Large(3),
        ExtraLarge(4);

        private final int value;

        private EventTileSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These codes are the keys of MAP_MENU_ITEMS; a constant added here without a matching put
     * below makes menuItem() return null for its tiles.
     */
    public static enum EventTileType {
        EventInfo(1),
        CourseMap(2),
        News(3),
        Sponsor(4),
        Photos(5),
        Videos(6),
        Facebook(7),
        Twitter(8),
        Weather(9),
        WebContent(10),
        Profile(11),
        TrainingPlans(12),
        LiveTracking(13),
        TrackActivity(14),
        CountDown(15)
        ;

        private final int value;

        private EventTileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Keyed by EventTileType code and shared by all tiles; it is filled only in the static block
     * below, which runs before any menuItem() call.
     */
    private static final SparseArray<Navigation.MenuItems> MAP_MENU_ITEMS = new SparseArray<>();

    static {
        MAP_MENU_ITEMS.put(EventTileType.EventInfo.getValue(), Navigation.MenuItems.EventAbout);
        MAP_MENU_ITEMS.put(EventTileType.CourseMap.getValue(), Navigation.MenuItems.EventCourseMap);
        MAP_MENU_ITEMS.put(EventTileType.News.getValue(), Navigation.MenuItems.EventLatestUpdates);
        // Sponsor, Weather and CountDown are stored with null values, so their tiles get no menu
        // item, just like an unmapped code.
        MAP_MENU_ITEMS.put(EventTileType.Sponsor.getValue(), null);
        MAP_MENU_ITEMS.put(EventTileType.Photos.getValue(), Navigation.MenuItems.EventPhotos);
        MAP_MENU_ITEMS.put(EventTileType.Videos.getValue(), Navigation.MenuItems.EventVideos);
        MAP_MENU_ITEMS.put(EventTileType.Facebook.getValue(), Navigation.MenuItems.FacebookUpdates);
        MAP_MENU_ITEMS.put(EventTileType.Twitter.getValue(), Navigation.MenuItems.TwitterUpdates);
        // Insertion order does not matter: SparseArray keeps its keys sorted, so putting
        // LiveTracking and TrackActivity before Weather changes nothing.
        MAP_MENU_ITEMS.put(EventTileType.LiveTracking.getValue(), Navigation.MenuItems.LiveTracking);
        MAP_MENU_ITEMS.put(EventTileType.TrackActivity.getValue(), Navigation.MenuItems.GoRunning);
        MAP_MENU_ITEMS.put(EventTileType.Weather.getValue(), null);
        MAP_MENU_ITEMS.put(EventTileType.WebContent.getValue(), Navigation.MenuItems.Browser);
        MAP_MENU_ITEMS.put(EventTileType.Profile.getValue(), Navigation.MenuItems.MyProfile);
        MAP_MENU_ITEMS.put(EventTileType.TrainingPlans.getValue(), Navigation.MenuItems.TrainingPlans);
        MAP_MENU_ITEMS.put(EventTileType.CountDown.getValue(), null);
    }

}
