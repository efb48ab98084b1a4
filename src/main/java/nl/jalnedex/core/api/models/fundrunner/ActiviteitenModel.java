/*
 * Holds a list of ActiviteitSummary entries, each with an id, a name and a campaign count.
 */
package nl.jalnedex.core.api.models.fundrunner;

import java.util.List;

public class ActiviteitenModel {

    public List<ActiviteitSummary> Activiteiten;

    public class ActiviteitSummary {

        public int AantalCampagnes;

        public int Id;

        public String Naam;
    }
}
