/*
 * Fans one activity's lifecycle calls out to a list of controllers, and is itself a controller, so
 * it can be passed wherever one is expected. Every call walks the list front to back, destroy
 * included, so the controller added first is created first and also destroyed first. With an empty
 * list every call does nothing.
 */
package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The controllers of one activity; each lifecycle call is forwarded to them in the order they were
 * added.
 */
public class ActivityControllerList implements IActivityController {
    private final Activity _activity;
    /**
     * Adding the same controller twice means it gets every call twice, and nothing here removes
     * one.
     */
    private final List<IActivityController> _controllers = new ArrayList<>();

    public ActivityControllerList(Activity activity) {
        _activity = activity;
    }

    public void add(IActivityController controller) {
        _controllers.add(controller);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        for (IActivityController controller : _controllers) {
            controller.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        for (IActivityController controller : _controllers) {
            controller.onStart();
        }
    }

    @Override
    public void onResume() {
        for (IActivityController controller : _controllers) {
            controller.onResume();
        }
    }

    @Override
    public void onPause() {
        for (IActivityController controller : _controllers) {
            controller.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityController controller : _controllers) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        for (IActivityController controller : _controllers) {
            controller.onDestroy();
        }
    }
}
