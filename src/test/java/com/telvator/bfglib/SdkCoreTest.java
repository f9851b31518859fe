/*
 * Robolectric tests of separate SDK parts: the notification center, CCS config, placement and
 * button parsing, the CCS button dialog, device-info and interstitial tracking params, alert
 * helpers, manifest component switches and the image cache. setUp resets statics and builds a
 * plain Activity. Tests that need the SDK to know an activity first call startSdk, which hands
 * that Activity to bfgManager; the alert test checks behaviour both before and after that call.
 */
package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralverex.TestState;
import com.ralverex.bigfish.BigFishController;
import com.telvator.bfglib.bfgCcs.button.bfgCcsAnimationType;
import com.telvator.bfglib.bfgCcs.button.bfgCcsButtonParam;
import com.telvator.bfglib.bfgCcs.button.bfgCcsDialogButton;
import com.telvator.bfglib.bfgCcs.manager.bfgCcsConfigParam;
import com.telvator.bfglib.bfgCcs.manager.bfgCcsPlacementParam;
import com.telvator.bfglib.bfgreporting.bfgDeviceInfoParams;
import com.telvator.bfglib.bfgreporting.bfgInterstitialTrackingParams;
import com.telvator.bfglib.bfgutils.bfgAlertUtils;
import com.telvator.bfglib.bfgutils.bfgAppUtils;
import com.telvator.bfglib.bfgutils.bfgImageCache;
import com.telvator.eor2.AppSplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import nativegame.ShadowBigFishNativeBridge;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void startSdk() {
        // The second argument is passed as null in every test here.
        bfgManager.initializeWithActivity(activity, null);
    }

    /** BigFishController registers its observers, and initialize() again keeps them. */
    @Test
    public void controllerObserversSurviveRepeatedInitialize() {
        // onCreate registers the controller's observers. A second initialize() must not drop them,
        // so the posted main-menu notification still reaches the native bridge, whose first
        // recorded call is checked.
        new BigFishController(activity).onCreate(null);
        NSNotificationCenter.initialize();
        NSNotificationCenter.defaultCenter().postNotification("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
        assertEquals("NativeOnGDNMainMenuPressed", ShadowBigFishNativeBridge.calls.get(0));
    }

    /** Notifications go by name, and by object when an observer names one; removal stops delivery. */
    @Test
    public void notificationCenterFiltersByNameAndObject() {
        final List<Object> heard = new ArrayList<>();
        Object wanted = new Object();
        // The method is named only by the string passed to addObserver, so it is public and takes
        // the NSNotification.
        Object observer = new Object() {
            public void heard(NSNotification notification) {
                heard.add(notification.getObject());
            }
        };
        NSNotificationCenter center = NSNotificationCenter.defaultCenter();
        // The observer wants name "n" with object wanted. The four posts trace as: wrong object,
        // wrong name, match, then removed, so exactly one object is heard.
        center.addObserver(observer, "heard", "n", wanted);
        center.postNotification("n", new Object());
        center.postNotification("other", wanted);
        center.postNotification("n", wanted);
        center.removeObserver(observer);
        center.postNotification("n", wanted);
        assertEquals(1, heard.size());
        assertSame(wanted, heard.get(0));
    }

    /**
     * The frequency 2 is in seconds; the first test expects it as 2000 ms.
     */
    private static final String BUTTON = "{\"imageSourceURL\":\"https://cdn.example/b.png\",\"animation\":{\"type\":\"Bounce\",\"frequency\":2}}";

    /** Placements without a button are left out; the rest are indexed from 0. */
    @Test
    public void ccsConfigKeepsOnlyPlacementsWithAButton() throws Exception {
        // no_button lacks ccsButton and is dropped, so menu, second in the JSON, gets index 0.
        bfgCcsConfigParam config = new bfgCcsConfigParam(new JSONObject("{\"version\":\"1\",\"bundleId\":\"b\",\"placements\":["
                + "{\"placementName\":\"no_button\"},{\"placementName\":\"menu\",\"ccsButton\":" + BUTTON + "}]}"));
        assertTrue(config.isValid());
        assertEquals(1, config.getPlacements().size());
        assertEquals("menu", config.getPlacements().get(0).getPlacementName());
        assertEquals(0, config.getPlacements().get(0).getPlacementIndex());
        assertTrue(config.getPlacements().get(0).isValidPlacement());

        bfgCcsButtonParam button = config.getPlacements().get(0).getCcsButtonParam();
        assertEquals(bfgCcsAnimationType.bfgCcsAnimationTypeBounce, button.getAnimationType());
        assertEquals(2000, button.getAnimationFrequencyInMilliSeconds());
    }

    /** Missing required keys make the config, placement and button invalid. */
    @Test
    public void ccsMissingRequiredKeysAreRefused() throws Exception {
        String placements = ",\"placements\":[{\"placementName\":\"menu\",\"ccsButton\":" + BUTTON + "}]}";
        // In order, each case leaves out one required key: version, bundleId, placementName,
        // imageSourceURL, animation type, animation frequency.
        assertFalse(new bfgCcsConfigParam(new JSONObject("{\"bundleId\":\"b\"" + placements)).isValid());
        assertFalse(new bfgCcsConfigParam(new JSONObject("{\"version\":\"1\"" + placements)).isValid());
        assertFalse(new bfgCcsPlacementParam().setValuesFromJSON(new JSONObject("{\"ccsButton\":" + BUTTON + "}")));
        assertFalse(new bfgCcsButtonParam().setValuesFromJSON(new JSONObject("{\"animation\":{\"type\":\"pulse\",\"frequency\":1}}")));
        assertFalse(new bfgCcsButtonParam().setValuesFromJSON(new JSONObject("{\"imageSourceURL\":\"https://cdn.example/b.png\",\"animation\":{\"frequency\":1}}")));
        assertFalse(new bfgCcsButtonParam().setValuesFromJSON(new JSONObject("{\"imageSourceURL\":\"https://cdn.example/b.png\",\"animation\":{\"type\":\"pulse\"}}")));
    }

    /** The button shows at its bounds less the gutter; a tap dismisses it and tells the listener. */
    @Test
    public void ccsButtonShowsAtItsBoundsAndATapDismissesIt() throws Exception {
        bfgCcsPlacementParam placement = new bfgCcsPlacementParam();
        placement.setValuesFromJSON(new JSONObject("{\"placementName\":\"menu\",\"ccsButton\":" + BUTTON + "}"));
        bfgCcsDialogButton button = new bfgCcsDialogButton(activity, placement);
        final List<String> results = new ArrayList<>();
        bfgCcsDialogButton.ShowButtonCallback callback = new bfgCcsDialogButton.ShowButtonCallback() {
            @Override public void onSuccess() { results.add("success"); }
            @Override public void onFail(String error) { results.add("fail"); }
        };
        button.setOnTapListener(tapped -> results.add("tapped"));

        // With a null activity the first show fails and calls onFail; the second succeeds, so
        // results start with fail then success.
        button.show(null, new Rect(50, 60, 130, 120), callback);
        button.show(activity, new Rect(50, 12, 130, 120), callback);
        assertTrue(button.isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The expected window position moves the rect's left 50 to x 30 and its top 12 to y 0.
        assertEquals(30, attributes.x);
        assertEquals(0, attributes.y);

        // The tap goes to the first clickable ImageView in the dialog's view tree; it adds tapped
        // after the two callback results and closes the dialog.
        ImageView image = findImage(dialog.getWindow().getDecorView());
        image.performClick();
        assertEquals(java.util.Arrays.asList("fail", "success", "tapped"), results);
        assertFalse(button.isShowing());
        assertFalse(dialog.isShowing());
    }

    /** Hiding a button that was shown twice ends both animations' background threads. */
    @Test
    public void hidingAReshownButtonEndsItsAnimationThreads() throws Exception {
        bfgCcsPlacementParam placement = new bfgCcsPlacementParam();
        placement.setValuesFromJSON(new JSONObject("{\"placementName\":\"menu\",\"ccsButton\":" + BUTTON + "}"));
        bfgCcsDialogButton button = new bfgCcsDialogButton(activity, placement);
        bfgCcsDialogButton.ShowButtonCallback callback = new bfgCcsDialogButton.ShowButtonCallback() {
            @Override public void onSuccess() { }
            @Override public void onFail(String error) { }
        };
        // Threads that exist before the shows are excluded, so only "animation sleep" threads
        // started by the two shows are checked. If none was started, the loop checks nothing.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        button.show(activity, new Rect(50, 60, 130, 120), callback);
        button.show(activity, new Rect(50, 60, 130, 120), callback);
        button.hide();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("animation sleep") && !before.contains(thread)) {
                // Each new animation thread gets up to 5 s to end after hide, then must not be
                // alive.
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    /**
     * Depth-first search through the views; returns the first ImageView that has a click listener,
     * or null when the tree holds none.
     */
    private static ImageView findImage(android.view.View view) {
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return (ImageView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device info holds the ids, zeros for a signed-out user, and leaves hmid out. */
    @Test
    public void deviceInfoJsonHoldsTheIdsWithoutHmid() {
        // Signed out, the raveId is 32 zeros. The bfgudid is 40 lowercase hex digits and equals
        // the value saved under BFGUDID, and the JSON has neither hmid nor pushEnabled.
        startSdk();
        JsonObject json = JsonParser.parseString(new bfgDeviceInfoParams().toJsonString()).getAsJsonObject();
        assertEquals("00000000000000000000000000000000", json.get("raveId").getAsString());
        assertTrue(json.get("bfgudid").getAsString().matches("[0-9a-f]{40}"));
        assertEquals(bfgSettings.getString("BFGUDID", null), json.get("bfgudid").getAsString());
        assertTrue(json.get("androidId").getAsString().matches("[0-9a-f]{40}"));
        assertFalse(json.has("hmid"));
        assertFalse(json.has("pushEnabled"));
    }

    /** Interstitial tracking carries the channel source, the game service id and zero counters. */
    @Test
    public void interstitialTrackingParamsHoldTheChannelAndGame() {
        startSdk();
        bfgInterstitialTrackingParams params = new bfgInterstitialTrackingParams("cs1");
        assertEquals("cs1", params.channelSourceId);
        assertEquals("BFinterstitial", params.channelSource);
        assertEquals("eor2", params.gameExternalId);
        // Both counters are checked in one assert through their sum.
        assertEquals(0, params.clicked + params.shown);
    }

    /** A one-button alert on the top activity; OK calls the listener; no title hides the title area. */
    @Test
    public void alertsShowOnTheTopActivityAndOkCallsTheListener() {
        // Before startSdk the SDK has no activity, so the alert is not shown even after the looper
        // runs.
        bfgAlertUtils.showCustomAlert("T", "M", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        startSdk();
        final List<Integer> clicks = new ArrayList<>();
        // The alert is posted to the main looper, so idle must run before the latest dialog can be
        // read.
        bfgAlertUtils.showCustomAlert("T", "M", (dialog, which) -> clicks.add(which));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(alert).getTitle().toString());
        assertEquals("M", shadowOf(alert).getMessage().toString());
        // The owner is the Activity given to startSdk, the top activity the SDK knows.
        assertSame(activity, alert.getOwnerActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertFalse(alert.isShowing());

        // With no message and no listener, the message falls back to the generic error string and
        // the title is empty.
        bfgAlertUtils.showGenericErrorAlert(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog generic = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.telvator.bfglib.R.string.generic_error_dialogue), shadowOf(generic).getMessage().toString());
        assertEquals("", shadowOf(generic).getTitle().toString());
    }

    /** A manifest component is disabled and enabled again; the target SDK is the manifest's. */
    @Test
    public void manifestComponentIsDisabledAndEnabled() {
        ComponentName splash = new ComponentName(activity, AppSplashActivity.class);
        PackageManager pm = activity.getPackageManager();
        // The splash component is switched through PackageManager, first to disabled, then back to
        // enabled.
        bfgAppUtils.removeComponentFromManifest(activity, splash);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(splash));
        bfgAppUtils.enableComponentInManifest(activity, splash);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(splash));
        // 28 is the target SDK in the test manifest; a null context yields 0.
        assertEquals(28, bfgAppUtils.getTargetSdkVersion(activity));
        assertEquals(0, bfgAppUtils.getTargetSdkVersion(null));
    }

    /** The image cache keeps what fits, refuses past its budget, replaces and clears by prefix. */
    @Test
    public void imageCacheKeepsWithinItsBudget() {
        startSdk();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.threshold = 1000000;
        // Available memory is set 200000 bytes above the threshold, the headroom the cache is
        // tested against.
        memory.availMem = memory.threshold + 2 * 100000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        bfgImageCache cache = new bfgImageCache();
        Bitmap small = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap other = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // An ARGB_8888 bitmap takes 4 bytes per pixel: 100x100 is 40000 bytes and 50x50 is 10000.
        cache.set("a/1", small);
        assertSame(small, cache.get("a/1"));
        assertEquals(40000, cache.size());
        // Setting the same key again replaces the entry, so the size stays 40000, not 80000.
        cache.set("a/1", small);
        assertEquals(40000, cache.size());
        cache.set("b/1", other);
        assertEquals(50000, cache.size());
        // 300x300 needs 360000 bytes, more than the 200000-byte headroom, so the set is refused.
        cache.set("big", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        assertNull(cache.get("big"));

        // Only keys starting with "a/" go, so 50000 drops to the 10000 of b/1.
        cache.clearKeyUri("a/");
        assertNull(cache.get("a/1"));
        assertNotNull(cache.get("b/1"));
        assertEquals(10000, cache.size());
    }
}
