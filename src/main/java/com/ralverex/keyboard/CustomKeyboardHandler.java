/*
 * Connects an on-screen custom keyboard to a Cocos2d-x GL view. Keys pressed on the keyboard
 * become delete, enter or text insertions on the view, and the back key closes the keyboard while
 * it is visible. Each entry point first calls init, so the keyboard is created on first need and
 * then reused. Enter is handed to the renderer through the view's queueEvent rather than called
 * directly.
 */
package com.ralverex.keyboard;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.R;

public class CustomKeyboardHandler implements KeyboardHandler
{
    private final Cocos2dxActivity _activity;
    private final Cocos2dxGLSurfaceView _parentView;

    private CustomKeyboard _customKeyboard;

    public CustomKeyboardHandler(Cocos2dxActivity activity, Cocos2dxGLSurfaceView parentView)
    {
        _activity = activity;
        _parentView = parentView;

        init();
    }

    /**
     * creates the custom keyboard if it does not exist yet
     **/
    private boolean init()
    {
        if (_customKeyboard == null)
        {
            // The activity is passed twice, and the keyboard is attached to the activity's top
            // layout; the layout, view id and key XML all come from the cocos2dx R class.
            _customKeyboard = CustomKeyboard.CreateCustomKeyboard(_activity, _activity, _activity.getTopLayout(),
                    R.layout.keyboard_view_layout, R.id.keyboard_view, R.xml.hexkbd);

            _customKeyboard.setListener(new CustomKeyboard.ListenerBase()
            {
                @Override
                public void onKey(int primaryCode, int[] keyCodes)
                {
                    // The qualified call reaches the enclosing handler's private onKeyDown(int,
                    // int[]), not the public KeyEvent overload.
                    CustomKeyboardHandler.this.onKeyDown(primaryCode, keyCodes);
                }
            });
        }

        return true;
    }

    @Override
    public void openKeyboard()
    {
        init();
        if (_customKeyboard != null)
        {
            _customKeyboard.showCustomKeyboard(null);
        }
    }

    @Override
    public void closeKeyboard()
    {
        init();
        if (_customKeyboard != null)
        {
            _customKeyboard.hideCustomKeyboard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        init();
        if (_customKeyboard != null)
        {
            // Back is consumed, returning true, only while the keyboard is shown; otherwise false
            // lets the caller handle it.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && _customKeyboard.isVisible())
            {
                closeKeyboard();
                return true;
            }
        }
        return false;
    }



    private void onKeyDown(final int keyCode, int[] keyCodes)
    {
        init();
        // Keys that arrive while the keyboard is hidden are ignored.
        if ((_customKeyboard == null) || !_customKeyboard.isVisible())
        {
            return;
        }

        // Handle delete char.
        if (keyCode == Keyboard.KEYCODE_DELETE)
        {
            _parentView.deleteBackward();
        }
        else if (keyCode == Keyboard.KEYCODE_DONE) // Handle enter
        {
            _parentView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    _parentView.getCocos2dxRenderer().handleKeyDown(KeyEvent.KEYCODE_ENTER);
                }
            });
        }
        else // Anything else
        {
            // Get the char associated with the clicked button within the keyboard layout.
            char charToInsert = (char) keyCode;

            // Upper case letters are inserted as lower case
            if( (charToInsert >= 'A') && (charToInsert <= 'Z'))
            {
                // Adding 32 maps ASCII upper case to lower case, e.g. 'A' (65) becomes 'a' (97).
                charToInsert += 32;
            }

            // Insert that char
            if( charToInsert != 0)
            {
                // Reached only for non-zero codes; the character is sent to the view as a
                // one-character string.
                _parentView.insertText(Character.toString(charToInsert));
            }
        }
    }
}
