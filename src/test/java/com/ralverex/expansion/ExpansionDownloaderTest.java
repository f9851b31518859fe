/*
 * Robolectric tests of the expansion-file screen that the app's launch intent opens. setUp resets
 * statics, grants storage permission, creates the downloader service and registers its binder for
 * bindService. writeObb puts a sparse OBB of OBB_SIZE bytes at the obb path, with a small zip in
 * its last bytes. Tests either launch with the file present (a timed hand-off to AppActivity) or
 * without it (the service starts and the licence check refuses). Others call
 * onDownloadStateChanged(STATE_COMPLETED) to run the validation on a good or a corrupted zip, or
 * hold the AsyncTask until the screen is destroyed.
 */
package com.ralverex.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralverex.TestState;
import com.telvator.eor2.AppActivity;
import com.telvator.eor2.AppExpansionDownloaderActivity;

import org.cocos2dx.lib.R;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nativegame.ShadowHockeyAppController;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloaderTest {
    /**
     * writeObb sets the file to exactly this length, with the zip ending at its last byte.
     */
    private static final long OBB_SIZE = 988907005L;
    private Application application;
    private ExpansionDownloaderService service;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What Android does for bindService: the service's binder is handed to the caller.
        service = Robolectric.buildService(ExpansionDownloaderService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ExpansionDownloaderService.class), service.onBind(null));
    }

    /**
     * The name follows Android's main.<version>.<package>.obb pattern, with version 10, under the
     * package's folder in external storage.
     */
    private File obbFile() {
        return new File(android.os.Environment.getExternalStorageDirectory(),
                "Android/obb/" + application.getPackageName() + "/main.10." + application.getPackageName() + ".obb");
    }

    /** A sparse file of the expected size whose last bytes are a zip: a stored entry and a deflated one. */
    private void writeObb(boolean isCorrupted) throws Exception {
        byte[] stored = "level data of the stored entry".getBytes("UTF-8");
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(zipBytes);
        ZipEntry storedEntry = new ZipEntry("levels/stored.bin");
        // For a STORED entry, ZipOutputStream needs the size and CRC before putNextEntry, so they
        // are computed from the bytes first.
        storedEntry.setMethod(ZipEntry.STORED);
        storedEntry.setSize(stored.length);
        CRC32 crc = new CRC32();
        crc.update(stored);
        storedEntry.setCrc(crc.getValue());
        zip.putNextEntry(storedEntry);
        zip.write(stored);
        zip.putNextEntry(new ZipEntry("text/deflated.txt"));
        zip.write("some text some text some text".getBytes("UTF-8"));
        zip.close();
        byte[] bytes = zipBytes.toByteArray();
        if (isCorrupted) {
            // A local header is 30 fixed bytes followed by the 17-byte name, so the stored data
            // starts at offset 47; XOR with 0x55 changes byte 50, its CRC no longer matches, and
            // the deflated entry stays intact.
            int dataStart = 30 + "levels/stored.bin".length();
            bytes[dataStart + 3] ^= 0x55;
        }
        obbFile().getParentFile().mkdirs();
        RandomAccessFile file = new RandomAccessFile(obbFile(), "rw");
        // setLength grows the file without writing its first bytes, so a file of almost 1 GB costs
        // little; seek places the zip in the last bytes.
        file.setLength(OBB_SIZE);
        file.seek(OBB_SIZE - bytes.length);
        file.write(bytes);
        file.close();
    }

    /**
     * The assert checks that the launcher entry is this screen; setup() then runs create, start
     * and resume.
     */
    private AppExpansionDownloaderActivity launch() {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(AppExpansionDownloaderActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(AppExpansionDownloaderActivity.class, launcher).setup().get();
    }

    /**
     * Polls for up to 20 s of wall time, idling the main looper every 10 ms so that results posted
     * from background validation run. On timeout it returns quietly, so callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String status(AppExpansionDownloaderActivity activity) {
        return ((TextView) activity.findViewById(R.id.labStatus)).getText().toString();
    }

    /** The OBB at its size opens the main activity after 1 s; the crash controller is set up. */
    @Test
    public void presentObbOpensTheGameAfterOneSecond() throws Exception {
        writeObb(false);
        launch();
        // The shadow records calls into the crash controller; any call means it was set up at
        // launch.
        assertFalse(ShadowHockeyAppController.calls.isEmpty());
        // The start itself moves the looper's clock a little, so the 1 s is checked with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        // At 900 ms nothing has started yet; 200 ms more, about 1.1 s in all, must have started
        // AppActivity.
        assertNull(shadowOf(application).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(AppActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    /** No OBB starts the downloader service and shows the download screen; the refused licence shows its failure. */
    @Test
    public void absentObbStartsTheDownloadWhichTheLicenceCheckRefuses() {
        AppExpansionDownloaderActivity activity = launch();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(ExpansionDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDownloader).getVisibility());
        assertEquals(com.telvator.eor2.R.drawable.bg_download,
                shadowOf(activity.findViewById(R.id.downloaderRoot).getBackground()).getCreatedFromResId());

        // Robolectric only records started services, so the test delivers the start itself; idle
        // then runs the state change the service posts to the screen.
        service.onStartCommand(started, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status(activity), status(activity).endsWith("(STATE_FAILED_UNLICENSED)"));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutDownloader).getVisibility());
    }

    /** A completed download is validated entry by entry; a good zip opens the main activity. */
    @Test
    public void completedDownloadWithGoodZipPassesValidation() throws Exception {
        AppExpansionDownloaderActivity activity = launch();
        // The file is written after launch, so the screen has already chosen the download path
        // when the completion arrives.
        writeObb(false);
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        // The activity finishing marks a passed validation; the checks below then read its final
        // label and started activity.
        waitFor(() -> activity.isFinishing());
        assertEquals(application.getString(R.string.text_validation_complete), status(activity));
        assertEquals(AppActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    /** One corrupted entry fails the validation and the screen stays. */
    @Test
    public void completedDownloadWithCorruptedEntryFailsValidation() throws Exception {
        AppExpansionDownloaderActivity activity = launch();
        writeObb(true);
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        String failed = application.getString(R.string.text_validation_failed);
        waitFor(() -> failed.equals(status(activity)));
        assertEquals(failed, status(activity));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    /** A screen closed while the download is validated does not open the game. */
    @Test
    public void closingTheScreenDuringValidationDoesNotOpenTheGame() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is queued in the list instead of run, so the validation can be held until
        // the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<AppExpansionDownloaderActivity> controller = Robolectric.buildActivity(AppExpansionDownloaderActivity.class).setup();
        writeObb(false);
        controller.get().onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        controller.pause().stop().destroy();
        // Runs the held validation after destroy; idle then delivers its result to the dead
        // screen.
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
