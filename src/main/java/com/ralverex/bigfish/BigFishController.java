/*
 * Connects the bfg library to the game's native side as an activity controller. onCreate registers
 * handler methods on this object for library notifications, routes the library's log output,
 * initialises the manager with the activity and attaches a rave delegate. The lifecycle callbacks
 * then forward to a purchase controller, which exists only when the game is not the full version.
 * Most notification handlers log and call BigFishNativeBridge, pairing NativeFocusLost with
 * NativeFocusGain so the native game knows when library content covers it. The most recently
 * constructed controller is reachable statically through GetInstance.
 */
package com.ralverex.bigfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.ralverex.FriendsApplication;
import com.ralverex.IActivityController;
import com.ralverex.log.FriendsLog;

import java.util.Hashtable;

public class BigFishController implements IActivityController {
	private final FriendsLog _log = FriendsLog.getLogger(BigFishController.class);
	/**
	 * Set in the constructor, so GetInstance returns the last controller created, or null before
	 * any has been created.
	 */
	private static BigFishController _instance;
	private final Activity _activity;

	private final BigFishPurchaseController _purchaseController;

	public BigFishController(Activity activity) {
		_instance = this;

		_activity = activity;

		// Null for the full game; every forwarding method below checks for this.
		_purchaseController =
			FriendsApplication.GetGamePreferences().IsFullGame() ?
				null :
				new BigFishPurchaseController();
	}

	public static BigFishController GetInstance() {
		return _instance;
	}

	public BigFishPurchaseController GetPurchaseController() {
		return  _purchaseController;
	}

	public static boolean IsGoogle() {
		return !IsAmazon();
	}

	/**
	 * Compares the purchase library's store name with "amazon", ignoring case; any other store
	 * name makes IsGoogle true.
	 */
	public static boolean IsAmazon() {
		return bfgPurchase.sharedInstance().getAppstoreName().equalsIgnoreCase("amazon");
	}

	public void StartAds() {
	}

