/*
 * Connects the Android soft keyboard to a Cocos2d-x GL surface view. openKeyboard and
 * closeKeyboard keep a visibility flag from the results of the InputMethodManager calls. onKeyDown
 * sends delete, enter and printable characters to the view only while that flag is set. The static
 * helpers show the soft input while the resource locale is switched to English, and build input
 * filters for text fields.
 */
package com.ralverex;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralverex.keyboard.KeyboardHandler;
import com.ralverex.log.FriendsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class FriendsKeyboardHandler implements KeyboardHandler {

    private final FriendsLog _logger = FriendsLog.getLogger(FriendsKeyboardHandler.class);
    private final Cocos2dxGLSurfaceView _parentView;
    /**
     * Only openKeyboard and closeKeyboard change this flag, and each sets it from the boolean
     * returned by the input method call.
     */
    private boolean _isVisible;

    public FriendsKeyboardHandler(Cocos2dxGLSurfaceView parentView) {
        _parentView = parentView;
    }

    @Override
    public void openKeyboard() {
        if (!_isVisible) {
            InputMethodManager imm = (InputMethodManager) _parentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // showSoftInput returns true when the request is accepted. A false result leaves the
            // flag clear, so a later call tries again.
            _isVisible = imm.showSoftInput(_parentView, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void closeKeyboard() {
        if (_isVisible) {
            InputMethodManager imm = (InputMethodManager) _parentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow returning true clears the flag. A false result keeps it set,
            // so closeKeyboard will try again.
            _isVisible = !imm.hideSoftInputFromWindow(_parentView.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Returns false when the keyboard is not flagged visible, or when the key has no
        // character, so the caller can handle the event elsewhere.
        boolean isProcessed = false;
        if (_isVisible) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                _parentView.deleteBackward();
                isProcessed = true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter is passed to the renderer through queueEvent, which runs it on the GL
                // thread instead of the UI thread calling onKeyDown.
                _parentView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        _parentView.getCocos2dxRenderer().handleKeyDown(keyCode);
                    }
                });
                isProcessed = true;
            } else {
                // getUnicodeChar gives 0 for keys without a printable character, for example a
                // bare shift, and such keys fall through as unprocessed.
                int codePoint = keyEvent.getUnicodeChar();
                char ch = (char)codePoint;
                if (ch != '\0') {
                    _parentView.insertText(Character.toString(ch));
                    isProcessed = true;
                }
            }
        }
        return isProcessed;
    }

    private static void ChangeDisplayKeyboardLanguage(View surfaceView, String language) {
        Resources res = surfaceView.getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // Changes the locale of the app's Resources configuration, not the JVM default Locale; the
        // language code is lowercased first.
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    /**
     * When the default language is not "en", the resource locale is switched to English, the soft
     * input is requested for editText, and the original language is restored right away.
     */
    public static void ShowSoftInputWithEnglishKeyboard(View surfaceView, EditText editText) {
        InputMethodManager imm = (InputMethodManager) surfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        String originalLanguage = Locale.getDefault().getLanguage();
        boolean isLangEn = originalLanguage.equals("en");
        if (!isLangEn) {
            ChangeDisplayKeyboardLanguage(surfaceView, "en");
        }
        imm.showSoftInput(editText, 0);
        if (!isLangEn) {
            ChangeDisplayKeyboardLanguage(surfaceView, originalLanguage);
        }
    }

    /**
     * For example, maxLength 10 with true gives a length filter followed by the letter-digit
     * filter. Passing 0 and false gives an empty array.
     */
    public static InputFilter[] GetTextFieldInputFilters(int maxLength, boolean isUseOnlyLettersAndDigits) {
        List<InputFilter> filters = new ArrayList<>();
        if (maxLength > 0) {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }
        if (isUseOnlyLettersAndDigits) {
            filters.add(new AsciiLetterDigitInputFilter());
        }
        return filters.toArray(new InputFilter[filters.size()]);
    }

    private static class AsciiLetterDigitInputFilter implements InputFilter
    {
        private boolean isAsciiLetterOrDigit(char codePoint)
        {
            return ((('A' <= codePoint) && (codePoint <= 'Z')) ||
                    (('a' <= codePoint) && (codePoint <= 'z')) ||
                    (('0' <= codePoint) && (codePoint <= '9')));
        }

        @Override
        public CharSequence filter(CharSequence source, int startSource, int endSource,
                                   Spanned dest, int startDest, int endDest) {
            // If any inserted character is not A–Z, a–z or 0–9, returning "" drops the whole
            // insertion: pasting "ab_1" inserts nothing. Returning null accepts the source
            // unchanged. A deletion has an empty source range and always passes.
            for (int index = startSource; index < endSource; index++) {
                if (!isAsciiLetterOrDigit(source.charAt(index))) {
                    return "";
                }
            }
            return null;
        }
    }
}
