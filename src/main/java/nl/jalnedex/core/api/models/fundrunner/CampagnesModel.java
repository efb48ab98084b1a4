/*
 * Holds a list of CampagneSummary entries with a price per kilometre, a maximum price, a logo URL
 * and a benefit flag with its text.
 */
package nl.jalnedex.core.api.models.fundrunner;

import java.util.List;

public class CampagnesModel {

    /**
     * Integer codes for three sort orders, numbered from 0.
     */
    public static final int SortKmPrijs     = 0;
    public static final int SortVoordeels   = 1;
    public static final int SortAlfabetisch = 2;

    public List<CampagneSummary> Campagnes;

    public class CampagneSummary {

        public boolean HeeftVoordeel;

        public int Id;

        public double KilometerPrijs;

        public String LogoUrl;

        public double MaxPrijs;

        public String Naam;

        public String VoordeelTekst;
    }
}
