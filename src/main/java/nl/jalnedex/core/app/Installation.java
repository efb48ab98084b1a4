/*
 * Gives each installation a stable string id. getUniqueId caches the id in a static field: on the
 * first call it creates the file if needed, then reads it. The method is synchronized, so
 * concurrent first calls in one process cannot both create a file.
 */
package nl.jalnedex.core.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Identifies this installation: a random id written once to the file INSTALLATION in the app's
 * files directory and read back from then on, so it lasts until the app is removed or its data
 * is cleared.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * The cached id, null until the first getUniqueId call and shared by all callers in the
     * process.
     */
    private static String sID = null;

    /**
     * Called with the BaseApplication as app; the id needs only the context's files directory.
     */
    public static synchronized String getUniqueId(Context context, Application app) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                // Written only when absent and then always read back, so the first run returns
                // exactly what later runs will read.
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (IOException e) {
                Log.e("Installation", "Cannot read or write " + INSTALLATION, e);
                // Kept for this run only, so every call still gets the same id.
                sID = getRandomId();
            }
        }
        return sID;
    }

    /**
     * A new random id (letters, digits and '-', no '.'), e.g. for a backup file name.
     */
    public static String getRandomId() {
        // A standard random UUID string: 36 characters with four hyphens.
        return UUID.randomUUID().toString();
    }

    private static String readInstallationFile(File installation) throws IOException {
        return Files.asCharSource(installation, Charsets.UTF_8).read();
    }

    private static void writeInstallationFile(File installation) throws IOException {
        Files.asCharSink(installation, Charsets.UTF_8).write(getRandomId());
    }
}
