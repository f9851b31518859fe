package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

/**
 * A part of an activity that gets the activity's lifecycle calls forwarded to it.
 */
public interface IActivityController {
    /**
     * FriendsGameActivity calls each method after its own lifecycle step of that name, except
     * onDestroy, which comes before it.
     */
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
