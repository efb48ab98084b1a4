/*
 * Holds a list of GoedDoelSummary entries, each with an id, a name, a logo URL and a campaign
 * count.
 */
package nl.jalnedex.core.api.models.fundrunner;

import java.util.List;

public class GoedeDoelenModel {

    /**
     * Integer codes for two sort orders, numbered from 0.
     */
    public static final int SortPopulair   = 0;
    public static final int SortAlfabetisch = 1;

    public List<GoedDoelSummary> GoedeDoelen;

    public class GoedDoelSummary {

        public int AantalCampagnes;

        public int Id;

        public String LogoUrl;

        public String Naam;
    }
}
