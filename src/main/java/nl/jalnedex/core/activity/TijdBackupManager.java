/*
 * Collects the current run from the app into name/value form fields, saves them as a JSON array of
 * {name, value} objects in a backup file under the app's files directory, and later reads such
 * files back and posts them to the android/tijdopslaan API path. An upload deletes its file only
 * after the server answers with IsOk true, so failed uploads stay on disk for the next
 * saveAllBackupsOnline call. File names come from the run's backup id, and a null or empty id maps
 * to a fixed name without suffix. Without the plus account setting, createBackup first deletes
 * every stored backup, so only the newest remains.
 */
package nl.jalnedex.core.activity;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.api.JsonClient;
import nl.jalnedex.core.app.DefaultExceptionHandler;
import nl.jalnedex.core.math.MathUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TijdBackupManager {

    public final static String TAG = "BackupManager";


    /**
     * Supplies login state, run data, settings, the files directory and the API address; every
     * method reads it at call time, so results follow the app's current state.
     */
    private BaseApplication app;

    public TijdBackupManager(BaseApplication app) {
        this.app = app;
    }

    /**
     * Builds the upload fields from the live run data. parcoursId, trainingId and tijdId are sent
     * as empty strings when there is no inschrijving, while emi and uitrustingId are left out
     * entirely when null. createBackup stores exactly this list.
     */
    public List<NameValuePair> toData() {
        List<NameValuePair> data = new ArrayList<NameValuePair>(4);

        data.add(new BasicNameValuePair("userguid", app.getUserGuid()));
        data.add(new BasicNameValuePair("afstandInMeters", ""
                + app.getRunData().getDistance()));
        data.add(new BasicNameValuePair("tijdInSecondes", ""
                + app.getRunData().getRunningTime()));
        data.add(new BasicNameValuePair("parcoursId", app.getRunData()
                .hasInschrijving() ? ""
                + app.getRunData().getInschrijving().ParcoursId : ""));
        data.add(new BasicNameValuePair("trainingId", app.getRunData()
                .hasInschrijving() ? ""
                + app.getRunData().getInschrijving().TrainingId : ""));
        data.add(new BasicNameValuePair("tijdId", app.getRunData()
                .hasInschrijving() ? ""
                + app.getRunData().getInschrijving().TijdId : ""));
        if (app.getRunData().emiScore != null) {
            data.add(new BasicNameValuePair("emi", app.getRunData().emiScore
                    .toString()));
        }
        if (app.getRunData().uitrustingId != null) {
            data.add(new BasicNameValuePair("uitrustingId", app.getRunData().uitrustingId
                    .toString()));
        }
        data.add(new BasicNameValuePair("v", "3"));
        data.add(new BasicNameValuePair("activiteit", "" + app.getSettings().getActiviteit()));
        // The pattern has no zone, so starttijd is local wall-clock time in the device's default
        // zone; the offset field sent next lets the receiver turn it into UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String startTime = sdf.format(app.getRunData().getStarttime());
        data.add(new BasicNameValuePair("starttijd", startTime));
        data.add(new BasicNameValuePair("startTijdOffsetMinuten", "" + getOffsetOnDeviceFromUTC()));
        data.add(new BasicNameValuePair("metingen", getMetingen().toString()));
        // An empty list of tussentijden gives an empty string field.
        StringBuilder tussentijden = new StringBuilder();
        List<IntervalBucket> currentTussentijden = DataPointSafe.getCopyOfTussentijden();
        for (IntervalBucket tussentijd : currentTussentijden) {
            // One entry per tussentijd as startDistance:startTime:latitude:longitude:altitude with
            // coordinates at five decimals and a decimal point, as in the metingen; the format
            // itself ends each entry with ';'.
            tussentijden.append(String.format(Locale.US, "%1$d:%2$d:%3$.5f:%4$.5f:%5$d;", tussentijd.startDistance, tussentijd.startTime, MathUtils.roundWithDecimals(
                    tussentijd.latitude, 5), MathUtils.roundWithDecimals(tussentijd.longitude, 5), MathUtils.round(tussentijd.altitude)));
        }
        data.add(new BasicNameValuePair("tussentijden", tussentijden.toString()));
        // userComments may be null; org.json then drops the value key for this entry in
        // createBackup, and readAndParseBackup skips it, so a restored backup has no opmerkingen
        // field.
        data.add(new BasicNameValuePair("opmerkingen", app.getRunData().userComments));
        return data;
    }

    /**
     * Serialises every data point as distance:time:latitude:longitude:altitude:hartslag:accuracy;
     * with time and altitude rounded and coordinates at five decimals. A point whose hartslag
     * equals NO_HEART_RATE shows two adjacent colons for the empty slot. With no points the
     * builder stays empty.
     */
    public static StringBuilder getMetingen() {
        StringBuilder metingen = new StringBuilder();
        List<DataPoint> dataPointList = DataPointSafe.getCopyOfDataPoints();
        for (DataPoint point : dataPointList) {
            metingen.append(point.afstandInMeters);
            metingen.append(':');
            metingen.append(MathUtils.round(point.tijdInSecondes));
            metingen.append(':');
            metingen.append(MathUtils.roundWithDecimals(point.latitude, 5));
            metingen.append(':');
            metingen.append(MathUtils.roundWithDecimals(point.longitude, 5));
            metingen.append(':');
            metingen.append(MathUtils.round(point.altitude));
            metingen.append(':');
            if (point.hartslag != DataPoint.NO_HEART_RATE) {
                metingen.append(point.hartslag);
            }
            metingen.append(':');
            metingen.append(point.accuracy);
            metingen.append(';');

        }
        return metingen;
    }

    /**
     * Runs createBackup on a new thread and returns at once; its boolean result is discarded and
     * exceptions are only logged.
     */
    public void createBackupInBackground() {
        Thread backupThread = new Thread() {
            public void run() {
                setUncaughtExceptionHandler(DefaultExceptionHandler.getInstance(app));
                try {
                    createBackup();
                } catch (Exception ex) {
                    Log.e("Backup", ex.getMessage(), ex);
                }
            }
        };
        backupThread.start();
    }

    /**
     * Returns false without writing when the user is not logged in or when building or writing the
     * data throws, and true once the file is written. A repeated call with the same backup id
     * overwrites the same file.
     */
    public boolean createBackup() {
        boolean result = false;
        if (!app.isLoggedIn())
            return result;

        // Enkel laatste backup behouden
        if (!app.getSettings().getHasPlusAccountSetting())
            discardAllBackups();

        String backupId = app.getRunData().getBackupId();

        Log.v(TAG, "Bezig met opslaan van backup:" + backupId);
        File file = getBackupFile(backupId);
        try {
            List<NameValuePair> data = toData();

            // Each pair becomes an object with name and value keys; readAndParseBackup reads
            // exactly these two keys back, so renaming either breaks existing backup files.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < data.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("name", data.get(i).getName());
                object.put("value", data.get(i).getValue());
                jsonArray.put(object);
            }
            writeStringToFile(file, jsonArray.toString());

            Log.v(TAG, "Backup opgeslagen.");
            result = true;

        } catch (Exception e) {
            Log.e(TAG, "Kan backup niet opslaan", e);
        }

        return result;
    }

    /**
     * Tries every stored backup even after a failure, because &= does not stop the loop; returns
     * true only if all uploads succeeded, and also when there are none.
     */
    public boolean saveAllBackupsOnline() {
        boolean result = true;
        for (String backupId : getBackupIds()) {
            result &= saveBackupOnline(backupId);
        }
        return result;
    }

    /**
     * Returns false when the file is missing, cannot be read or parsed, or the server rejects it.
     */
    public boolean saveBackupOnline(String backupId) {
        boolean result = false;
        if (hasBackup(backupId)) {
            Log.v(TAG, "Uitlezen backup: " + backupId);
            List<NameValuePair> data;
            try {
                data = readAndParseBackup(backupId);

                Log.v(TAG, "Backup is uigelezen.");

                if (saveActivityOnline(data)) {
                    discardBackup(backupId);
                    result = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Kan backup niet openen", e);
            }
        }
        return result;
    }

    public boolean saveActivityOnline(List<NameValuePair> data) {
        boolean result = true;

        String url = String.format("%1$s://%2$s/%3$s", app.getApiUrlScheme(), app.getApiUrlHost(), "android/tijdopslaan");
        JsonClient jsonClient = new JsonClient();
        try {
            JSONObject response = jsonClient.postJson(url, data);
            if (response != null && response.getBoolean("IsOk")) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            Log.e(TAG, "Kan data niet online opslaan", e);
        }

        return result;
    }

    /**
     * Reverses the format written by createBackup, skipping entries without a value key. A missing
     * file or malformed JSON throws, which saveBackupOnline catches.
     */
    public List<NameValuePair> readAndParseBackup(String backupId) throws JSONException, IOException {
        File file = getBackupFile(backupId);
        JSONArray jsonArray = new JSONArray(readStringFromFile(file));
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.getJSONObject(i).has("value")) {
                data.add(new BasicNameValuePair(jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("value")));
            }
        }
        return data;
    }

    public boolean hasBackup() {
        return getBackupIds().size() > 0;
    }

    /**
     * A null or empty id checks the fixed file name; an exception while checking counts as no
     * backup.
     */
    public boolean hasBackup(String backupId) {
        boolean result = true;
        File file = getBackupFile(backupId);
        try {
            result = file.exists();
        } catch (Exception e) {
            Log.e(TAG, "Kan backup niet opvragen", e);
            result = false;
        }
        return result;
    }

    public void discardAllBackups() {
        for (String backupId : getBackupIds()) {
            discardBackup(backupId);
        }
    }

    public void discardBackup(String backupId) {
        if (hasBackup(backupId)) {
            File file = getBackupFile(backupId);
            try {
                file.delete();
                Log.v(TAG, "Backup verwijderd: " + backupId);
            } catch (Exception e) {
                Log.e(TAG, "Kan backup niet verwijderen", e);
            }
        }
    }

    /**
     * Lists the un-suffixed file as the id "" and each file starting with the prefix by its
     * suffix; getBackupFile maps each back to the same file. The un-suffixed name lacks the
     * underscore, so the prefix filter never lists it twice.
     */
    public List<String> getBackupIds() {
        List<String> ids = new ArrayList<String>();

        if (hasBackup(null)) {
            ids.add("");
        }

        // A null directory or a failed listing just returns the ids found so far.
        File dir = app.getFilesDir();
        if (dir != null) {
            File[] backupFiles = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    return file.getName() != null && file.getName().startsWith(BACKUP_FILE_NAME_PREFIX);
                }
            });

            if (backupFiles != null) {
                for (File backup : backupFiles) {
                    String filename = backup.getName();
                    // The id is the text between the first '_' and the first '.', e.g.
                    // "BackupJalneDex-V1_42.tmp" gives "42".
                    String id = filename.substring(filename.indexOf("_") + 1,
                            filename.indexOf("."));
                    Log.i(TAG, "Found id:" + id);
                    ids.add(id);
                }
            }
        }

        return ids;
    }

    /**
     * A null or empty id gives BACKUP_FILE_NAME; any other id fills BACKUP_FILE_NAME_FORMAT, e.g.
     * "abc" becomes "BackupJalneDex-V1_abc.tmp".
     */
    private File getBackupFile(String backupId) {
        File file = null;
        if (backupId == null || backupId.length() == 0) {
            file = new File(app.getFilesDir(), BACKUP_FILE_NAME);
        } else {
            String filename = String.format(BACKUP_FILE_NAME_FORMAT, backupId);
            file = new File(app.getFilesDir(), filename);
        }
        return file;
    }

    /**
     * BACKUP_FILE_NAME_PREFIX must equal BACKUP_FILE_NAME_FORMAT up to the placeholder, or
     * getBackupIds stops finding files written under an id.
     */
    public final static String BACKUP_FILE_NAME = "BackupJalneDex-V1.tmp";
    public final static String BACKUP_FILE_NAME_PREFIX = "BackupJalneDex-V1_";
    public final static String BACKUP_FILE_NAME_FORMAT = "BackupJalneDex-V1_%1$s.tmp";

    /**
     * Reads the whole file into one array sized from its length and decodes it with the platform
     * default charset, the same charset writeStringToFile encodes with.
     */
    private static String readStringFromFile(File file)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeStringToFile(File file, String data)
            throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data.getBytes());
        out.close();
    }

    // Offset of the device's default time zone from UTC at the current moment, in minutes.
    public static int getOffsetOnDeviceFromUTC() {
        // Integer division by 60000 ms; e.g. an offset of 7,200,000 ms gives 120, and zones west
        // of UTC give negative values.
        return (TimeZone.getDefault()).getOffset((new Date()).getTime())
                / (60 * 1000);
    }

}
