/*
 * Checks what the app sets up as soon as the application object exists. The manifest's application
 * class is checked for its flavor preferences, its writable directory and its package name. The
 * Java log writes lines to a file in that directory and restarts the file once it passes 500 KiB.
 * The installation id is kept in private preferences, and the test checks when it stays the same
 * and when it changes.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralverex.helpers.InstallationUniqueId;
import com.ralverex.log.FriendsLog;
import com.telvator.eor2.FlavorGamePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    /** Android creates the application named in the manifest, with the flavor's settings. */
    @Test
    public void applicationHoldsTheFlavorPreferencesAndTheFilesDir() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof FriendsApplication);
        assertEquals(FlavorGamePreferences.class, FriendsApplication.GetGamePreferences().getClass());
        assertEquals(application.getFilesDir().getAbsolutePath(), FriendsApplication.GetWritableDirectory());
        assertEquals("com.telvator.edgeofrealitylethalgoog", application.getPackageName());
    }

    /** Lines reach LogJava.txt with the time prefix; past 500 KiB the file starts over. */
    @Test
    public void logLinesReachTheFileAndTheFileIsCutPast500KiB() throws Exception {
        File logFile = new File(FriendsApplication.GetWritableDirectory(), FriendsLog.LOG_FILE_NAME);
        FriendsLog.getLogger(AppStartTest.class).i("first line");
        String text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        // matches() needs the whole file to be this one line: level, simple class name as the tag,
        // a yyyy.MM.dd HH:mm:ss time, then the text ending in CRLF.
        assertTrue(text, text.matches("(?s)\\[INFO\\] \\[AppStartTest\\] \\[\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d\\] first line\r\n"));

        RandomAccessFile grow = new RandomAccessFile(logFile, "rw");
        // The file is made 512001 bytes long (500 × 1024 + 1), one byte past the limit, so the
        // next write has to start the file over.
        grow.setLength(500 * 1024 + 1);
        grow.close();
        FriendsLog.e("Tag", "after the cut");
        text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        // Only the new line survives the cut, which proves the earlier line and the padding are
        // gone; the line begins with a space.
        assertTrue(text, text.startsWith(" [ERROR] [Tag] ") && text.endsWith("after the cut\r\n"));
    }

    /** One id for the installation, kept in private preferences. */
    @Test
    public void installationIdIsStableAndKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String id = InstallationUniqueId.getId(context);
        // The id is checked only by its length of 36 characters.
        assertEquals(36, id.length());
        assertEquals(id, InstallationUniqueId.getId(context));
        assertEquals(id, context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));

        // After a reset the same id comes back, so it is read from the preferences rather than
        // made again.
        TestState.reset();
        assertEquals(id, InstallationUniqueId.getId(context));
        context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().clear().commit();
        TestState.reset();
        // With the stored entry cleared and state reset, a new id is made.
        assertNotEquals(id, InstallationUniqueId.getId(context));
    }
}
