/*
 * Checks how bfgPurchaseInternal picks and keeps one shared store object, and how product
 * information is fetched. The store comes from the settings during
 * bfgManager.initializeWithActivity, or from an explicit initialize call with a store name. A
 * second initialize keeps the first object until destroy clears it. BillingStandIn supplies
 * products, reachability and payment results. Reachability notifications posted through
 * NSNotificationCenter drive the product-information retry.
 */
package com.telvator.bfglib.bfgpurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.BillingStandIn;
import com.ralverex.TestState;
import com.ralverex.bigfish.BigFishController;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Before
    public void setUp() throws Exception {
        // Runs before each test; the tests that call initialize directly rely on no store object
        // being left from an earlier test.
        TestState.reset();
    }

    /** The SDK's start picks the store named in the settings; a purchase answers unpaid. */
    @Test
    public void sdkStartPicksTheSettingsStoreAndPurchasesAnswerUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bfgManager.initializeWithActivity(activity, null);
        assertTrue(bfgPurchase.sharedInstance() instanceof bfgPurchaseGoogle);
        assertTrue(BigFishController.IsGoogle());
        // Without BillingStandIn.setPaid(true), which HasOffersTest uses, _beginPurchase returns
        // false.
        assertFalse(((bfgPurchaseInternal) bfgPurchase.sharedInstance())._beginPurchase("com.telvator.eor2.fullgame"));

        BillingStandIn.addProduct("com.telvator.eor2.fullgame", "$4.99", "4990000", "USD");
        // Information exists only after acquireProductInformation reads the products added to
        // BillingStandIn; priceMicros comes back as the same string, so "$4.99" pairs with
        // "4990000".
        assertTrue(bfgPurchase.sharedInstance().acquireProductInformation());
        assertEquals("4990000", bfgPurchase.sharedInstance().productInformation("com.telvator.eor2.fullgame").get("priceMicros"));
    }

    /** "amazon" gives the Amazon store; a second initialize keeps the first store. */
    @Test
    public void amazonStoreIsKeptOverASecondInitialize() {
        bfgPurchaseInternal.initialize("amazon");
        bfgPurchase first = bfgPurchase.sharedInstance();
        assertTrue(first instanceof bfgPurchaseAmazon);
        assertTrue(BigFishController.IsAmazon());
        bfgPurchaseInternal.initialize("google");
        // While an instance exists, initialize does not replace it: asking for google gives back
        // the same Amazon object.
        assertSame(first, bfgPurchase.sharedInstance());

        ((bfgPurchaseInternal) first).destroy();
        // destroy clears the shared instance, which is the only way these tests switch stores.
        assertNull(bfgPurchase.sharedInstance());
        bfgPurchaseInternal.initialize("debug");
        assertEquals("debug", bfgPurchase.sharedInstance().getAppstoreName());
        // The debug store also answers false to a purchase.
        assertFalse(((bfgPurchaseInternal) bfgPurchase.sharedInstance())._beginPurchase("com.telvator.eor2.fullgame"));
    }

    /** An unknown store name gives Google, or Amazon when the package says "amzn". */
    @Test
    public void unknownStoreFallsBackByPackage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bfgManager.initializeWithActivity(activity, null);
        ((bfgPurchaseInternal) bfgPurchase.sharedInstance()).destroy();
        // An unrecognized name gives Google for this package; below, a null name gives Amazon once
        // bfgManager holds an activity whose package ends in "amzn".
        bfgPurchaseInternal.initialize("no-such-store");
        assertTrue(bfgPurchase.sharedInstance() instanceof bfgPurchaseGoogle);
        assertFalse(bfgPurchase.sharedInstance() instanceof bfgPurchaseAmazon);

        ((bfgPurchaseInternal) bfgPurchase.sharedInstance()).destroy();
        // Re-initializing bfgManager with this activity supplies the package name that the
        // fallback inspects.
        bfgManager.initializeWithActivity(Robolectric.buildActivity(AmazonBuildActivity.class).setup().get(), null);
        bfgPurchaseInternal.initialize(null);
        assertTrue(bfgPurchase.sharedInstance() instanceof bfgPurchaseAmazon);
    }

    /** A game activity of a build whose package is Amazon's. */
    public static class AmazonBuildActivity extends Activity {
        @Override
        public String getPackageName() {
            return "com.telvator.edgeofrealitylethalamzn";
        }
    }

    /** Product information is asked again on each network change until one success. */
    @Test
    public void productInfoIsRetriedOnNetworkChangeUntilItSucceeds() {
        bfgPurchaseInternal.initialize("google");
        BillingStandIn.addProduct("p1", "$1.99", "1990000", "USD");
        // While unreachable, the fetch returns false and stores nothing for p1.
        BillingStandIn.setReachable(false);
        assertFalse(bfgPurchase.sharedInstance().acquireProductInformation(Arrays.asList("p1")));
        // Registers p1 to be fetched again on each BFG_REACHABILITY_CHANGED_NOTIFICATION; the
        // asserts right after each post show the retry has finished by the time postNotification
        // returns.
        bfgPurchaseInternal.registerForProductInfoRetry(Arrays.asList("p1"));

        NSNotificationCenter.defaultCenter().postNotification("BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
        assertNull(bfgPurchase.sharedInstance().productInformation("p1"));
        BillingStandIn.setReachable(true);
        NSNotificationCenter.defaultCenter().postNotification("BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
        assertEquals("USD", bfgPurchase.sharedInstance().productInformation("p1").get("currency"));

        // After one success the retry stops: the product's price changes, but a further
        // notification leaves priceMicros at 1990000.
        BillingStandIn.addProduct("p1", "$2.99", "2990000", "USD");
        NSNotificationCenter.defaultCenter().postNotification("BFG_REACHABILITY_CHANGED_NOTIFICATION", null);
        assertEquals("1990000", bfgPurchase.sharedInstance().productInformation("p1").get("priceMicros"));
    }
}
