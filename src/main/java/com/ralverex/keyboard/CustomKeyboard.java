/*
 * Builds a keyboard view from a layout and a key xml, adds it hidden to a host view group, and
 * routes its key presses to a listener that can be set or replaced at any time. Showing it hides
 * the system soft keyboard for a given view and makes the custom one visible and enabled; hiding
 * reverses both.
 */
package com.ralverex.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * An on-screen keyboard drawn by a KeyboardView inside the given host layout; key presses go to the
 * listener.
 */
public class CustomKeyboard {
    public static abstract class ListenerBase {
        public abstract void onKey(int primaryCode, int[] keyCodes);
    }

    private final Activity _activity;
    private final KeyboardView _keyboardView;
    /**
     * Null until setListener is called; key presses that arrive while it is null are dropped.
     */
    private ListenerBase _listener;

    private CustomKeyboard(Activity activity, KeyboardView keyboardView) {
        _activity = activity;
        _keyboardView = keyboardView;
    }

    /**
     * Inflates the keyboard layout into the host, hidden, with the keys of the given xml.
     */
    public static CustomKeyboard CreateCustomKeyboard(Activity activity, Context context, ViewGroup host,
                                                      int layoutId, int keyboardViewId, int keyboardXmlId) {
        // Inflated without attaching, so the host only supplies the layout params; the next line
        // adds the view explicitly.
        View layout = LayoutInflater.from(context).inflate(layoutId, host, false);
        host.addView(layout);
        KeyboardView keyboardView = layout.findViewById(keyboardViewId);
        keyboardView.setKeyboard(new Keyboard(context, keyboardXmlId));
        keyboardView.setPreviewEnabled(false);
        // Starts hidden, and only showCustomKeyboard makes it visible.
        keyboardView.setVisibility(View.GONE);

        final CustomKeyboard result = new CustomKeyboard(activity, keyboardView);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // The listener is read at each key press rather than captured here, so a later
                // setListener takes effect without rebuilding the view.
                if (result._listener != null) {
                    result._listener.onKey(primaryCode, keyCodes);
                }
            }

            // Only key codes are used; presses, releases, text input and swipes are ignored.
            @Override public void onPress(int primaryCode) {}
            @Override public void onRelease(int primaryCode) {}
            @Override public void onText(CharSequence text) {}
            @Override public void swipeLeft() {}
            @Override public void swipeRight() {}
            @Override public void swipeDown() {}
            @Override public void swipeUp() {}
        });
        return result;
    }

    public void setListener(ListenerBase listener) {
        _listener = listener;
    }

    /**
     * Shows the keyboard; a given view loses the system keyboard first.
     */
    public void showCustomKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the given view's window token so that window's soft keyboard is gone before the
            // custom one appears.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        _keyboardView.setVisibility(View.VISIBLE);
        // Visibility and the enabled state change together in both directions, while isVisible
        // checks visibility alone.
        _keyboardView.setEnabled(true);
    }

    public void hideCustomKeyboard() {
        _keyboardView.setVisibility(View.GONE);
        _keyboardView.setEnabled(false);
    }

    public boolean isVisible() {
        return _keyboardView.getVisibility() == View.VISIBLE;
    }
}
