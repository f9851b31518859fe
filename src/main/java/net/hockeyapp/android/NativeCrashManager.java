/*
 * Finds native crash dumps in the folder given at construction and uploads them, one after
 * another, to HockeyApp's crash API from a single background thread. handleDumpFiles builds one
 * log text on the caller's thread and writes it next to each dump as a .log file. Each dump and
 * its log are posted as a multipart form together with the listener's user id and contact. A dump
 * and its log are deleted only after a 2xx answer. The end callback is posted to the main looper
 * after every dump has been tried, or at once when there are none.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

/**
 * Sends the native crash dumps (*.dmp) that the game's crash handler left in a folder to HockeyApp,
 * each with a log made from the listener's description, contact and user id, then deletes what was
 * sent.
 */
public class NativeCrashManager {
    /** HockeyApp's address; a test points it at a server on this machine. */
    static String sBaseUrl = Constants.BASE_URL;

    private final Activity _activity;
    private final String _appId;
    private final CrashManagerListener _listener;
    private final String _folder;
    /**
     * May be null, in which case nothing is posted when handling ends.
     */
    private final Runnable _onEnded;

    public NativeCrashManager(Activity activity, String appId, CrashManagerListener listener, String folder, Runnable onEnded) {
        _activity = activity;
        _appId = appId;
        _listener = listener;
        _folder = folder;
        _onEnded = onEnded;
    }

    /**
     * Counts the dumps and sends them off the UI thread; the runnable given at construction runs on
     * the UI thread once all are done, whether sent or not.
     */
    public int handleDumpFiles() {
        // listFiles returns null when the folder is missing or can't be read, which is counted
        // below as zero dumps.
        final File[] dumps = new File(_folder).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matching only .dmp means a .dmp.log left by a failed upload isn't taken for a
                // dump; it is overwritten on the next run.
                return name.endsWith(".dmp");
            }
        });
        final int count = dumps == null ? 0 : dumps.length;
        if (count == 0) {
            // Even with nothing to send, the callback still runs, so callers can wait on it in
            // every case.
            runOnEnded();
            return 0;
        }
        // Built here, on the caller's thread, since the listener reads the app's files and state.
        final String log = createLog();
        final String userId = _listener.getUserID();
        final String contact = _listener.getContact();
        // One thread takes the dumps in turn, so uploads run one at a time; the count is returned
        // before any upload has been tried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File dump : dumps) {
                    // The log sits next to its dump, so a.dmp gets a.dmp.log, and every dump in a
                    // run gets the same text.
                    File logFile = new File(dump.getPath() + ".log");
                    try {
                        FileWriter writer = new FileWriter(logFile);
                        writer.write(log);
                        writer.close();
                        // Only a 2xx answer leads to deletion; a refused or failed upload keeps
                        // both files.
                        if (upload(dump, logFile, userId, contact)) {
                            dump.delete();
                            logFile.delete();
                        }
                    } catch (IOException ignore) {
                        // Kept for the next start.
                    }
                }
                runOnEnded();
            }
        }).start();
        return count;
    }

    private void runOnEnded() {
        if (_onEnded != null) {
            // Posting through a main-looper Handler runs the callback on the UI thread, even when
            // this is reached from the upload thread.
            new Handler(Looper.getMainLooper()).post(_onEnded);
        }
    }

    private String createLog() {
        StringBuilder log = new StringBuilder();
        log.append("Package: ").append(_activity.getPackageName()).append("\n");
        log.append("Version Code: ").append(Constants.APP_VERSION).append("\n");
        log.append("Version Name: ").append(Constants.APP_VERSION_NAME).append("\n");
        log.append("Android: ").append(Build.VERSION.RELEASE).append("\n");
        log.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        log.append("Model: ").append(Build.MODEL).append("\n");
        log.append("Date: ").append(new Date()).append("\n");
        log.append("\n");
        // A blank line separates the device header from the listener's description, which ends the
        // log.
        log.append(_listener.getDescription()).append("\n");
        return log.toString();
    }

    /** One multipart POST to the app's crash upload address; true when HockeyApp took it. */
    private boolean upload(File dump, File logFile, String userId, String contact) {
        // A random UUID as the boundary makes it very unlikely to appear inside the dump's binary
        // content.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            // The path is appended straight after sBaseUrl, so the base must end with a slash.
            URL url = new URL(sBaseUrl + "api/2/apps/" + _appId + "/crashes/upload");
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // The parts go in this order: dump, log, user id, contact; the last two are left out
            // when null.
            writeFile(out, boundary, "attachment0", dump);
            writeFile(out, boundary, "log", logFile);
            writeField(out, boundary, "userID", userId);
            writeField(out, boundary, "contact", contact);
            // The closing delimiter ends with two dashes, which marks the end of the form.
            out.writeBytes("--" + boundary + "--\r\n");
            out.close();
            // Reading the status waits for the server's answer; anything outside 200 to 299, such
            // as a 422, counts as not sent.
            int status = connection.getResponseCode();
            return status >= 200 && status < 300;
        } catch (IOException e) {
            // A network or file error counts as not sent, so the caller keeps both files for a
            // later run.
            return false;
        } finally {
            if (connection != null) {
                // Runs after success and after failure alike, so the connection is released either
                // way.
                connection.disconnect();
            }
        }
    }

    private static void writeField(DataOutputStream out, String boundary, String name, String value) throws IOException {
        // A null value leaves out the whole part rather than sending an empty field.
        if (value == null) {
            return;
        }
        // writeBytes keeps only the low byte of each char, which is enough for these ASCII header
        // lines, while the value itself is written as UTF-8 bytes.
        out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static void writeFile(DataOutputStream out, String boundary, String name, File file) throws IOException {
        out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        // Copying in 8 KB chunks means a large dump never has to fit in memory at once.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.writeBytes("\r\n");
    }
}
