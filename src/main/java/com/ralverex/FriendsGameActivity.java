/*
 * Sets up the game activity's keyboards, loading overlay and controllers in onCreate. Each
 * lifecycle step goes to the controller list after the engine's own handling, except destroy,
 * where the controllers run before the base class. A static reference to the live activity lets
 * the static entries called from native code reach it. They post their work to the UI thread and
 * silently drop it when no activity is live. Key presses go to the current keyboard handler first.
 */
package com.ralverex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralverex.bigfish.BigFishController;
import com.ralverex.graphics.ImageHelper;
import com.ralverex.helpers.CalledFromNative;
import com.ralverex.keyboard.CustomKeyboardHandler;
import com.ralverex.keyboard.KeyboardHandler;
import com.ralverex.longoperation.LongOperationUserInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen: joins the engine's activity to the framework. It forwards its lifecycle to its
 * controllers, gives key events to the open keyboard first, and holds the loading overlay and the
 * keyboards that the native game reaches through the static entries.
 */
public class FriendsGameActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer activity created before the old one is destroyed keeps its place.
     */
    private static FriendsGameActivity _instance;

    private final ActivityControllerList _activityControllers = new ActivityControllerList(this);
    private LongOperationUserInterface _longOperationUserInterface;
    private KeyboardHandler _systemKeyboardHandler;
    private KeyboardHandler _customKeyboardHandler;
    /**
     * The keyboard in use: it starts as the system one and only OpenKeyboard swaps it.
     */
    private KeyboardHandler _keyboardHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        _systemKeyboardHandler = new FriendsKeyboardHandler(getGLSurfaceView());
        _customKeyboardHandler = new CustomKeyboardHandler(this, getGLSurfaceView());
        _keyboardHandler = _systemKeyboardHandler;
        _longOperationUserInterface = FriendsApplication.GetGamePreferences().CreateLongOperationUserInterface();

        // Controllers have to be added before the list's onCreate call, or they never get it.
        _activityControllers.add(new BigFishController(this));
        _activityControllers.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _activityControllers.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _activityControllers.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _activityControllers.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _activityControllers.onPause();
    }

    @Override
    protected void onDestroy() {
        _activityControllers.onDestroy();
        if (_instance == this) {
            _instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the current keyboard consumes the key, the engine's handler is not called.
        return _keyboardHandler.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private interface GameActivityAction {
        void run(FriendsGameActivity activity);
    }

    /** Runs the action on the UI thread with the game screen, when there is one. */
    private static void RunOnGameActivity(final GameActivityAction action) {
        // Read once into a local, so the queued action uses this same activity even if the static
        // field changes before it runs.
        final FriendsGameActivity activity = _instance;
        if (activity != null) {
            activity.runOnUiThread(() -> action.run(activity));
        }
    }

    @CalledFromNative
    public static void ShowLongOperation(final boolean isToFade) {
        RunOnGameActivity(activity -> activity._longOperationUserInterface.Show(activity, activity.getTopLayout(), isToFade));
    }

    @CalledFromNative
    public static void HideLongOperation(final boolean isToFade) {
        RunOnGameActivity(activity -> activity._longOperationUserInterface.Hide(isToFade));
    }

    /**
     * Opens the system keyboard, or the custom hex keyboard; the other one is closed.
     */
    @CalledFromNative
    public static void OpenKeyboard(final boolean isCustomKeyboard) {
        RunOnGameActivity(activity -> {
            // Closing the old handler before the swap keeps both keyboards from being open at
            // once; asking for the same kind again closes it and reopens it.
            activity._keyboardHandler.closeKeyboard();
            activity._keyboardHandler = isCustomKeyboard ? activity._customKeyboardHandler : activity._systemKeyboardHandler;
            activity._keyboardHandler.openKeyboard();
        });
    }

    @CalledFromNative
    public static void CloseKeyboard() {
        RunOnGameActivity(activity -> activity._keyboardHandler.closeKeyboard());
    }

    @CalledFromNative
    public static boolean SaveWallpaperJpg(byte[] jpg) {
        // Unlike the other entries, this one runs on the calling thread, and it returns false when
        // no activity is live.
        return _instance != null && ImageHelper.SaveWallpaperJpg(jpg, _instance);
    }
}
