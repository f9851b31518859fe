/*
 * Runs the game activity under Robolectric with native graphics, so bitmaps hold real pixels that
 * the test can read back. The tests cover the engine surface and the SDK controller's lifecycle,
 * and the loading overlay's pictures, frames and fade. They also cover keys typed into the surface
 * through the system keyboard and the custom keyboard, and the text field filters. Posted SDK
 * notifications are checked against the calls logged by the shadowed native bridge, and a JPEG is
 * saved through a media store provider kept in memory.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralverex.bigfish.BigFishController;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.eor2.AppActivity;

import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nativegame.ShadowBigFishNativeBridge;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {
    /**
     * The default locale is captured when the instance is built, so tearDown can undo the German
     * and Italian locales set by the overlay tests; without this, later tests in the same JVM
     * would see them.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * Runs the main looper's tasks that are due now, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void post(String name, Object object) {
        NSNotificationCenter.defaultCenter().postNotification(name, object);
    }

    /** The engine's surface in the top layout; the SDK controller fed the activity's lifecycle. */
    @Test
    public void gameScreenHoldsTheSurfaceAndFeedsTheSdkController() {
        // setup() takes the activity through create, start, resume and visible, which is what lets
        // the SDK controller exist.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        assertSame(activity.getTopLayout(), activity.getGLSurfaceView().getParent());
        assertNotNull(BigFishController.GetInstance());

        post("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        // Index 0 holds, so this post's call is the first one recorded since the state was reset.
        assertEquals("NativeGameAppStart", ShadowBigFishNativeBridge.calls.get(0));

        controller.pause().stop().destroy();
        // After pause, stop and destroy, a product lookup on the purchase instance answers false.
        assertFalse(bfgPurchase.sharedInstance().acquireProductInformation("any"));
    }

    /** The overlay shows the locale's picture, its frames advance, and a fading hide ends after 400 ms. */
    @Test
    public void loadingOverlayShowsLocalePictureAnimatesAndFadesOut() throws Exception {
        // Germany has a picture of its own; its pixel rgb(150, 40, 40) tells it apart from the
        // default rgb(70, 70, 90).
        Locale.setDefault(Locale.GERMANY);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FriendsGameActivity.ShowLongOperation(true);
        idle();
        ImageView main = (ImageView) activity.findViewById(R.id.imageMain);
        ImageView top = (ImageView) activity.findViewById(R.id.imageTop);
        // The overlay is the parent view of the main image, so its visibility stands for the whole
        // overlay.
        View overlay = (View) main.getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Bitmap picture = ((BitmapDrawable) main.getDrawable()).getBitmap();
        assertEquals(Color.rgb(150, 40, 40), picture.getPixel(1, 1));

        // The frames need real time to pass as well as looper time, so the test sleeps for real
        // and then runs the due tasks.
        Thread.sleep(60);
        idle();
        Drawable firstFrame = top.getDrawable();
        assertNotNull(firstFrame);
        // The looper clock is moved 50 ms and the real clock 60 ms, so the next frame is due
        // whichever clock drives it.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        Thread.sleep(60);
        idle();
        // Only the drawable object is compared, not its pixels.
        assertNotSame(firstFrame, top.getDrawable());

        // Called on the UI thread, so the fade starts at once; the overlay stays until it has ended.
        FriendsGameActivity.HideLongOperation(true);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(overlay.getAnimation());
        // Moving the looper clock the full 400 ms lets the fade end and hide the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** A locale that has no picture of its own gets the default one. */
    @Test
    public void loadingOverlayFallsBackToTheDefaultPicture() {
        // Italy has no picture of its own, so the default picture is expected.
        Locale.setDefault(Locale.ITALY);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FriendsGameActivity.ShowLongOperation(false);
        idle();
        Bitmap picture = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageMain)).getDrawable()).getBitmap();
        assertEquals(Color.rgb(70, 70, 90), picture.getPixel(1, 1));
        // The overlay is hidden again so the test ends with it closed.
        FriendsGameActivity.HideLongOperation(false);
        idle();
    }

    private static void press(AppActivity activity, int keyCode) {
        // Calls onKeyDown directly with a single down event and no up event, which skips the
        // window's key dispatch.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** The system keyboard types into the engine; delete and enter reach it. */
    @Test
    public void systemKeyboardTypesDeletesAndEnters() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FriendsGameActivity.OpenKeyboard(false);
        idle();
        press(activity, KeyEvent.KEYCODE_A);
        press(activity, KeyEvent.KEYCODE_B);
        press(activity, KeyEvent.KEYCODE_1);
        press(activity, KeyEvent.KEYCODE_DEL);
        press(activity, KeyEvent.KEYCODE_ENTER);
        // Typing a, b and 1 gives "ab1", and delete drops the 1, leaving "ab"; enter adds no text.
        assertEquals("ab", activity.getGLSurfaceView().getText());
        // Enter goes to the renderer's list of keys down instead, and it is the first entry there.
        assertEquals(Integer.valueOf(KeyEvent.KEYCODE_ENTER), activity.getGLSurfaceView().getCocos2dxRenderer().getKeysDown().get(0));
    }

    /** The hex keyboard inserts lower-cased letters, deletes, and closes on back. */
    @Test
    public void customKeyboardInsertsLowerCaseDeletesAndClosesOnBack() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FriendsGameActivity.OpenKeyboard(true);
        idle();
        KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The listener is read through KeyboardView's non-public getter by reflection, so keys can
        // be fed without touching the view.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        keys.onKey('A', new int[]{'A'});
        keys.onKey('7', new int[]{'7'});
        // -5 is Keyboard.KEYCODE_DELETE, which removes the 7, and -4 is Keyboard.KEYCODE_DONE,
        // which is expected to arrive as an enter key down.
        keys.onKey(-5, new int[]{-5});
        keys.onKey(-4, new int[]{-4});
        // The 'A' code arrives lower-cased as "a".
        assertEquals("a", activity.getGLSurfaceView().getText());
        assertEquals(Integer.valueOf(KeyEvent.KEYCODE_ENTER), activity.getGLSurfaceView().getCocos2dxRenderer().getKeysDown().get(0));

        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    /** The text field filters cut at the length and refuse anything but letters and digits. */
    @Test
    public void textFieldFiltersCutAndRefuse() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        EditText field = new EditText(activity);
        // Length 5 with true gives two filters: a cut at 5 characters, and a refusal of anything
        // but letters and digits.
        field.setFilters(FriendsKeyboardHandler.GetTextFieldInputFilters(5, true));
        field.setText("ab-c");
        // The hyphen makes the whole text be refused, not just the hyphen, so the field stays
        // empty.
        assertEquals("", field.getText().toString());
        field.setText("abcdefgh");
        // Eight letters pass the character check and are cut to the first five.
        assertEquals("abcde", field.getText().toString());
        // Length 0 with false gives no filters at all; length 3 with false puts a LengthFilter
        // first.
        assertEquals(0, FriendsKeyboardHandler.GetTextFieldInputFilters(0, false).length);
        assertTrue(FriendsKeyboardHandler.GetTextFieldInputFilters(3, false)[0] instanceof InputFilter.LengthFilter);
    }

    /** Each SDK notification reaches its native call; the free flavor has a purchase controller. */
    @Test
    public void sdkNotificationsReachTheNativeGame() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertNotNull(BigFishController.GetInstance().GetPurchaseController());
        // Clearing the list leaves only the calls made by the posts below.
        ShadowBigFishNativeBridge.calls.clear();
        post("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        post("BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
        post("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
        post("BFGSPLASH_NOTIFICATION_COMPLETED", null);
        post("BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
        post("BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED", null);
        Hashtable<String, Object> content = new Hashtable<>();
        content.put("contentName", "offer");
        post("BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED", content);
        // A payload that is not a table still gives the closed call; the content name is then
        // logged as empty.
        post("BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", "not a table");
        // Each of the eight posts gives one call, in order: continue, resume, main menu, splash
        // completed, rating opened and closed, then content loaded and closed. The rating and
        // content pairs each map to focus lost, then focus gain(false).
        assertEquals(java.util.Arrays.asList("NativeGameAppStart", "NativeFocusGain(true)", "NativeOnGDNMainMenuPressed",
                "NativeOnISPlashSubscriptionCompleted", "NativeFocusLost", "NativeFocusGain(false)", "NativeFocusLost",
                "NativeFocusGain(false)"), ShadowBigFishNativeBridge.calls);

        String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "LogJava.txt").toPath()), "UTF-8");
        assertTrue(log.contains("OnPlacementContentLoaded: offer\r\n"));
        assertTrue(log.contains("OnPlacementContentClosed: \r\n"));
        // The SDK's own log lines are also written into the Java log file.
        assertTrue(log.contains("OnBigFishLog: bfgManager: Starting with device id "));
    }

    /** The system's media store, as far as saving a picture goes: it keeps what is written. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Static, so the test can read what the content resolver wrote through the stream
         * registered for the inserted URI.
         */
        static final ByteArrayOutputStream saved = new ByteArrayOutputStream();

        @Override public boolean onCreate() { return true; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Id 1 gives the same URI as the one the output stream is registered for, so the saved
            // bytes land in the shared buffer.
            return android.content.ContentUris.withAppendedId(uri, 1);
        }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
    }

    /** A JPEG goes to the gallery; bytes that are no image give false. */
    @Test
    public void wallpaperIsSavedToTheGallery() {
        // Registers the provider under the media store's authority "media", so inserts into the
        // images table reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                MediaStoreProvider.saved);
        Robolectric.buildActivity(AppActivity.class).setup();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8×8 bitmap compressed as a JPEG at quality 90 gives bytes that decode as an image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        assertTrue(FriendsGameActivity.SaveWallpaperJpg(jpeg.toByteArray()));
        assertTrue(MediaStoreProvider.saved.size() > 0);
        // Four bytes do not decode as an image, so the save reports false.
        assertFalse(FriendsGameActivity.SaveWallpaperJpg(new byte[]{1, 2, 3, 4}));
    }
}
