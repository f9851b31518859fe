/*
 * Gates the game's start on the main expansion (OBB) file. Once the needed permissions are
 * granted, it asks ExpansionFileController whether the file is present and whether a download had
 * to be started. It then opens the main activity, shows the downloader screen, or shows an error.
 * While a download runs, the library's IDownloaderClient callbacks drive the status label, layout
 * visibility and progress bar. Reaching STATE_COMPLETED starts a background task that re-reads the
 * zip entries and checks their CRCs, reporting through the same onDownloadProgress path and
 * opening the main activity only on success.
 */
package com.ralverex.expansion;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.ralverex.ActivityControllerList;
import com.ralverex.FriendsApplication;
import com.ralverex.HockeyAppController;
import com.ralverex.SplashActivity;
import com.ralverex.helpers.ReflectionHelper;
import com.ralverex.log.FriendsLog;
import com.ralverex.permission.PermissionFeatureActivity;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.R;

public class ExpansionDownloaderActivity extends PermissionFeatureActivity implements IDownloaderClient {
    // Weight of the newest sample in the averaged verification speed.
    private static final float SMOOTHING_FACTOR = 0.005F;
    /**
     * Last state passed to onDownloadStateChanged, kept so that a repeated state is ignored; it is
     * 0 before any callback arrives.
     */
    private int _downloadState;
    private ExpansionFileController _expansionController;
    private Handler _handler;
    /**
     * Set in onDestroy and polled by the validation task after each chunk it reads, so the
     * background read stops once the activity is going away.
     */
    private boolean _isToCancelValidation;
    private TextView _labProgressLeft;
    private TextView _labProgressRight;
    private TextView _labStatus;
    private View _layoutDownloader;
    private ProgressBar _progressBar;
    private final FriendsLog _log = FriendsLog.getLogger(ExpansionDownloaderActivity.class);

