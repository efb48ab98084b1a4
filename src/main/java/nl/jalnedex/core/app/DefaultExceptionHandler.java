/*
 * Reports any exception that escapes a thread and then passes it on to the handler that was the
 * default before. The report has a header (app name, version, SDK level and user name) and the
 * stack trace of the exception and of each of its causes. It is sent through
 * ApiClient.LogException, and a TijdBackupManager backup is made first if the run data says a run
 * is active. The previous handler is captured when the instance is built. The instance must
 * therefore exist before it is made the default, or it would capture and call itself.
 */
package nl.jalnedex.core.app;

import android.os.Build;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.api.ApiClient;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Previous default handler, called last so the platform's usual crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    private BaseApplication app;

    private static DefaultExceptionHandler instance;

    private DefaultExceptionHandler(BaseApplication app) {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.app = app;
    }

    /**
     * Only the first call's app is used; later calls return the same instance and ignore their
     * argument.
     */
    public synchronized static DefaultExceptionHandler getInstance(BaseApplication app) {
        if (instance == null) {
            instance = new DefaultExceptionHandler(app);
        }

        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Android version is the numeric SDK level, not a release name; the CRLF pair puts a blank
        // line before the traces.
        String header = "(" + app.getAppNaam() + ", Versie: " + app.getVersie() + ", Android versie: " + Build.VERSION.SDK_INT + ", gebruikersnaam: '" + app.getUserName() + "')" + "\r\n" + "\r\n";
        String message = throwable.getMessage();
        String stacktrace = header;
        stacktrace += AppendStacktrace(throwable);

        // Appends each cause in turn, outermost first. The default handler receives the exception
        // thrown, not the deepest cause.
        Throwable thrown = throwable;
        while(throwable.getCause() != null) {
            throwable = throwable.getCause();
            stacktrace += AppendStacktrace(throwable);
        }

        // The client binds a Handler to this thread's Looper, which a worker thread lacks
        if (Looper.myLooper() == null) Looper.prepare();
        ApiClient api = new ApiClient(app);
        api.LogException(app.getAppNaam(), message, stacktrace, app.getVersie());

        // A backup is only made while a run is active, before the process is handed to the default
        // handler.
        if (app.getRunData().isRunning())
        {
            TijdBackupManager backupMan = new TijdBackupManager(app);
            backupMan.createBackup();
        }

        this.defaultUEH.uncaughtException(thread, thrown);
    }

    /**
     * Produces the class name, the message, a blank line, one frame per line and two trailing
     * newlines.
     */
    public String AppendStacktrace(Throwable throwable) {
        String msg = throwable.getClass().getName() + ": " + throwable.getMessage() + "\n\n";

        for (int i = 0; i < throwable.getStackTrace().length; i++) {
            msg += "\n" + throwable.getStackTrace()[i];
        }

        msg += "\n\n";

        return msg;
    }

    /**
     * "logcat -d" dumps the current log and exits; lines are joined without separators, and an
     * IOException yields null.
     */
    public static String readLogCatContents() {
        String logcatContents = null;

        try {
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
            }

            logcatContents = log.toString();
        } catch (IOException e) {
        }

        return logcatContents;
    }
}
