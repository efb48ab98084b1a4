/*
 * Groups one ActiviteitSummary, one CampagneSummary and one GoedDoelSummary from the other models
 * into a single object.
 */
package nl.jalnedex.core.api.models.fundrunner;

public class FundrunnerSummary {

    public ActiviteitenModel.ActiviteitSummary activiteitSummary;

    public CampagnesModel.CampagneSummary campagneSummary;

    public GoedeDoelenModel.GoedDoelSummary goedDoelSummary;
}
