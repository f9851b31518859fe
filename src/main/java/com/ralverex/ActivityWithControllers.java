/*
 * Base activity that lets a subclass set up one ActivityControllerList and then forwards each
 * lifecycle callback and each activity result to that list. The list is notified after the
 * Activity's own super call in every forwarded callback except onDestroy, where the list is
 * notified first.
 */
package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ActivityWithControllers extends Activity {
    private final ActivityControllerList _activityControllers = new ActivityControllerList(this);

    /**
     * Subclasses set up their controllers on the given list here; onCreate and recreateControllers
     * both call it before calling the list's onCreate.
     */
    abstract protected void createControllers(ActivityControllerList controllers);

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createControllers(_activityControllers);
        _activityControllers.onCreate(savedInstanceState);
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        super.onDestroy();
    }

    /**
     * Runs createControllers on the same list again and then passes a null bundle, so the
     * controllers start as if no state had been saved.
     */
    protected void recreateControllers() {
        createControllers(_activityControllers);
        _activityControllers.onCreate(null);
    }
}
