/*
 * Stand-in for the engine's GL surface: a plain focusable view that keeps the text typed into it
 * so a run can read it, and runs queued events at once in place of the GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * Extends plain View, unlike the engine class, which extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends View {
    private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();
    private final StringBuilder mText = new StringBuilder();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void insertText(String text) {
        mText.append(text);
    }

    public void deleteBackward() {
        if (mText.length() > 0) {
            mText.deleteCharAt(mText.length() - 1);
        }
    }

    public void queueEvent(Runnable event) {
        event.run();
    }

    public Cocos2dxRenderer getCocos2dxRenderer() {
        return mRenderer;
    }

    /** The text typed so far. */
    public String getText() {
        return mText.toString();
    }
}
