/*
 * Reports purchases and custom events to the Tune attribution service, gated by a date window from
 * the "hasoffers" settings. sharedInstance lazily creates the singleton and runs setup. It then
 * subscribes the instance to UDID updates, purchase verification and app resume and pause
 * notifications, whose handler names match the selector strings given to the notification center.
 * setup starts Tune and wires the listener and deferred deep-link callbacks on a background
 * thread. Verified purchases are priced from the cached product information, and resume and pause
 * are forwarded to Tune's activity hooks. destroy unsubscribes and drops the singleton, so the
 * next sharedInstance call builds a new one.
 */
package com.telvator.bfglib.bfgreporting;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgTimeManager;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.bfglib.deeplinking.bfgDeferredDeepLinkHolder;
import com.telvator.bfglib.deeplinking.bfgDeferredDeepLinkTracker;
import com.tune.Tune;
import com.tune.TuneDeeplinkListener;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.TuneListener;
import com.tune.ma.application.TuneActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class bfgHasOffers implements TuneListener {
	private static final String TAG = "bfgHasOffers";

	private static final String HO_PAY_WALL_PURCHASE_EVENT_NAME = "purchased_pay_wall";

	public final static String ADVERTISER_ID = "YOUR_TUNE_ADVERTISER_ID";
	public final static String CONVERSION_KEY = "YOUR_TUNE_CONVERSION_KEY";

	private static bfgHasOffers sInstance = null;
	private Tune mMobileAppTracker = null;
	/**
	 * Stamped on every deferred deep-link result, success or failure, as the time the background
	 * setup thread started.
	 */
	private long mTuneLaunchTimeInMillis;

	private bfgHasOffers() {}

	/**
	 * Synchronized so concurrent first calls create, set up and subscribe only one instance.
	 */
	public synchronized static bfgHasOffers sharedInstance() {
		if (sInstance == null) {
			sInstance = new bfgHasOffers();
			sInstance.setup();

			NSNotificationCenter.defaultCenter().addObserver(	sInstance,
																"notification_bfgudid_updated",
																"BFUDID_NOTIFICATION_UPDATED",
																null);
			NSNotificationCenter.defaultCenter().addObserver(	sInstance,
																"notification_verification_succeeded",
																"NOTIFICATION_VERIFICATION_SUCCEEDED",
																null);
			// For Tune
			NSNotificationCenter.defaultCenter().addObserver(	sInstance,
																"notification_on_resume",
																"bfg_app_resume",
																null);
			NSNotificationCenter.defaultCenter().addObserver(	sInstance,
																"notification_on_pause",
																"bfg_app_pause",
																null);
			bfgLog.debug(TAG, "* * * * * * * * * * * * * * * * *");
		}

		return sInstance;
	}

	public static void initialize() {
		sharedInstance();
	}

	public synchronized static void destroy() {
		if (sInstance != null) {
			NSNotificationCenter.defaultCenter().removeObserver(sInstance);
			sInstance.mMobileAppTracker = null;
			sInstance = null;
		}
	}

	private void setup() {
		// Runs again on each UDID update, but the null check below starts Tune at most once per
		// instance. Until then, a user id ending in the forty-zero string, which is also the
		// BFGUDID default used below, blocks start-up.
		if (isEnabled()) {
			final String tuneUserId = getTuneUserId();
			boolean validUserId = !tuneUserId.endsWith("0000000000000000000000000000000000000000");

			if (mMobileAppTracker == null && validUserId) {
				// Tune.init runs on the calling thread. mMobileAppTracker is therefore already
				// non-null, and tuneIsAvailable can report true, before the thread below has set
				// the user id, the device identifier and the listener.
				mMobileAppTracker = Tune.init(bfgManager.getBaseContext(), ADVERTISER_ID, CONVERSION_KEY);

				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						mMobileAppTracker.setUserId(tuneUserId);
						mTuneLaunchTimeInMillis = Calendar.getInstance().getTimeInMillis();
						// Only one device identifier is sent. It is either the Google advertising
						// id, with its limit-ad-tracking flag turned into a boolean where non-zero
						// means true, or the Android ID when no advertising id is known.
						if (bfgUtils.googleAid() != null) {
							mMobileAppTracker.setGoogleAdvertisingId(bfgUtils.googleAid(), bfgUtils.googleLimitAdTracking() != 0);
						} else {
							mMobileAppTracker.setAndroidId(Settings.Secure.getString(bfgManager.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
						}
						if (Tune.getInstance() != null && bfgManager.getParentViewController() != null) {
							TuneActivity.onStart(bfgManager.getParentViewController());
							TuneActivity.onResume(bfgManager.getParentViewController());
						}
						mMobileAppTracker.setListener(sharedInstance());

						mMobileAppTracker.registerDeeplinkListener(new TuneDeeplinkListener() {
							@Override
							public void didReceiveDeeplink(String deepLink) {
								// Both outcomes go to the deferred deep-link tracker. A success
								// carries the link and a null error, and a failure carries a null
								// link and the error text, each with the constant 1 and the launch
								// time.
								bfgDeferredDeepLinkHolder deepLinkHolder = new bfgDeferredDeepLinkHolder(deepLink, null, 1, mTuneLaunchTimeInMillis);
								bfgDeferredDeepLinkTracker.getInstance().handleDeferredDeepLinkReceived(deepLinkHolder);
							}
							@Override
							public void didFailDeeplink(String error) {
								bfgDeferredDeepLinkHolder deepLinkHolder = new bfgDeferredDeepLinkHolder(null, error, 1, mTuneLaunchTimeInMillis);
								bfgDeferredDeepLinkTracker.getInstance().handleDeferredDeepLinkReceived(deepLinkHolder);
							}
						});
					}
				}).start();
			}
		}
	}

	public boolean isEnabled() {
		boolean retVal = false;

		// Without "hasoffers" settings this returns false. A missing bound is filled with the
		// current moment shifted by one year and formatted in the current zone. With only
		// end_datetime set, the window therefore starts a year before now, and
		// bfgUtils.isDateEnabled decides against both strings.
		Hashtable<String, Object> hoSettings = (Hashtable<String, Object>) bfgSettings.get("hasoffers");
		if (hoSettings != null) {
			String startDateTime = null;
			String endDateTime = null;
			DateFormat dateFormatter = bfgUtils.sharedInstance().getDateFormatterCurrentZone();

			if (hoSettings.containsKey("start_datetime")) {
				startDateTime = (String) hoSettings.get("start_datetime");
			} else {
				Calendar checkDate = Calendar.getInstance();
				checkDate.set(Calendar.YEAR, checkDate.get(Calendar.YEAR) - 1);
				startDateTime = dateFormatter.format(new Date(checkDate.getTimeInMillis()));
			}

			if (hoSettings.containsKey("end_datetime")) {
				endDateTime = (String) hoSettings.get("end_datetime");
			} else {
				Calendar checkDate = Calendar.getInstance();
				checkDate.set(Calendar.YEAR, checkDate.get(Calendar.YEAR) + 1);
				endDateTime = dateFormatter.format(new Date(checkDate.getTimeInMillis()));
			}
			bfgLog.debug(TAG, "HasOffers info: " + startDateTime + " " + endDateTime);
			retVal = bfgUtils.isDateEnabled(startDateTime, endDateTime);
		}

		return retVal;
	}

	public boolean tuneIsAvailable() {
		// Needs both a started tracker and an open date window, so events are dropped once the
		// window closes even though Tune stays initialized.
		return (mMobileAppTracker != null && isEnabled());
	}

	private void trackSimplePurchase(double coinsPrice, String currencyCode) {
		String currBFGUDID = bfgSettings.getString("BFGUDID", "0000000000000000000000000000000000000000");
		String raveID = bfgRaveInternal.sharedInstance().raveId();
		// rave might be null in case of signing out (put a default value)
		if (TextUtils.isEmpty(raveID)) {
			raveID = "00000000000000000000000000000000";
		}

		// Sends a "purchase" event with revenue and currency, tagged with the stored BFGUDID as
		// reference id and attribute1 and with the Rave id as attribute2. When the reported
		// purchase location is "paywall" in any letter case, a second purchased_pay_wall event
		// with the same values follows.
		if (tuneIsAvailable()) {
			TuneEvent event = new TuneEvent("purchase")
														.withRevenue(coinsPrice)
														.withCurrencyCode(currencyCode)
														.withAdvertiserRefId(currBFGUDID)
														.withAttribute1(currBFGUDID);
			if (!TextUtils.isEmpty(raveID)) {
				event = event.withAttribute2(raveID);
			}
			mMobileAppTracker.measureEvent(event);

			if (bfgGameReporting.sharedInstance().getPurchaseLocation().equalsIgnoreCase("paywall")) {
				event = new TuneEvent(HO_PAY_WALL_PURCHASE_EVENT_NAME)
						.withRevenue(coinsPrice)
						.withCurrencyCode(currencyCode)
						.withAdvertiserRefId(currBFGUDID)
						.withAttribute1(currBFGUDID)
						.withAttribute2(raveID);
				mMobileAppTracker.measureEvent(event);
			}

		} else {
			bfgLog.e(TAG, "Unable to log purchase because Tune is not available.");
		}
	}

	public void notification_bfgudid_updated(NSNotification notification) {
		bfgLog.debug(TAG, "bfgUDID was updated.");
		setup();
	}

	public void notification_verification_succeeded(NSNotification notification) {
		// The notification object is the verified product id, used to look up the cached product
		// details.
		String productId = (String) notification.getObject();
		Hashtable<String, Object> productInfo = bfgPurchase.sharedInstance().productInformation(productId);

		String priceDouble = null;
		if (productInfo != null) {
			priceDouble = (String) productInfo.get("priceDouble");
		}
		String priceMicros = null;
		if (productInfo != null) {
			priceMicros = (String) productInfo.get("priceMicros");
		}
		String currencyCode = "";
		if (productInfo != null) {
			currencyCode = (String) productInfo.get("currency");
		}
		// Price sources in order of precedence: the reporting_price_override setting, then
		// priceMicros divided by one million (for example "1990000" gives 1.99), then priceDouble.
		// With none of them no event is sent. Double.parseDouble throws on non-numeric text.
		String priceOverride = bfgSettings.getString("reporting_price_override", null);
		if (priceOverride != null) {
			trackSimplePurchase(Double.parseDouble(priceOverride), currencyCode);
		} else if (priceMicros != null){
			double actualPrice = Double.parseDouble(priceMicros) / (1000000);
			trackSimplePurchase(actualPrice, currencyCode);
		} else if (priceDouble != null) {
			trackSimplePurchase(Double.parseDouble(priceDouble), currencyCode);
		}
	}

	// For Tune
	public void notification_on_resume(NSNotification notification) {
		// Sets the user id from the current Rave id and UDID on every resume and reattaches the
		// singleton as listener.
		if (mMobileAppTracker != null) {
			mMobileAppTracker.setUserId(getTuneUserId());
			mMobileAppTracker.setListener(sharedInstance());
		}

		Activity activity = bfgManager.getParentViewController();
		if (Tune.getInstance() != null && activity != null) {
			bfgLog.debug(TAG, "Processing Tune onStart + onResume");
			TuneActivity.onStart(activity);
			TuneActivity.onResume(activity);
		}
	}

	// For Tune
	public void notification_on_pause(NSNotification notification) {
		if (Tune.getInstance() != null && bfgManager.getParentViewController() != null) {
			TuneActivity.onStop(bfgManager.getParentViewController());
		}
	}

	/**
	 * Builds "raveId_udid", using the all-zero Rave string when no Rave id exists.
	 */
	private String getTuneUserId() {
		String raveId = bfgRaveInternal.sharedInstance().raveId();
		if (TextUtils.isEmpty(raveId)) {
			raveId = "00000000000000000000000000000000";
		}
		return raveId + "_" + bfgUtils.bfgUDID();
	}

	public void logMobileAppTrackingCustomEvent(String eventName) {
		logMobileAppTrackingCustomEvent(eventName, null);
	}

	public void logMobileAppTrackingCustomEvent(String[] eventNameAndItems) {
		// Expects the event name followed by name/value pairs, so the length must be odd and at
		// least 3. For example, {"level_up", "sword", "3"} yields one item "sword" with attribute1
		// "3", while a four-element array throws.
		if ( eventNameAndItems == null || eventNameAndItems.length < 3 || eventNameAndItems.length % 2 != 1) {
			throw new IllegalArgumentException("Invalid number of parameters provided");
		}

		String eventName = eventNameAndItems[0];
		List<TuneEventItem> tuneEventItems = new ArrayList<TuneEventItem>();
		for (int paramIndex = 1; paramIndex < eventNameAndItems.length; paramIndex = paramIndex + 2) {
			TuneEventItem eventItem = new TuneEventItem(eventNameAndItems[paramIndex]).withAttribute1(eventNameAndItems[paramIndex + 1]);
			tuneEventItems.add(eventItem);
		}
		logMobileAppTrackingCustomEvent(eventName, tuneEventItems);
	}

	private void logMobileAppTrackingCustomEvent(String eventName, List<TuneEventItem> tuneEventItems) {
		// A null name or an unavailable tracker only logs; the event is not kept for later.
		if (tuneIsAvailable() && eventName != null) {
			String currBFGUDID = bfgSettings.getString("BFGUDID", "0000000000000000000000000000000000000000");
			String raveID = bfgRaveInternal.sharedInstance().raveId();
			// rave might be null in case of signing out (put a default value)
			if (TextUtils.isEmpty(raveID)) {
				raveID = "00000000000000000000000000000000";
			}
			// The event name is repeated as attribute3, and date1 carries the time manager's
			// adjusted date.
			TuneEvent matEvent = new TuneEvent(eventName)
						.withAdvertiserRefId(currBFGUDID)
						.withAttribute1(currBFGUDID)
						.withAttribute2(raveID)
						.withAttribute3(eventName)
						.withDate1( bfgTimeManager.sharedInstance().adjustedDate());

			if (tuneEventItems != null) {
				matEvent.withEventItems(tuneEventItems);
			}
			mMobileAppTracker.setUserId(getTuneUserId()); // refresh the user id, which may have changed since setup
			mMobileAppTracker.measureEvent(matEvent);
		}  else {
			bfgLog.debug(TAG, String.format(Locale.US, "Discarding Tune event '%s' because Tune is not yet enabled", eventName));
		}
	}

	/**
	 * The TuneListener callbacks only log their arguments.
	 */
	@Override
	public void enqueuedActionWithRefId(String s) {
		bfgLog.debug(TAG, "enqueuedActionWithRefId() called with: s = [" + s + "]");
	}

	@Override
	public void enqueuedRequest(String s, JSONObject jsonObject) {
		bfgLog.debug(TAG, "enqueuedRequest() called with: s = [" + s + "], jsonObject = [" + jsonObject + "]");
	}

	@Override
	public void didSucceedWithData(JSONObject jsonObject) {
		bfgLog.debug(TAG, "didSucceedWithData() called with: jsonObject = [" + jsonObject + "]");
	}

	@Override
	public void didFailWithError(JSONObject jsonObject) {
		bfgLog.debug(TAG, "didFailWithError() called with: jsonObject = [" + jsonObject + "]");
	}

}
