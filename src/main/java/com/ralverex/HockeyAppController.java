/*
 * Activity controller that sets up HockeyApp crash reporting when the activity is created. It
 * loads the library constants and runs native setup on the writable directory. It then hands any
 * native dump files there to NativeCrashManager and registers CrashManager for Java crashes. Both
 * managers share one listener, which supplies the game's log files as the description, the current
 * profile file path as the contact, and an installation id as the user id. A static instance lets
 * saveJavaDummyException record an exception and end the process. The other lifecycle callbacks
 * are empty.
 */
package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralverex.helpers.InstallationUniqueId;
import com.ralverex.helpers.StringHelper;
import com.ralverex.log.FriendsLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;
import net.hockeyapp.android.NativeCrashManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HockeyAppController implements IActivityController {
    private final FriendsLog _log = FriendsLog.getLogger(HockeyAppController.class);
    /**
     * Returned by shouldAutoUploadCrashes, so the crash managers are told to upload without asking
     * the user.
     */
    private static final boolean _isSendCrashesToServer = true;
    private final Activity _activity;
    private NativeCrashManager _nativeCrashManager;

    /**
     * The most recently constructed controller; saveJavaDummyException returns without doing
     * anything while this is null.
     */
    private static HockeyAppController _instance;
    private final Runnable _onUploadingProcessEnded;
    private final AppCrashManagerListener _crashListener;

    public HockeyAppController(Activity activity, Runnable onUploadingProcessEnded) {
        _instance = this;
        _log.i("constructor");

        _activity = activity;
        _onUploadingProcessEnded = onUploadingProcessEnded;
        _crashListener = new AppCrashManagerListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Constants.loadFromContext(_activity);

        // The native setup receives the same writable directory that NativeCrashManager scans for
        // dump files below.
        setUpBreakpad(FriendsApplication.GetWritableDirectory());
        _log.i("onCreate setUpBreakpad");

        String appId = FriendsApplication.GetGamePreferences().GetHockeyAppId();
        String folderForCrashFiles = FriendsApplication.GetWritableDirectory();
        _nativeCrashManager = new NativeCrashManager(_activity, appId, _crashListener, folderForCrashFiles, _onUploadingProcessEnded);
        // handleDumpFiles returns the number of native crash dumps it found, which is only logged.
        int crashesCount = _nativeCrashManager.handleDumpFiles();
        _log.i("Handle NDK crashes. Found " + crashesCount + " crashes");

        handleJavaCrashes();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    private void handleJavaCrashes() {
        String hockeyAppId = FriendsApplication.GetGamePreferences().GetHockeyAppId();
        CrashManager.register(_activity, hockeyAppId, _crashListener);
    }

    /**
     * Runs logcat with -d, which dumps the current log and exits, so the read loop ends. The
     * filter keeps the HockeyApp tag at debug level and silences all others. Any exception yields
     * an empty string.
     */
    private static String getLogcatInfo() {
        String result = "";
        try
        {
            String cmd = "logcat -d HockeyApp:D *:S";
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder log = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append(System.getProperty("line.separator"));
            }
            bufferedReader.close();
            result = log.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads Saves/Players.xml, takes the Key attribute of the first CurrentProfile element, and
     * returns Saves/<Key>_profile.xml if it exists; for Key "abc" that is Saves/abc_profile.xml. A
     * missing file, no CurrentProfile element, a missing Key attribute (caught as an exception) or
     * a parse error all give null.
     */
    private static File getPlayerXmlFile() {
        String folder = FriendsApplication.GetWritableDirectory() + "/Saves/";
        File filePlayers = new File(folder, "Players.xml");
        if (!filePlayers.exists()) {
            return null;
        }

        File file;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(filePlayers);
            doc.getDocumentElement().normalize();
            NodeList profiles = doc.getElementsByTagName("CurrentProfile");
            if (profiles == null || profiles.getLength() == 0) {
                return null;
            }

            Node profile = profiles.item(0);
            String key = profile.getAttributes().getNamedItem("Key").getTextContent();
            file = new File(folder, key + "_profile.xml");
            if (file.exists()) {
                return file;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A missing file gives the text "No file: <name>"; a null result from the file read gives an
     * empty builder.
     */
    private static StringBuilder getLogFromFile(String logFileName) {
        String writableDirectory = FriendsApplication.GetWritableDirectory();
        File logFile = new File(writableDirectory, logFileName);
        StringBuilder result;
        if (!logFile.exists()) {
            result = new StringBuilder("No file: " + logFileName);
        } else {
            result = StringHelper.readFileToString(logFile);
            if (result == null) {
                result = new StringBuilder("");
            }
        }
        return result;
    }

    /**
     * When neither file exists, the result is "No file: Log.txt", then the separator, then "No
     * file: LogJava.txt".
     */
    private static String getNativeLog() {
        StringBuilder result = getLogFromFile("Log.txt");
        result.append("\r\n\r\n-----LogJava.txt\r\n-------\r\n");
        result.append(getLogFromFile("LogJava.txt"));
        return result.toString();
    }

    /**
     * Saves a RuntimeException carrying message through the library's ExceptionHandler with this
     * controller's listener, then kills the current process. System.exit(10) follows the kill
     * call.
     */
    public static void saveJavaDummyException(String message) {
        if (_instance != null) {
            _instance._log.i("saveJavaDummyException: " + message);
            ExceptionHandler.saveException(new RuntimeException(message), null, _instance._crashListener);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private native void setUpBreakpad(String crashesDirectory);

    private native void nativeCrash();

    /**
     * One listener is passed to both NativeCrashManager and CrashManager. Its overrides supply
     * report details and log each crash event after the superclass handles it.
     */
    private class AppCrashManagerListener extends CrashManagerListener {
        @Override
        public boolean ignoreDefaultHandler() {
            return super.ignoreDefaultHandler();
        }

        @Override
        public String getDescription() {
            return getNativeLog();
        }

        @Override
        public String getContact() {
            // Returns the current profile file's path rather than contact details, or null when
            // getPlayerXmlFile finds no profile.
            File fileToAttach = getPlayerXmlFile();
            return fileToAttach == null ? null : fileToAttach.getPath();
        }

        @Override
        public String getUserID() {
            return InstallationUniqueId.getId(_activity);
        }

        @Override
        public boolean shouldAutoUploadCrashes() {
            return _isSendCrashesToServer;
        }

        @Override
        public void onCrashesSent() {
            super.onCrashesSent();
            _log.i("onCrashesSent");
        }

        @Override
        public void onCrashesNotSent() {
            super.onCrashesNotSent();
            _log.i("onCrashesNotSent");
        }

        @Override
        public void onConfirmedCrashesFound() {
            super.onConfirmedCrashesFound();
            _log.i("onConfirmedCrashesFound");
        }

        @Override
        public void onNewCrashesFound() {
            super.onNewCrashesFound();
            _log.i("onNewCrashesFound");
        }
    }
}