    /**
     * Native libraries and the HockeyAppController are set up only when permissions are already
     * granted; otherwise onPermissionsGranted rebuilds the controllers later.
     */
    @Override
    protected void createControllers(ActivityControllerList activityControllers) {
        if (isNeededPermissionsGranted()) {
            Cocos2dxActivity.onLoadNativeLibraries(this);
            activityControllers.add(new HockeyAppController(this, null));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launch banner is logged only when the external writable directory isn't used or the
        // needed permissions are already in place.
        if (!FriendsApplication.IsUseExternalWritableDirectory() || isNeededPermissionsGranted()) {
            _log.i("------------------------------------------------");
            _log.i("------------------------------------------------");
            _log.i("------------------------------------------------");
            _log.i("onCreate");
        }
    }

    @Override
    protected void onPermissionsGranted() {
        // createControllers ran in onCreate, before any permission result, and added nothing.
        recreateControllers();

        // Builds that don't use a main OBB file must never reach this activity, so this fails fast
        // with an exception.
        if (!FriendsApplication.GetGamePreferences().IsUseObbMainFile()) {
            _log.i("Error: This version of game must not execute ExpansionDownloaderActivity");
            throw new RuntimeException("Error: This version of game must not execute ExpansionDownloaderActivity");
        }

        _expansionController = new ExpansionFileController(this, this);
        // OnCreate returns true only when the file was missing and the download service started,
        // so state and progress callbacks will follow and need the downloader views.
        final boolean isToShowDownloadProgress = _expansionController.OnCreate();
        if (isToShowDownloadProgress) {
            ShowDownloadUI();
        } else {
            // The false branch also covers a missing file when StartDownload got
            // NO_DOWNLOAD_REQUIRED or hit a name-lookup failure; the UI is then shown only to
            // carry the error text.
            if (!_expansionController.IsExpansionFileDelivered()) {
                // No download was started and the file is still missing
                ShowDownloadUI();
                _log.i("Error. Please update game to the succeeding version");
                _labStatus.setText("Error. Please update game to the succeeding version");
            }
            else {
                // The file is present, so the main activity opens after a 1000 ms delay through a
                // handler kept in a field.
                _handler = new Handler();
                SplashActivity.ShowMainActivity(this, _handler, 1000L);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller exists only after onPermissionsGranted, so a resume or stop before that
        // does nothing.
        if (_expansionController != null) {
            _expansionController.OnResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (_expansionController != null) {
            _expansionController.OnStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Raised before teardown so that a running validation task returns false at its next chunk
        // instead of reading the rest of the file.
        _isToCancelValidation = true;
        super.onDestroy();
    }

    /**
     * Inflates the downloader layout and caches its views; later UI callbacks rely on these
     * fields, and only _labStatus is checked for null.
     */
    private void ShowDownloadUI() {
        setContentView(R.layout.activity_downloader);
        // The framework's layout can't name the game's picture, so the game's preferences give it.
        findViewById(R.id.downloaderRoot).setBackgroundResource(FriendsApplication.GetGamePreferences().GetImageBgResourceId());
        _layoutDownloader = findViewById(R.id.layoutDownloader);
        _progressBar = findViewById(R.id.progressBar);
        _labStatus = findViewById(R.id.labStatus);
        _labProgressLeft = findViewById(R.id.labProgressLeft);
        _labProgressRight = findViewById(R.id.labProgressRight);
    }

    @Override
    public void onServiceConnected(Messenger messenger) {
        // The service connects through the client stub, which the controller creates only when a
        // download was started.
        _expansionController.OnServiceConnected(messenger);
    }

    /**
     * Called when the process of downloading the expansion files changes state.
     *
     * @param newState the new state (one of the STATE_* constants from IDownloaderClient)
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // Repeated states are dropped, so the status isn't logged again and a second
        // STATE_COMPLETED doesn't start validation twice.
        if (_downloadState != newState) {
            _downloadState = newState;

            @StringRes final int stringResource = Helpers.getDownloaderStringResourceIDFromState(newState);
            setStatusString(stringResource, newState);

            // These states (the failures, the cellular-permission pauses and completion) hide the
            // downloader layout; any other state keeps it visible.
            Integer[] hideLayoutStates = new Integer[]{STATE_FAILED_CANCELED, STATE_FAILED, STATE_FAILED_FETCHING_URL,
                    STATE_FAILED_UNLICENSED, STATE_PAUSED_NEED_CELLULAR_PERMISSION,
                    STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, STATE_COMPLETED};
            List<Integer> hideLayoutStatesList = Arrays.asList(hideLayoutStates);
            Integer[] progressingStates = new Integer[]{STATE_DOWNLOADING, STATE_FAILED_CANCELED, STATE_FAILED,
                    STATE_FAILED_FETCHING_URL, STATE_FAILED_UNLICENSED, STATE_PAUSED_NEED_CELLULAR_PERMISSION,
                    STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, STATE_PAUSED_BY_REQUEST, STATE_PAUSED_ROAMING,
                    STATE_PAUSED_SDCARD_UNAVAILABLE, STATE_COMPLETED};
            List<Integer> progressingStatesList = Arrays.asList(progressingStates);
            boolean isToHideLayout = hideLayoutStatesList.contains(newState);
            // A state listed in progressingStates turns the bar determinate, and any other state
            // makes it indeterminate (its animation runs).
            boolean isToActivateProgressAnim = !progressingStatesList.contains(newState);

            int newVisibility = isToHideLayout ? View.GONE : View.VISIBLE;
            // Visibility is written only when it actually changes.
            if (_layoutDownloader.getVisibility() != newVisibility) {
                _layoutDownloader.setVisibility(newVisibility);
            }
            _progressBar.setIndeterminate(isToActivateProgressAnim);
            // Download completed
            if (newState == STATE_COMPLETED) {
                // Completion alone doesn't leave this screen; the main activity opens only after
                // validation passes.
                ValidateXAPKZipFiles();
            }
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progressInfo) {
        // Byte counts are shifted right by 8 (divided by 256) to fit the int range of ProgressBar;
        // for example, a 3,000,000,000-byte total becomes 11,718,750.
        final int total = (int) (progressInfo.mOverallTotal >> 8);
        final int currentProgress = (int) (progressInfo.mOverallProgress >> 8);
        // The percentage uses the unshifted long values: 750,000,000 of 3,000,000,000 gives
        // 75,000,000,000 / 3,000,000,000 = 25.
        final long percent = progressInfo.mOverallProgress * 100 / progressInfo.mOverallTotal;
        final String progressString = Helpers.getDownloadProgressString(progressInfo.mOverallProgress, progressInfo.mOverallTotal);

        _progressBar.setMax(total);
        _progressBar.setProgress(currentProgress);
        _labProgressRight.setText(Long.toString(percent) + "%");
        _labProgressLeft.setText(progressString);
    }

    /**
     * A download state of -1 shows the resource string alone; the verification messages use that.
     */
    private void setStatusString(@StringRes final int resourceId, final int downloadState) {
        String statusStringOutput = this.getString(resourceId);
        String statusStringLog = statusStringOutput;
        if (downloadState != -1) {
            // Looks up the name of the IDownloaderClient constant whose value equals the state, to
            // label the log line.
            String downloadStateString = ReflectionHelper.GetClassIntStaticFinalFieldNameByValue(IDownloaderClient.class, downloadState);
            if (!downloadStateString.equals("")) {
                statusStringLog += " (" + downloadStateString + ")";
                // Only failure state names are appended to the text the user sees, on a new line,
                // while any non-empty name goes to the log.
                if (downloadStateString.contains("FAILED")) {
                    statusStringOutput += "\n(" + downloadStateString + ")";
                }
            }
        }

        _log.i(statusStringLog);
        // Null when the download UI was never shown.
        if (_labStatus != null) {
            _labStatus.setText(statusStringOutput);
        }
    }

    /**
     * Called on the UI thread when the download completes; the task below CRC-checks the
     * downloaded main file in the background and reports its outcome back on the UI thread.
     */
    void ValidateXAPKZipFiles() {
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

            @Override
            protected void onPreExecute() {
                setStatusString(R.string.text_verifying_download, -1);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Recomputes the expected main file name from the configured OBB version code and
                // fails at once if no file of the configured size exists.
                String fileName = Helpers.getExpansionAPKFileName(
                        ExpansionDownloaderActivity.this,
                        true,
                        FriendsApplication.GetGamePreferences().GetObbMainVersionCode());
                if (!Helpers.doesFileExist(ExpansionDownloaderActivity.this, fileName, FriendsApplication.GetGamePreferences().GetObbMainSize(), false)) {
                    _log.i("doInBackground - " + fileName + " does not exists");
                    return false;
                }
                // Turns the bare file name into the full path that ZipResourceFile needs to open.
                fileName = Helpers.generateSaveFileName(ExpansionDownloaderActivity.this, fileName);

                ZipResourceFile zrf;
                // Entries are read in 256 KiB chunks into this single reused buffer.
                byte[] buf = new byte[1024 * 256];
                try {
                    zrf = new ZipResourceFile(fileName);
                    ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                    /*
                     * First calculate the total compressed length
                     */
                    long totalCompressedLength = 0;
                    // The compressed sizes summed here are the total that the reported progress is
                    // scaled to.
                    for (ZipResourceFile.ZipEntryRO entry : entries) {
                        totalCompressedLength += entry.mCompressedLength;
                    }
                    float averageVerifySpeed = 0;
                    long totalBytesRemaining = totalCompressedLength;
                    long timeRemaining;

                    // Then calculate a CRC for every file in the
                    // Zip file, comparing it to what is stored in
                    // the Zip directory. Note that for compressed
                    // Zip files we must extract the contents to
                    // do this comparison.
                    for (ZipResourceFile.ZipEntryRO entry : entries) {
                        // An entry whose stored CRC is -1 is skipped without being read.
                        if (-1 != entry.mCRC32) {
                            long length = entry.mUncompressedLength;
                            CRC32 crc = new CRC32();
                            DataInputStream dis = null;
                            try {
                                dis = new DataInputStream(zrf.getInputStream(entry.mFileName));

                                long startTime = SystemClock.uptimeMillis();
                                while (length > 0) {
                                    // Each read takes a full buffer or whatever is left; for
                                    // example, a 600,000-byte entry is read as 262,144, 262,144
                                    // and 75,712 bytes.
                                    int seek = (int) (length > buf.length ? buf.length : length);
                                    dis.readFully(buf, 0, seek);
                                    crc.update(buf, 0, seek);
                                    length -= seek;
                                    long currentTime = SystemClock.uptimeMillis();
                                    long timePassed = currentTime - startTime;
                                    // A chunk that took 0 ms yields no speed sample, which avoids
                                    // dividing by zero.
                                    if (timePassed > 0) {
                                        // The speed is in bytes per millisecond for this chunk
                                        // alone, since startTime is reset after every chunk.
                                        float currentSpeedSample = (float) seek / (float) timePassed;
                                        // The first sample seeds the average and later ones are
                                        // blended with SMOOTHING_FACTOR; for example, an average
                                        // of 1000 and a sample of 2000 give 0.005*2000 +
                                        // 0.995*1000 = 1005.
                                        if (0 != averageVerifySpeed) {
                                            averageVerifySpeed = SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR) * averageVerifySpeed;
                                        } else {
                                            averageVerifySpeed = currentSpeedSample;
                                        }
                                        totalBytesRemaining -= seek;
                                        // Remaining bytes divided by bytes per millisecond give
                                        // the remaining time in milliseconds.
                                        timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
                                        publishProgress(new DownloadProgressInfo(totalCompressedLength, totalCompressedLength - totalBytesRemaining, timeRemaining, averageVerifySpeed));
                                    }
                                    startTime = currentTime;
                                    // A cancelled validation is unfinished, so it reports failure and
                                    // onPostExecute opens no main activity.
                                    if (_isToCancelValidation) {
                                        return false;
                                    }
                                }
                                // A single mismatched entry fails the whole validation.
                                if (crc.getValue() != entry.mCRC32) {
                                    FriendsLog.e("LVLDL", "CRC does not match for entry: " + entry.mFileName);
                                    FriendsLog.e("LVLDL", "In file: " + entry.getZipFileName());
                                    return false;
                                }
                            } finally {
                                // The stream is closed on every exit, including the early returns
                                // for cancellation and CRC mismatch.
                                if (dis != null) {
                                    dis.close();
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any error while opening or reading counts as a failed validation.
                    _log.e("", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Verification progress reuses the same bar and labels as download progress.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On failure the activity stays on the downloader screen with the failure text,
                // and nothing retries.
                if (result) {
                    setStatusString(R.string.text_validation_complete, -1);
                    SplashActivity.ShowMainActivity(ExpansionDownloaderActivity.this, null, 0);
                } else {
                    setStatusString(R.string.text_validation_failed, -1);
                }
                super.onPostExecute(result);
            }
        };
        // The argument is not read by doInBackground.
        validationTask.execute(new Object());
    }
}
