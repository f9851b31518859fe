/*
 * Tests the path from bfgHasOffers reporting into the Tune tracker: whether a tracker is created,
 * which events reach it with which values, and how app pause and resume are passed on. A tracker
 * is created only when the settings enable the "hasoffers" window and a usable device id is
 * present. bfgManager.initializeWithActivity then creates the tracker and its listener after it
 * returns, so tests poll with waitForTracker. Purchases, verification notifications and custom
 * events are read back, in order, from the tracker's list of measured events.
 */
package com.telvator.bfglib.bfgreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.android.vending.billing.BillingStandIn;
import com.ralverex.TestState;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseInternal;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.ma.application.TuneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HasOffersTest {
    private static final String PRODUCT = "com.telvator.eor2.fullgame";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Settings as an earlier run left them. */
    private void savedSettings(String json) throws Exception {
        // Written into the files directory before initializeWithActivity, so the SDK starts from
        // this JSON as its stored settings.
        FileWriter writer = new FileWriter(new File(activity.getFilesDir(), "bfg_settings.json"));
        writer.write(json);
        writer.close();
    }

    private static Tune waitForTracker() throws Exception {
        // Polls for up to five seconds because the tracker and its listener appear after
        // initialization returns; after the deadline it returns whatever getInstance holds,
        // possibly null.
        long end = System.currentTimeMillis() + 5000;
        while ((Tune.getInstance() == null || Tune.getInstance().getListener() == null) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return Tune.getInstance();
    }

    /** With a window around now, purchases and custom events are measured; pause and resume reach the tracker. */
    @Test
    public void trackerMeasuresPurchasesEventsAndLifecycle() throws Exception {
        bfgManager.initializeWithActivity(activity, null);
        Tune tracker = waitForTracker();
        // The tracker's user id ends with an underscore followed by the device's BFGUDID.
        assertTrue(tracker.getUserId().endsWith("_" + bfgUtils.bfgUDID()));

        BillingStandIn.addProduct(PRODUCT, "$4.99", "4990000", "USD");
        bfgPurchase.sharedInstance().acquireProductInformation();
        BillingStandIn.setPaid(true);
        // With the product priced and payment on, the purchase succeeds and is measured first. Its
        // revenue is 4.99, which matches both "$4.99" and 4990000 micros divided by one million.
        assertTrue(((bfgPurchaseInternal) bfgPurchase.sharedInstance())._beginPurchase(PRODUCT));
        TuneEvent purchase = tracker.getMeasuredEvents().get(0);
        assertEquals("purchase", purchase.getEventName());
        assertEquals(4.99, purchase.getRevenue(), 1e-9);
        assertEquals("USD", purchase.getCurrencyCode());

        // reporting_price_override replaces the price for the event measured on a verification
        // notification, so that event's revenue is 1.25.
        bfgSettings.set("reporting_price_override", "1.25");
        NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_VERIFICATION_SUCCEEDED", PRODUCT);
        assertEquals(1.25, tracker.getMeasuredEvents().get(1).getRevenue(), 1e-9);

        // Arguments are an event name followed by pairs of item name and attribute:
        // {"e","item","a"} gives one item named item with attribute1 a. Four strings leave a value
        // without a pair and throw IllegalArgumentException.
        bfgHasOffers.sharedInstance().logMobileAppTrackingCustomEvent(new String[]{"e", "item", "a"});
        TuneEvent custom = tracker.getMeasuredEvents().get(2);
        assertEquals("e", custom.getEventName());
        assertEquals(1, custom.getEventItems().size());
        assertEquals("item", custom.getEventItems().get(0).itemname);
        assertEquals("a", custom.getEventItems().get(0).attribute1);
        try {
            bfgHasOffers.sharedInstance().logMobileAppTrackingCustomEvent(new String[]{"e", "item", "a", "b"});
            fail("an even count is refused");
        } catch (IllegalArgumentException expected) {
        }

        // Counters are read first, so the test checks exactly one stop and one resume for the
        // pauseApp and resumeApp calls, whatever earlier steps recorded.
        int stops = TuneActivity.getStops();
        int resumes = TuneActivity.getResumes();
        bfgManager.pauseApp();
        bfgManager.resumeApp();
        assertEquals(stops + 1, TuneActivity.getStops());
        assertEquals(resumes + 1, TuneActivity.getResumes());
    }

    /** A deferred deep link from the tracker reaches the SDK's deep-link tracker. */
    @Test
    public void deferredDeepLinkIsHandedOn() throws Exception {
        final List<String> log = new CopyOnWriteArrayList<>();
        bfgManager.initializeWithActivity(activity, null);
        // The log handler is set after initialization; the deep link must produce a log line with
        // exactly this link, error and source text.
        bfgUtils.setBfgNotificationLogHandler(log::add);
        waitForTracker().getDeeplinkListener().didReceiveDeeplink("eor2://promo");
        assertTrue(log.toString(), log.toString().contains("Deferred deep link received: link=eor2://promo error=null source=1"));
    }

    /** Without a "hasoffers" entry the tracker is off and events are dropped. */
    @Test
    public void noWindowMeansNoTrackerAndDroppedEvents() throws Exception {
        // A settings file with no hasoffers entry leaves isEnabled false; the custom event is
        // dropped and no Tune instance is ever created.
        savedSettings("{\"store\":\"google\"}");
        bfgManager.initializeWithActivity(activity, null);
        assertFalse(bfgHasOffers.sharedInstance().isEnabled());
        bfgHasOffers.sharedInstance().logMobileAppTrackingCustomEvent(new String[]{"e", "item", "a"});
        assertNull(Tune.getInstance());
    }

    /** The all-zero device id holds the tracker back until the id is updated. */
    @Test
    public void trackerWaitsForARealDeviceId() throws Exception {
        // Tracking is enabled here, yet with this saved BFGUDID no tracker is created.
        savedSettings("{\"store\":\"google\",\"BFGUDID\":\"0000000000000000000000000000000000000000\","
                + "\"hasoffers\":{\"start_datetime\":\"2018-01-01 00:00:00\",\"end_datetime\":\"2036-12-31 23:59:59\"}}");
        bfgManager.initializeWithActivity(activity, null);
        assertTrue(bfgHasOffers.sharedInstance().isEnabled());
        assertNull(Tune.getInstance());

        bfgSettings.set("BFGUDID", "0123456789abcdef0123456789abcdef01234567");
        // Storing a new BFGUDID and posting BFUDID_NOTIFICATION_UPDATED lets the tracker start;
        // its user id ends with the new id after an underscore.
        NSNotificationCenter.defaultCenter().postNotification("BFUDID_NOTIFICATION_UPDATED", null);
        assertEquals("00000000000000000000000000000000_0123456789abcdef0123456789abcdef01234567", waitForTracker().getUserId());
    }

    /** The window's bounds are inclusive dates in the settings' format; unreadable ones disable tracking. */
    @Test
    public void dateWindowRules() {
        // Bounds use the "yyyy-MM-dd HH:mm:ss" form and the current time must fall between them. A
        // window that starts later or ends earlier gives false, and an unparseable bound also
        // gives false rather than throwing.
        assertTrue(bfgUtils.isDateEnabled("2018-01-01 00:00:00", "2036-12-31 23:59:59"));
        assertFalse(bfgUtils.isDateEnabled("2035-01-01 00:00:00", "2036-12-31 23:59:59"));
        assertFalse(bfgUtils.isDateEnabled("2018-01-01 00:00:00", "2019-01-01 00:00:00"));
        assertFalse(bfgUtils.isDateEnabled("yesterday", "2036-12-31 23:59:59"));
    }
}
