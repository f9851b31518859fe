package com.ralverex.longoperation;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * An overlay shown over the game while a long operation runs.
 */
public interface LongOperationUserInterface {
    /**
     * The game screen calls Show and Hide on the UI thread.
     */
    void Show(Activity parentActivity, ViewGroup parentView, boolean isToFade);

    void Hide(boolean isToFade);

    boolean IsVisible();
}
