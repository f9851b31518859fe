/*
 * Tests the splash screen: its storage permission flow, the crash reporter's setup, and when it
 * opens the game. The crash reporter's base URL is pointed by reflection at a server on this
 * machine. That server either records each upload or takes the connection and never answers. The
 * uploads list is filled on the server's thread while the test thread polls it, and tearDown stops
 * whichever server was started. The checks cover the native dump uploads and their fields, the
 * deletion of sent dumps, and a Java crash file written before a blocked process exit.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.ralverex.helpers.InstallationUniqueId;
import com.telvator.eor2.AppActivity;
import com.telvator.eor2.AppSplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import nativegame.ShadowHockeyAppController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Application application;
    private HttpServer server;
    private ServerSocket silentServer;
    /**
     * Copy-on-write, because the HTTP handler thread adds to it while the test thread reads its
     * size.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    /**
     * Keeps the socket accepted by the silent server, so that connection stays open with no reply.
     */
    private final List<java.net.Socket> heldConnections = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        if (silentServer != null) {
            silentServer.close();
        }
    }

    private void pointCrashUploadAt(String baseUrl) throws Exception {
        // Sets the crash manager's private static base URL by reflection; null is passed as the
        // target because the field is static.
        Field field = Class.forName("net.hockeyapp.android.NativeCrashManager").getDeclaredField("sBaseUrl");
        field.setAccessible(true);
        field.set(null, baseUrl);
    }

    /** A server on this machine in HockeyApp's place: it keeps each upload's body. */
    private void startCrashServer() throws Exception {
        // Port 0 binds a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            uploads.add(exchange.getRequestURI().getPath() + "\n" + body.toString("UTF-8"));
            // Status 201 with a length of -1 sends headers only, with no body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        // The URL is built from the port the server was actually bound to.
        pointCrashUploadAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing folders such as Saves before writing.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    private ActivityController<AppSplashActivity> startSplash() {
        return Robolectric.buildActivity(AppSplashActivity.class).setup();
    }

    private void waitForUploads(int count) throws Exception {
        // Polls every 20 ms for up to 10 s of real time and returns even if fewer uploads arrived,
        // so the caller's size check reports a shortfall.
        long end = System.currentTimeMillis() + 10000;
        while (uploads.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The extra 100 ms, followed by running the main looper's due tasks, lets the work after
        // the last upload finish before the checks.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With the permission granted, the main activity opens 1 s after the crash upload ends, with the fade. */
    @Test
    public void splashOpensTheGameOneSecondAfterTheCrashUploadEnds() {
        // Granting the permission before start means the splash asks for nothing and goes straight
        // to the crash setup.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppSplashActivity splash = startSplash().get();
        assertTrue(ShadowHockeyAppController.calls.contains("setUpBreakpad(" + application.getFilesDir().getAbsolutePath() + ")"));

        // The start itself moves the looper's clock a little, so the 1 s is checked with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(application).getNextStartedActivity());
        // 900 + 200 = 1100 ms, the margin past the 1 s wait.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(android.R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertTrue(splash.isFinishing());
    }

    /** When the upload never ends, the 6 s timeout opens the main activity at once. */
    @Test
    public void splashOpensTheGameAtTheTimeoutWhenTheUploadNeverEnds() throws Exception {
        // Port 0 on localhost with a backlog of 1.
        silentServer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        // Accepts a single connection and never reads from it or answers it, so the upload hangs
        // until the splash gives up.
        Thread holder = new Thread(() -> {
            try {
                heldConnections.add(silentServer.accept());
            } catch (Exception ignore) {
            }
        });
        holder.start();
        pointCrashUploadAt("http://127.0.0.1:" + silentServer.getLocalPort() + "/");
        // A dump is needed so there is an upload to hang on.
        write(new File(application.getFilesDir(), "a.dmp"), "dump");
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startSplash();

        // Well past the 1 s wait that follows an ended upload, still short of the 6 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(5800, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(application).getNextStartedActivity());
        // 5800 + 300 = 6100 ms, past the 6 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(AppActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    /** Denied once gives the rationale and a new request; denied for good opens the settings; back asks again. */
    @Test
    public void deniedPermissionIsExplainedThenAskedOrSentToSettings() {
        ActivityController<AppSplashActivity> controller = startSplash();
        AppSplashActivity splash = controller.get();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        // Clears the started activities so that the later null check concerns only the settings
        // screen.
        shadowOf(application).clearNextStartedActivities();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, first.requestedPermissions[0]);

        // With the rationale allowed, a denial gives the explaining toast and a new request 3 s
        // later.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        splash.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(application.getString(R.string.BFG_THIS_PERMISSION_REQUEST), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(3000, TimeUnit.MILLISECONDS);
        ShadowActivity.PermissionsRequest second = shadow.getLastRequestedPermission();
        // A new request object proves the app asked again.
        assertNotSame(first, second);

        // Without the rationale the denial counts as final, which gives the storage toast and the
        // settings screen.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        splash.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(application.getString(R.string.BFG_STORAGE_PERMISSION_REQUEST), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(3499, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(application).getNextStartedActivity());
        // 3499 ms show nothing and one more ms opens settings, so the delay is exactly 3500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        Intent settings = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + application.getPackageName(), settings.getDataString());

        // Coming back to the splash makes it ask for the permission again.
        controller.pause().resume();
        assertNotSame(second, shadow.getLastRequestedPermission());
    }

    /** Native dumps are counted, sent with description, contact and user id, and removed once sent. */
    @Test
    public void nativeDumpsAreSentWithTheLogsAndRemoved() throws Exception {
        startCrashServer();
        File dir = application.getFilesDir();
        write(new File(dir, "one.dmp"), "dump one");
        write(new File(dir, "two.dmp"), "dump two");
        write(new File(dir, "Log.txt"), "native log line");
        // The profile file name is built from the CurrentProfile key p1 in Players.xml; its path
        // is sent as the contact.
        write(new File(dir, "Saves/Players.xml"), "<Players><CurrentProfile Key=\"p1\"/></Players>");
        write(new File(dir, "Saves/p1_profile.xml"), "<Profile/>");
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startSplash();

        waitForUploads(2);
        // Each dump gives one upload.
        assertEquals(2, uploads.size());
        String log = new String(java.nio.file.Files.readAllBytes(new File(dir, "LogJava.txt").toPath()), "UTF-8");
        assertTrue(log.contains("Handle NDK crashes. Found 2 crashes"));
        for (String upload : uploads) {
            assertTrue(upload.startsWith("/api/2/apps/00000000000000000000000000000000/crashes/upload\n"));
            assertTrue(upload.contains("native log line"));
            assertTrue(upload.contains("-----LogJava.txt"));
            assertTrue(upload.contains("name=\"contact\"\r\n\r\n" + new File(dir, "Saves/p1_profile.xml").getPath()));
            // The user id sent is the installation id.
            assertTrue(upload.contains("name=\"userID\"\r\n\r\n" + InstallationUniqueId.getId(application)));
        }
        // The order of the uploads is not fixed, so either dump may be first.
        assertTrue(uploads.get(0).contains("dump one") || uploads.get(0).contains("dump two"));
        assertFalse(new File(dir, "one.dmp").exists());
        assertFalse(new File(dir, "two.dmp").exists());
    }

    /** A Players.xml without a current profile gives no contact. */
    @Test
    public void playersFileWithoutCurrentProfileGivesNoContact() throws Exception {
        startCrashServer();
        File dir = application.getFilesDir();
        write(new File(dir, "one.dmp"), "dump one");
        // The Players.xml here has a Profile element but no CurrentProfile, and there is no
        // Log.txt.
        write(new File(dir, "Saves/Players.xml"), "<Players><Profile Key=\"p1\"/></Players>");
        write(new File(dir, "Saves/p1_profile.xml"), "<Profile/>");
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startSplash();

        waitForUploads(1);
        assertEquals(1, uploads.size());
        assertFalse(uploads.get(0).contains("name=\"contact\""));
        assertTrue(uploads.get(0).contains("No file: Log.txt"));
    }

    /** A Java crash saved on purpose is written as a HockeySDK crash file, then the process ends. */
    @Test
    public void dummyJavaExceptionIsSavedAsACrashFile() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startSplash();
        SecurityManager previous = System.getSecurityManager();
        // The installed security manager turns an exit into a SecurityException; the finally block
        // puts the previous manager back so other tests can exit normally.
        System.setSecurityManager(new testhost.NoExit());
        String exit = null;
        try {
            HockeyAppController.saveJavaDummyException("dummy crash");
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(previous);
        }
        // The exception's message must read "exit 10".
        assertEquals("exit 10", exit);
        // Exactly one .stacktrace file in the crash library's files folder is expected, holding
        // the given message.
        File[] crashes = new File(net.hockeyapp.android.Constants.FILES_PATH).listFiles((d, name) -> name.endsWith(".stacktrace"));
        assertNotNull(crashes);
        assertEquals(1, crashes.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(crashes[0].toPath()), "UTF-8").contains("dummy crash"));
    }
}