	public void StopAds() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Setup the message handlers
		AddObserver("OnColdStart", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE");
		// Each first argument names a public handler method below that takes an NSNotification, so
		// the string must match the method name exactly.
		AddObserver("OnWarmStart", "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED");
		AddObserver("OnMoreGamesClosed", "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED");
		AddObserver("OnWebBrowserClosed", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED");
		AddObserver("OnMainMenu", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU");
		AddObserver("OnBrandingCompleted", "BFGBRANDING_NOTIFICATION_COMPLETED");
		AddObserver("OnSplashNotificationCompleted", "BFGSPLASH_NOTIFICATION_COMPLETED");
		AddObserver("OnRatingAlertOpened", "BFGRATING_NOTIFICATION_RATING_ALERT_OPENED");
		AddObserver("OnRatingAlertClosed", "BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED");
		AddObserver("OnPlacementContentLoaded", "BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED");
		AddObserver("OnPlacementContentClosed", "BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED");
		AddObserver("OnPlacementContentUnlockReward", "BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD");

		AddObserver("OnBigFishPause", "bfg_app_pause");
		AddObserver("OnBigFishResume", "bfg_app_resume");

		// Library log messages are wrapped in a notification named BFG_NOTIFICATION_LOG and passed
		// straight to OnBigFishLog, not posted through the notification center.
		bfgUtils.setBfgNotificationLogHandler(new bfgUtils.LogHandler() {
			@Override
			public void post(String message) {
				OnBigFishLog(
					NSNotification.notificationWithName("BFG_NOTIFICATION_LOG", message)
				);
			}
		});

		bfgManager.initializeWithActivity(_activity, savedInstanceState);
		bfgManager.activityCreated(_activity);

		bfgRave.sharedInstance().setDelegate(new BigFishRaveDelegate());

		if (_purchaseController != null) {
			_purchaseController.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (_purchaseController != null) {
			_purchaseController.onActivityResult(requestCode, responseCode, intent);
		}
	}

	@Override
	public void onStart() {
		if (_purchaseController != null) {
			_purchaseController.onStart();
		}
	}

	@Override
	public void onPause() {
		if (_purchaseController != null) {
			_purchaseController.onPause();
		}
	}

	@Override
	public void onResume() {
		if (_purchaseController != null) {
			_purchaseController.onResume();
		}
	}

	@Override
	public void onDestroy() {

		if (_purchaseController != null) {
			_purchaseController.onDestroy();
		}
		// Unregisters this object from the default notification center that the observers were
		// added to in onCreate.
		NSNotificationCenter.defaultCenter().removeObserver(this);

	}

	// bfgPromoDashboard Messages

	public void OnColdStart(NSNotification notification) {
		_log.i("OnColdStart");

		// A cold start tells the native game the app has started; a warm start only regains focus,
		// passing true where the overlay handlers pass false.
		BigFishNativeBridge.NativeGameAppStart();
	}

	public void OnWarmStart(NSNotification notification) {
		_log.i("OnWarmStart");

		BigFishNativeBridge.NativeFocusGain(true);
	}

	public void OnMoreGamesClosed(NSNotification notification) {
		_log.i("OnMoreGamesClosed");
		StartAds();
	}

	public void OnWebBrowserClosed(NSNotification notification) {
		_log.i("OnWebBrowserClosed");
	}

	public void OnMainMenu(NSNotification notification) {
		_log.i("OnMainMenu");

		BigFishNativeBridge.NativeOnGDNMainMenuPressed();
	}

	public void OnBrandingCompleted(NSNotification notification) {
		_log.i("OnBrandingCompleted");
	}

	public void OnSplashNotificationCompleted(NSNotification notification) {
		_log.i("OnSplashNotificationCompleted");

		BigFishNativeBridge.NativeOnISPlashSubscriptionCompleted();
	}

	public void OnRatingAlertOpened(NSNotification notification) {
		_log.i("OnRatingAlertOpened");

		// The alert and placement handlers bracket the time library UI is on screen:
		// NativeFocusLost when it opens or loads, NativeFocusGain(false) when it closes.
		BigFishNativeBridge.NativeFocusLost();
	}

	public void OnRatingAlertClosed(NSNotification notification) {
		_log.i("OnRatingAlertClosed");

		BigFishNativeBridge.NativeFocusGain(false);
	}

	/**
	 * Returns null when the notification or its object is missing, or when the object is not a
	 * Hashtable, because the cast failure is swallowed.
	 */
	private Hashtable<String, Object> getHashtableFromNotification(NSNotification notification) {
		if (notification == null || notification.getObject() == null) {
			return null;
		}

		Hashtable<String, Object> hashTable = null;
		try {
			hashTable = (Hashtable<String, Object>)notification.getObject();
		} catch (Exception e) { }

		return hashTable;
	}

	/**
	 * Returns the String stored under the given key, or an empty string when there is no table, no
	 * entry or a non-String value; for example, an Integer under "contentName" yields "".
	 */
	private String getValueFromNotification(NSNotification notification, String notificationName) {
		Hashtable<String, Object> hashTable = getHashtableFromNotification(notification);
		if (hashTable == null) {
			return "";
		}

		Object objectValue = hashTable.get(notificationName);

		if (objectValue == null || !(objectValue instanceof String)) {
			return "";
		}

		return (String) objectValue;
	}

	public void OnPlacementContentLoaded(NSNotification notification) {
		String contentName = getValueFromNotification(notification, "contentName");

		_log.i("OnPlacementContentLoaded: " + contentName);

		BigFishNativeBridge.NativeFocusLost();
	}

	public void OnPlacementContentClosed(NSNotification notification) {
		String contentName = getValueFromNotification(notification, "contentName");

		_log.i("OnPlacementContentClosed: " + contentName);

		BigFishNativeBridge.NativeFocusGain(false);
	}

	public void OnPlacementContentUnlockReward(NSNotification notification) {
		// Reads the same "contentName" key as the loaded and closed handlers and only logs it.
		String rewardValue = getValueFromNotification(notification, "contentName");

		_log.i("OnPlacementContentUnlockReward: " + rewardValue);
	}

	public void OnBigFishPause(NSNotification notification) {
		// The payload is concatenated as is, so a null object logs as "null".
		_log.i("OnBigFishPause: " + notification.getObject());
	}

	public void OnBigFishResume(NSNotification notification) {
		_log.i("OnBigFishResume: " + notification.getObject());
	}

	public void OnBigFishLog(NSNotification notification) {
		// A null payload logs as an empty message; a non-null payload is cast to String.
		String message = notification.getObject() != null ? (String) notification.getObject() : "";
		_log.i("OnBigFishLog: " + message);
	}

	private void AddObserver(String notificationSelector, String notificationName) {
		// The center is initialised on every registration, before defaultCenter is used.
		NSNotificationCenter.initialize();
		NSNotificationCenter.defaultCenter().addObserver(this,
				notificationSelector, notificationName, null);
	}
}
