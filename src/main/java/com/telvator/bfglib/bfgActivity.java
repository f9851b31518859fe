package com.telvator.bfglib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's activities: tells bfgManager which of them are open.
 */
public class bfgActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered after super.onCreate and removed before super.onDestroy, so
        // it counts as open for its whole life.
        bfgManager.activityOpened(this);
    }

    @Override
    protected void onDestroy() {
        bfgManager.activityClosed(this);
        super.onDestroy();
    }
}
