/*
 * Checks that Installation keeps one device id per install, written to a file and read back on
 * later calls, and that it hands out a fresh random id for each backup.
 */
package nl.jalnedex.core.app;

import android.app.Application;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallationTest {

    /** The uniqueDeviceId is stored in the files directory; backup ids hold no '.' (TijdBackupManager cuts there). */
    @Test
    public void deviceIdIsStoredAndBackupIdsDiffer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = Installation.getUniqueId(app, app);
        // The id must equal the whole UTF-8 content of INSTALLATION in the app's files directory,
        // so that file is what a later call reads back.
        assertEquals(id, Files.asCharSource(new File(app.getFilesDir(), "INSTALLATION"), Charsets.UTF_8).read());
        // A second call returns the stored id rather than making a new one.
        assertEquals(id, Installation.getUniqueId(app, app));

        String backupId = Installation.getRandomId();
        assertFalse(backupId.contains(".") || backupId.contains("_"));
        // Two calls must differ, so no two backups share an id.
        assertTrue(!backupId.isEmpty() && !backupId.equals(Installation.getRandomId()));
    }
}
