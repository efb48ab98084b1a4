/*
 * Reads the properties asset once in the constructor and answers every lookup from memory
 * afterwards, so a changed asset is seen only by a new instance.
 */
package nl.jalnedex.core.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Named parameters from the asset parameters.properties (key=value lines). Without that asset
 * every lookup gives null.
 */
public class ParameterLoader {
    private static final String ASSET = "parameters.properties";
    private final Properties properties = new Properties();

    public ParameterLoader(Context context) {
        try {
            InputStream in = context.getAssets().open(ASSET);
            try {
                // Properties.load reads the stream as ISO 8859-1 with backslash escapes, and the
                // finally closes the stream even when loading fails.
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A failure is only logged at debug level and the constructor still completes, so
            // lookups for keys not loaded give null.
            Log.d("ParameterLoader", "No " + ASSET);
        }
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return properties.getProperty(key);
    }
}
