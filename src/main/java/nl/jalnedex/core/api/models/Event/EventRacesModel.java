/*
 * Models an event's races and the points of interest along their tracks, and maps each point's
 * numeric type code to a map marker drawable. getIconId passes the code through
 * PointOfInterestType.valueOf, which reads a code-to-constant table built once from all enum
 * constants. It then switches on the constant to pick a drawable. Code 0 and codes with no
 * constant are handled before the switch. A point also holds a Google Maps Marker reference, so
 * the model carries map view state alongside its data.
 */
package nl.jalnedex.core.api.models.Event;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.jalnedex.core.R;

public class EventRacesModel {

    public class EventRaceSummary {

        public int Id;
        public String Name;
        public Date StartTimeLocal;
        public int DistanceInM;
        public String PathEncoded;
    }
    public List<EventRaceSummary> Races;

    public class TrackPoiModel {

        public List<PointOfInterestSummary> PointsOfInterest;
    }


    /**
     * Levels rise from VeryLow (0) to Critical (4); getValue exposes the numeric code.
     */
    public static enum PointOfInterestImportance {
        VeryLow(0),
        Low(1),
        Default(2),
        Important(3),
        Critical(4);

        private final int value;

        private PointOfInterestImportance(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public class PointOfInterestSummary {

        public int Id;
        public String Name;
        public String Description;
        public double Latitude;
        public double Longitude;
        /**
         * Raw type code passed to getIconId; it is not checked against PointOfInterestType when
         * set.
         */
        public int Type;
        public int DistanceFromStartInM;
        public boolean IncludeInTour;
        public String ImageUrl;
        public PointOfInterestImportance Importance;
        /**
         * Reference to a Google Maps Marker kept alongside the point's data.
         */
        public Marker Marker;

        /**
         * Uses this point's own Type code; the mapping itself is in getIconId(int).
         */
        public int getIconId() {
            return getIconId(Type);
        }

        /**
         * Maps any int code to a drawable resource id, with no exception for unknown codes. For
         * example, 11 gives poi_marker_11, 28 (Sponsor) gives poi_marker_1, and 99 gives the
         * poi_marker_27 default.
         */
        public int getIconId(int typeCode) {
            // Code 0 has no PointOfInterestType constant, so it is caught here and gets the Start
            // marker rather than the default.
            if(typeCode == 0) {
                return R.drawable.poi_marker_1;
            }
            PointOfInterestType type = PointOfInterestType.valueOf(typeCode);
            // Default drawable, the same one Info uses; it is returned for unknown codes and kept
            // for any constant the switch has no case for.
            int markerResource = R.drawable.poi_marker_27;
            // Unknown type codes fall back to the default marker
            if(type == null) {
                return markerResource;
            }
            // Every current constant has a case. A constant later added to the enum without a case
            // here keeps the poi_marker_27 default.
            switch(type) {
                case Start:
                    markerResource = R.drawable.poi_marker_1;
                    break;
                case Finish:
                    markerResource = R.drawable.poi_marker_2;
                    break;
                case SightSeeing:
                    markerResource = R.drawable.poi_marker_3;
                    break;
                case Drinks:
                    markerResource = R.drawable.poi_marker_10;
                    break;
                case DrinksAndFood:
                    markerResource = R.drawable.poi_marker_11;
                    break;
                case Food:
                    markerResource = R.drawable.poi_marker_12;
                    break;
                case FirstAid:
                    markerResource = R.drawable.poi_marker_13;
                    break;
                case Music:
                    markerResource = R.drawable.poi_marker_14;
                    break;
                case Toilets:
                    markerResource = R.drawable.poi_marker_15;
                    break;
                case DisabledToilets:
                    markerResource = R.drawable.poi_marker_16;
                    break;
                case Obstacle:
                    markerResource = R.drawable.poi_marker_17;
                    break;
                case Parking:
                    markerResource = R.drawable.poi_marker_20;
                    break;
                case DisabledAccess:
                    markerResource = R.drawable.poi_marker_21;
                    break;
                case Cheering:
                    markerResource = R.drawable.poi_marker_22;
                    break;
                case Bar:
                    markerResource = R.drawable.poi_marker_23;
                    break;
                case Restaurant:
                    markerResource = R.drawable.poi_marker_24;
                    break;
                case PedestrianCrossing:
                    markerResource = R.drawable.poi_marker_25;
                    break;
                case Roadblock:
                    markerResource = R.drawable.poi_marker_26;
                    break;
                case Info:
                    markerResource = R.drawable.poi_marker_27;
                    break;
                // Sponsor reuses the Start drawable, poi_marker_1, instead of having its own.
                case Sponsor:
                    markerResource = R.drawable.poi_marker_1;
                    break;
                case MeetingPoint:
                    markerResource = R.drawable.poi_marker_29;
                    break;
                case RegistrationPoint:
                    markerResource = R.drawable.poi_marker_30;
                    break;
                case Expo:
                    markerResource = R.drawable.poi_marker_31;
                    break;
                case Lockers:
                    markerResource = R.drawable.poi_marker_32;
                    break;
                case TshirtCollectionStand:
                    markerResource = R.drawable.poi_marker_33;
                    break;
                case MedalCollectionStand:
                    markerResource = R.drawable.poi_marker_34;
                    break;
                case ChangingFacilities:
                    markerResource = R.drawable.poi_marker_35;
                    break;
                case GoodyBagArea:
                    markerResource = R.drawable.poi_marker_36;
                    break;
                case BaggageDropArea:
                    markerResource = R.drawable.poi_marker_37;
                    break;
                case PhysiotherapyAndCoolDown:
                    markerResource = R.drawable.poi_marker_38;
                    break;
                case TimeLine:
                    markerResource = R.drawable.poi_marker_101;
                    break;
            }
            return markerResource;
        }
    }

    /**
     * Codes are sparse (1 to 3, 10 to 17, 20 to 38, and 101), so they cannot stand in for ordinal
     * positions; code lookups go through the map built in the static block.
     */
    public static enum PointOfInterestType {
        Start(1),
        Finish(2),
        SightSeeing(3),
        Drinks(10),
        DrinksAndFood(11),
        Food(12),
        FirstAid(13),
        Music(14),
        Toilets(15),
        DisabledToilets(16),
        Obstacle(17),
        Parking(20),
        DisabledAccess(21),
        Cheering(22),
        Bar(23),
        Restaurant(24),
        PedestrianCrossing(25),
        Roadblock(26),
        Info(27),
        Sponsor(28),
        MeetingPoint(29),
        RegistrationPoint(30),
        Expo(31),
        Lockers(32),
        TshirtCollectionStand(33),
        MedalCollectionStand(34),
        ChangingFacilities(35),
        GoodyBagArea(36),
        BaggageDropArea(37),
        PhysiotherapyAndCoolDown(38),
        TimeLine(101)
        ;

        private final int value;

        private PointOfInterestType(int value) {
            this.value = value;
        }

        /**
         * Filled once at class load with every constant keyed by its code. Codes must stay unique,
         * or a later constant silently replaces an earlier one in the map.
         */
        private static Map<Integer, PointOfInterestType> map = new HashMap<>();

        static {
            for(PointOfInterestType poiType : PointOfInterestType.values()) {
                map.put(poiType.value, poiType);
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads Enum's built-in valueOf(String). It returns null rather than throwing for a
         * code with no constant, such as 0 or 99.
         */
        public static PointOfInterestType valueOf(int code) {
            return map.get(code);
        }

        /**
         * Returns the constants' toString names, such as "Drinks", not their codes. The order
         * follows HashMap key iteration, which is not sorted here, so it need not match
         * declaration order.
         */
        public static CharSequence[] getItemNames() {
            List<CharSequence> names = new ArrayList<>();
            for(Integer i : map.keySet()) {
                // valueOf(i) cannot return null here, because i comes from the map's own key set.
                names.add(PointOfInterestType.valueOf(i).toString());
            }
            return names.toArray(new CharSequence[names.size()]);
        }
    }
}
