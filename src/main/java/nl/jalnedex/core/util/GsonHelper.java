/*
 * Builds a new Gson on each call with only a date format set; the pattern's XXX writes and reads
 * zones as Z or as ±hh:mm.
 */
package nl.jalnedex.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson used for the API models and the cache. The model fields carry the JSON names, so there
 * is no naming policy. Dates are ISO-8601 with a zone, e.g. 2015-04-12T08:30:00Z or
 * 2015-04-12T10:30:00+02:00.
 */
public class GsonHelper {

    public Gson createGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
                .create();
    }
}
