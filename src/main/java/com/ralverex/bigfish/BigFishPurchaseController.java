package com.ralverex.bigfish;

import android.content.Intent;
import android.os.Bundle;

import com.ralverex.IActivityController;
import com.ralverex.log.FriendsLog;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;

/**
 * The free game's link to the store: asks for the default product on create and ends the store
 * session on destroy.
 */
public class BigFishPurchaseController implements IActivityController {
    private final FriendsLog _log = FriendsLog.getLogger(BigFishPurchaseController.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned flag is only logged. A false result does not stop the create step.
        boolean isAsked = bfgPurchase.sharedInstance().acquireProductInformation();
        _log.i("acquireProductInformation: " + isAsked);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        // This ends the shared instance's store session; the next activity's onCreate asks for
        // product information again.
        bfgPurchase.sharedInstance().cleanupService();
    }
}
