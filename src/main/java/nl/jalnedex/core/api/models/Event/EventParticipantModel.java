/*
 * Holds an event's participant list and a shared table of five colors keyed 3 to 7. Each
 * participant lazily draws one of those keys as its style number, so its color can be looked up in
 * colorHashMap. Equality and hashing rest on Id alone.
 */
package nl.jalnedex.core.api.models.Event;

import android.graphics.Color;
import android.util.SparseArray;

import java.util.List;

import nl.jalnedex.core.util.TrueRandom;

public class EventParticipantModel {

    public class EventParticipantSummary {

        public int Id;
        public String FullName;
        public String GivenName;
        public String FamilyName;
        public String Bibtag;
        public String ChipCode;
        public String Country;
        public String CountryCode;

        /**
         * Zero marks a style that has not been chosen yet; the check in getStyleNumber relies on
         * randInt(3, 7) never yielding 0.
         */
        private int _styleNumber;
        // Picks a random style (a key of colorHashMap) once and keeps it
        public int getStyleNumber() {
            if(_styleNumber == 0) {
                _styleNumber = TrueRandom.randInt(3, 7);
                return _styleNumber;
            }
            return _styleNumber;
        }

        @Override
        public boolean equals(Object e) {
            // Two summaries with the same Id are equal whatever their names or style numbers, so
            // lists and sets treat them as one participant. hashCode returns Id to stay consistent
            // with this.
            return e instanceof EventParticipantSummary && ((EventParticipantSummary)e).Id == this.Id;
        }

        @Override
        public int hashCode() {
            return Id;
        }
    }

    public List<EventParticipantSummary> Participants;


    public static final SparseArray<Integer> colorHashMap = new SparseArray<>();
    static {
        colorHashMap.put(3, Color.rgb(204,0,0));
        colorHashMap.put(4, Color.rgb(0,153,204));
        colorHashMap.put(5, Color.rgb(102,153,0));
        colorHashMap.put(6, Color.rgb(153,51,204));
        colorHashMap.put(7, Color.rgb(255,136,0));
    }
}
