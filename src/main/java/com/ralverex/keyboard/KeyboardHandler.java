package com.ralverex.keyboard;

import android.view.KeyEvent;

public interface KeyboardHandler
{
    /**
     * open the keyboard to display the input box
     */
    void openKeyboard();

    /**
     * close the keyboard
     */
    void closeKeyboard();

    /**
     * triggered when the key down event occurs, it is used for intercepting the back button
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
