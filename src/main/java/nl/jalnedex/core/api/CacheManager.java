/*
 * Keeps JSON text as files and decides when a cached file may stand in for a network call: a file
 * is valid while it is younger than the max age, or at any age while no network is connected.
 * writeAssetsToCache seeds the cache directory from assets/jsoncache without replacing existing
 * files, and backdates the copies so that they serve only as an offline fallback. Read and write
 * failures are logged and returned as null or false rather than thrown.
 */
package nl.jalnedex.core.api;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import nl.jalnedex.core.util.GsonHelper;

/**
 * CacheManager is a manager class meant to mediate between caching (as json) and restoring objects (e.g. API results)
 * Initial cache files can be stored in /assets/jsoncache.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";

    private static final String JSON_ASSETS_DIR = "jsoncache";

    /**
     * Rounds to the nearest second, e.g. 1.5 hours gives 5400.
     */
    public static int maxAgeFromHours(double hours) {
        // Return how many seconds that is
        return (int) Math.round(hours * 60 * 60);
    }

    /**
     * Besides existence and age, requires the content to parse into a non-null JSON element;
     * readFromJson returns null on any read failure, so a corrupt file counts as invalid.
     */
    public static boolean isValidCacheFile(File file, Integer cacheMaxAgeInSeconds, Context context) {
        if (fileExists(file)) {
            if (isValid(file, cacheMaxAgeInSeconds, context)) {
                JsonElement test = readFromJson(file, JsonElement.class);
                if (test != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both a null parse result and a parse exception give false.
     */
    public static boolean isValidJson(String result) {
        try {
            JsonElement test = new GsonHelper().createGson().fromJson(result, JsonElement.class);
            if (test != null)
                return true;
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Return result from file, or null if the file is missing or no longer valid
     */
    public static <T> T getResultFromFile(File pathToCacheFile, Integer cacheMaxAgeInSeconds, Context context, final Class<T> classType) {
        // A stale file is left in place; getModel overwrites it after a successful fetch.
        if (fileExists(pathToCacheFile)) {
            Log.i(TAG, "Cache file " + pathToCacheFile.getPath() + " found");
            if (isValid(pathToCacheFile, cacheMaxAgeInSeconds, context)) {
                return readFromJson(pathToCacheFile, classType);
            } else {
                return null;
            }
        } else {
            Log.i(TAG, "File with filename " + pathToCacheFile.getPath() + " doesn't exist");
            return null;
        }
    }

    /**
     * Compares the milliseconds since the file's last modification with the max age times 1000;
     * e.g. with 3600 seconds a file written 59 minutes ago is valid and one written 61 minutes ago
     * is not, unless isNetworkAvailable reports no connection.
     */
    private static boolean isValid(File pathToCacheFile, Integer cacheMaxAgeInSeconds, Context context) {
        Time now = new Time();
        now.setToNow();
        long lastModified = pathToCacheFile.lastModified();
        long timeElapsed = (now.toMillis(false) - lastModified);
        if (timeElapsed < cacheMaxAgeInSeconds * 1000 || !isNetworkAvailable(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Write json to the given file. Use CacheManager.readFromJson to read from this file again
     */
    public static boolean writeFile(File cacheFile, String json) {
        // Overwrites the file, encoding with the platform default charset; on an IOException the
        // writer is closed if it was opened and false is returned.
        boolean result = true;
        OutputStreamWriter outputStreamWriter = null;
        try {
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(json);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.w(TAG, "File write failed: " + e.toString());
            result = false;
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Converts json to object
     */
    public static <T> T readFromJson(File input, Class<T> classType) {
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(input);
        } catch (FileNotFoundException ex) {
            Log.d(TAG, ex.getMessage());
            return null;
        }
        return readFromJson(inputStream, classType);
    }

    /**
     * Closing the JsonReader also closes the wrapped stream, on success and on failure; any
     * exception, including a JSON syntax error, gives null.
     */
    public static <T> T readFromJson(InputStream inputStream, Class<T> classType) {
        T obj = null;
        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new InputStreamReader(
                    inputStream));
            obj = new GsonHelper().createGson().fromJson(jsonReader, classType);
            jsonReader.close();
        } catch (Exception ex) {
            Log.w(TAG, "Cannot read json: " + ex.getMessage());
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (Exception ex2) {
                    Log.w(TAG, ex2.getMessage());
                }
            }
        }
        return obj;
    }

    /**
     * Check if file exists and is not a directory.
     */
    public static boolean fileExists(File pathToCacheFile) {
        return pathToCacheFile.exists() && !pathToCacheFile.isDirectory();
    }

    /**
     * Write assets (json files) to caches (/cache/{{fileName}})
     */
    public static void writeAssetsToCache(Context context) {
        Log.i(TAG, "Checking assets...");
        AssetManager am = context.getAssets();
        try {
            String[] files = am.list(JSON_ASSETS_DIR);
            for (int i = 0; i < files.length; i++) {
                File cacheFile = new File(context.getCacheDir(), files[i]);
                if (!fileExists(cacheFile)) {
                    Log.i(TAG, "Writing asset " + files[i] + " to file.");
                    InputStream inputStream = am.open(JSON_ASSETS_DIR + "/" + files[i]);
                    // Assets that report no available bytes are skipped.
                    if (inputStream.available() == 0) {
                        Log.w(TAG, "Inputstream not available");
                        continue;
                    }
                    // Only assets that parse as JSON are written, and they are re-serialised with
                    // a plain Gson rather than copied byte for byte.
                    JsonElement test = readFromJson(inputStream, JsonElement.class);
                    if (test != null) {
                        writeFile(cacheFile, new Gson().toJson(test));
                    }
                    // A last-modified time of 0 makes the elapsed time in isValid equal the
                    // current epoch milliseconds, far above Integer.MAX_VALUE, the largest value
                    // the int max-age product can reach, so the copy is used only while offline
                    // until a fetch replaces it. When the asset was not written, setting the time
                    // fails and the warning is logged.
                    if (!cacheFile.setLastModified(0)) {
                        Log.w(TAG, "Error, cannot set last modified date");
                    }
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * No active network, or one that is not connected, returns false, which makes isValid accept
     * cached files of any age.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
