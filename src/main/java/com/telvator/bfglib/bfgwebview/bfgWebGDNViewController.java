/*
 * Activity that shows the web GDN page only from locally cached HTTP content, checks it with
 * injected JavaScript and closes itself on failure or timeout. onCreate installs a 10 MiB
 * HttpResponseCache, pauses the app and calls attemptToShowGdn. That method loads the dynamic page
 * if it is cached. Otherwise it shows the cached static page while the dynamic one loads invisibly
 * on top of it. Each finished load is checked for a gdn-webview element, and the result arrives
 * through ReportPageVerification, which stops the progress dialog and timeout and then shows the
 * checked view. onDestroy releases the views and timer, resumes the app and sends a continue
 * message.
 */
package com.telvator.bfglib.bfgwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgActivity;
import com.telvator.bfglib.bfgLibPrefix;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgManagerInternal;
import com.telvator.bfglib.bfgPlacements;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class bfgWebGDNViewController extends bfgActivity implements bfgWebViewClient.OnWebClientInteraction
{
	private static final String TAG = "bfgWebGDN";
	/**
	 * Name under which the JavaScript bridge is added to each web view. The check script calls
	 * ReportPageValid or ReportPageInvalid on this same name, so the two must match.
	 */
	private static final String NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT = "bfgWebGDNViewControllerInterface";
	private static final String BFG_QUERY_PARAM_APP_STORE = "appStore";
	private static final String BFG_QUERY_PARAM_APP_VERSION = "appVersion";
	private static final String BFG_QUERY_PARAM_COUNTRY_CODE = "countryCode";
	private static final String BFG_QUERY_PARAM_BFGLIB = "bfglib";
	private static final String BFG_QUERY_PARAM_BFGUDID = "bfgudid";
	private static final String BFG_QUERY_PARAM_BUNDLE_ID = "bundleID";
	private static final String BFG_QUERY_PARAM_DEVICE_CARRIER = "deviceCarrier";
	private static final String BFG_QUERY_PARAM_LANGUAGE = "language";
	private static final String BFG_QUERY_PARAM_OS_VERSION = "osVersion";
	private static final String BFG_QUERY_PARAM_PLATFORM = "platform";
	private static final String BFG_QUERY_PARAM_RESOLUTION = "resolution";
	private static final String BFG_QUERY_PARAM_USER_ID = "userID";
	private static final String BFG_QUERY_PARAM_DEVICE_BRAND = "deviceBrand";
	private static final String BFG_QUERY_PARAM_DEVICE_MODEL = "deviceModel";
	private static final String BFG_QUERY_PARAM_API_LEVEL = "apiLevel";

	private ProgressDialog mProgressDialog;
	/**
	 * Timeout for loading and checking the page. It is null once cancelled, and the posted timeout
	 * callback tests that before closing anything.
	 */
	protected Timer mTimer;
	protected WebView mWebView;
	/**
	 * Holds the dynamic page that loads on top of the static one. It is set only when the static
	 * page is shown.
	 */
	protected WebView mBackgroundWebView;
	protected WebView mCacheCheckWebView;
	/**
	 * Both URLs keep their full query strings, and createViews compares the shown view's original
	 * URL against them to tell which page is on screen.
	 */
	private String mStaticGdnUrl;
	private String mDynamicGdnUrl;

	/**
	 * Builds a full URL with the provided URL, taking into account some general properties.
	 *
	 * @param rawUrl The raw URL.
	 * @return The complete URL.
	 */
	public static String buildFullUrl(String rawUrl)
	{
		// Parses rawUrl and adds the device and app parameters after any query it already has.
		// appendQueryParameter encodes each value.
		Uri.Builder url = Uri.parse(rawUrl).buildUpon();
		url.appendQueryParameter(BFG_QUERY_PARAM_APP_STORE, bfgPurchase.sharedInstance().getAppstoreName().toLowerCase(Locale.getDefault()));
		url.appendQueryParameter(BFG_QUERY_PARAM_APP_VERSION, bfgUtils.getAppVersionCode());
		url.appendQueryParameter(BFG_QUERY_PARAM_COUNTRY_CODE, Locale.getDefault().getCountry());
		// The library version is written as eight lowercase hex digits, zero-padded; for example,
		// 255 becomes 000000ff.
		url.appendQueryParameter(BFG_QUERY_PARAM_BFGLIB, String.format("%08x", bfgLibPrefix.BFGLIB_VERSION_CURRENT));
		url.appendQueryParameter(BFG_QUERY_PARAM_BFGUDID, bfgUtils.bfgUDID());
		url.appendQueryParameter(BFG_QUERY_PARAM_BUNDLE_ID, bfgUtils.getAppIdentifier());
		url.appendQueryParameter(BFG_QUERY_PARAM_DEVICE_CARRIER, bfgUtils.getDeviceCarrier());
		url.appendQueryParameter(BFG_QUERY_PARAM_LANGUAGE, bfgUtils.userPreferredLanguage());
		url.appendQueryParameter(BFG_QUERY_PARAM_OS_VERSION, String.valueOf(android.os.Build.VERSION.RELEASE));
		url.appendQueryParameter(BFG_QUERY_PARAM_API_LEVEL, String.valueOf(android.os.Build.VERSION.SDK_INT));
		url.appendQueryParameter(BFG_QUERY_PARAM_PLATFORM, "android");
		url.appendQueryParameter(BFG_QUERY_PARAM_RESOLUTION, bfgUtils.getResolution(true));
		url.appendQueryParameter(BFG_QUERY_PARAM_USER_ID, String.valueOf(bfgManager.sharedInstance().userID()));
		url.appendQueryParameter(BFG_QUERY_PARAM_DEVICE_BRAND, android.os.Build.MANUFACTURER);
		url.appendQueryParameter(BFG_QUERY_PARAM_DEVICE_MODEL, android.os.Build.MODEL);

		bfgLog.debug(TAG, "Built web GDN URL: " + url.build().toString());

		return url.build().toString();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without an initialized bfgManager the activity closes at once and none of the setup
		// below runs.
		if (!bfgManager.isInitialized())
		{
			finish();
		}
		else
		{
			bfgUtils.initialize();

			// Landscape is the default. checkIfAppNeedSetOrientationToPortrait switches phones to
			// portrait once a cached page is found.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			try
			{
				File httpCacheDir = new File(this.getCacheDir(), "http");
				long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
				// isCached reads through this installed cache, so it must be in place before
				// attemptToShowGdn runs. If installing fails, only a debug line is logged.
				HttpResponseCache.install(httpCacheDir, httpCacheSize);
			}
			catch (IOException e)
			{
				bfgLog.debug(TAG, "HttpResponseCache not available.");
			}

			// The loading layout stays as the content until attemptToLoadWeb replaces it with a
			// web view.
			setContentView(R.layout.web_loading);
			onInit();
			attemptToShowGdn();
		}
	}

	public void onInit(){
		// Windowed mode is set when the app is not cold starting. The app is paused here and
		// resumed in onDestroy.
		bfgManager.sharedInstance().setWindowed(!bfgManager.sharedInstance().isColdStarting());
		bfgManager.pauseApp();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Stores when the GDN was last left, as whole seconds since the epoch.
		bfgSettings.set("dashboard_last_shown_dtm", (new Date()).getTime() /1000);
	}

	/**
	 * Show the GDN from cached content, with a progress dialog and a load timeout.
	 * Finishes the activity if nothing could be loaded.
	 */
	public void attemptToShowGdn() {
		// The progress dialog and timeout are set up only when a cached page load has started.
		if (attemptToLoadWeb()) {
			try
			{
				int layoutID = bfgUtils.getResourceId(bfgWebGDNViewController.this, "layout", "centered_progress_layout");

				// Indeterminate, non-cancelable dialog whose content is swapped for a centered
				// progress layout. Any failure here is ignored, and loading goes on without the
				// dialog.
				mProgressDialog = ProgressDialog.show(this, null, null, true, false);
				mProgressDialog.setContentView(layoutID);
			}
			catch (Exception ignore) {}

			// The timeout in milliseconds comes from the gdnt setting. A missing value gives 6000,
			// and a non-numeric value such as abc also falls back to 6000.
			String gdnTimeoutSetting = (String)bfgSettings.get("gdnt", "6000");

			int gdnTimeout;
			try {
				gdnTimeout = Integer.parseInt(gdnTimeoutSetting);
			} catch (NumberFormatException nfe) {
				gdnTimeout = 6000;
			}

			mTimer = new Timer();
			// TimerTask runs on the timer thread, so its work is posted to the UI thread, where
			// cancelLoadingState clears mTimer; the GDN closes if no page was verified before the
			// timeout.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A check result or onDestroy may have cleared mTimer after this
							// runnable was posted. A null mTimer means the page was already
							// handled, so no timeout is reported.
							if (mTimer != null) {
								onTimerFinishedNotification();
							}
						}
					});
				}
			}, gdnTimeout);
		}
		else {
			// Can't do anything if we can't load the web.
			finish();
		}
	}

	/**
	 * Attempt to load the web GDN from the cache, dynamic page first, then the static one.
	 *
	 * @return True, if web could be loaded, False otherwise.
	 */
	@SuppressLint("NewApi")
	public boolean attemptToLoadWeb()
	{
		// Returns false on any failure, including exceptions from the setup below, which the outer
		// catch swallows.
		boolean loaded = false;
		try
		{
			final bfgWebViewClient webViewClient = new bfgWebViewClient(this);
			
			// Creating the WebView can fail on some devices.
			try
			{
				mWebView = new WebView(this);
			} 
			catch (Exception ex)
			{
				Log.e(TAG, "", ex);
				// Nothing else is set up, and false sends attemptToShowGdn down its closing path.
				return loaded;
			}
			
			mWebView.setWebViewClient(webViewClient);

			// Make the web view transparent
			mWebView.setVisibility(View.INVISIBLE);
			mWebView.setBackgroundColor(bfgUtils.getColorFromRes("transparent"));
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			// The front view is limited to the cache, so it never waits on the network. The
			// background view doesn't set a cache mode and uses the default.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Each view gets its own bridge instance, bound to that view, so check results can
			// name the view they came from.
			mWebView.addJavascriptInterface(new bfgControllerInterfaceForJavaScript(this, mWebView), NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT);

			String gdnUrl = "https://content.example/";
			String gdnStaticUrl = gdnUrl + "static/";
			// The static and dynamic URLs share the same query parameters and differ only in the
			// static/ path.
			mStaticGdnUrl = buildFullUrl(gdnStaticUrl);
			mDynamicGdnUrl = buildFullUrl(gdnUrl);
			
			// When dynamic content is cached, it is shown alone in the single web view.
			if (isCached(mDynamicGdnUrl))
			{
				bfgLog.debug(TAG, "Page is cached");
				checkIfAppNeedSetOrientationToPortrait();
				mWebView.loadUrl(mDynamicGdnUrl);
				this.setContentView(mWebView);
			}
			else if (isCached(mStaticGdnUrl))
			{
				bfgLog.debug(TAG, "We are using the static_gdn");
				checkIfAppNeedSetOrientationToPortrait();
				mWebView.loadUrl(mStaticGdnUrl);

				
				// The static page and the background web view share one full-screen
				// RelativeLayout. The dynamic view is added last, so it sits on top.
				RelativeLayout rl = new RelativeLayout(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				rl.addView(mWebView, params);
				
				// The dynamic page loads behind the static one and replaces it once verified.
				mBackgroundWebView = new WebView(this);
				
				// Both views share one client and so report to this activity. The WebView argument
				// of each callback tells them apart.
				mBackgroundWebView.setWebViewClient(webViewClient);

				// Make the web view transparent
				mBackgroundWebView.setVisibility(View.INVISIBLE);
				mBackgroundWebView.setBackgroundColor(bfgUtils.getColorFromRes("transparent"));
				// The software layer is set only on API 11 and later. Older versions get the
				// outside-overlay scrollbar style instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					mBackgroundWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				else
				{
					mBackgroundWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				}

				mBackgroundWebView.getSettings().setJavaScriptEnabled(true);
				mBackgroundWebView.addJavascriptInterface(new bfgControllerInterfaceForJavaScript(this, mBackgroundWebView), NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT);

				mBackgroundWebView.loadUrl(mDynamicGdnUrl);
				rl.addView(mBackgroundWebView, params);
				this.setContentView(rl);
			} 
			else
			{
				bfgLog.debug(TAG, "Nothing is cached");
				// When nothing is cached, no GDN can be shown, so it is reported as not shown and
				// the activity closes.
				bfgReporting.sharedInstance().recordGDNNotShown();
				finish();
				return loaded;
			}

			// Reached only after a page load has started.
			loaded = true;
		} 
		catch (Exception ignore)
		{
			
		}

		return loaded;
	}

	/**
	 * Checks to see if the provided URL is cached locally.
	 *
	 * @param url Indicates URL to check cache for.
	 * @return True, if the URL is cached locally, False otherwise.
	 */
	private boolean isCached(String url) {
		bfgLog.debug(TAG, "isCached() called with: url = [" + url + "]");
		boolean isCached = false;
		HttpURLConnection connection = null;
		InputStream cached = null;
		try {
			connection = (HttpURLConnection) (new URL(url)).openConnection();
			// only-if-cached asks the installed HttpResponseCache to answer from disk without
			// going to the network.
			connection.addRequestProperty("Cache-Control", "only-if-cached");
			connection.setUseCaches(true);
			connection.connect();
			// Getting a stream means a cached response exists. It is closed at once, since only
			// its presence matters.
			cached = connection.getInputStream();
			isCached = true;
			cached.close();
		} catch (FileNotFoundException e) {
			// A cache miss shows up as FileNotFoundException and is not logged as an error. Any
			// other exception is logged and also counts as not cached.
			bfgLog.debug(TAG, "isCached() FileNotFoundException. Not cached.");
		} catch (Exception e) {
			e.printStackTrace();
			bfgLog.e(TAG, "isCached() Exception: " + e);
		} finally {
			// The disconnect runs on every path, including after exceptions.
			if (connection != null)
				connection.disconnect();
		}
		return isCached;
	}
	
	/**
	 * Creates views to show and opens the web view to be shown again.
	 *
	 * @param loadedWebView The {@link WebView} that has been loaded with the web page.
	 */
	protected void createViews(final WebView loadedWebView)
	{
		bfgLog.debug(TAG, "GDN page load succeeded.  Web view controller displaying web view.");

		bfgLog.debug(TAG, "Injecting Javascript to select button.");
		// On a cold start the continue button is highlighted and the background turns blue;
		// otherwise resume is highlighted. The scripts use the page's $ function on the ids
		// btn-resume and btn-continue.
		if (bfgManager.sharedInstance().isColdStarting()) {
			loadedWebView.loadUrl("javascript:$('#btn-resume').removeClass('active');");
			loadedWebView.loadUrl("javascript:$('#btn-continue').addClass('active');");
			loadedWebView.setBackgroundColor(bfgUtils.getColorFromRes("bfgbluegdn"));
		} else {
			loadedWebView.loadUrl("javascript:$('#btn-continue').removeClass('active');");
			loadedWebView.loadUrl("javascript:$('#btn-resume').addClass('active');");
		}

		// A checked background view replaces the static page. The static view is hidden and
		// stopped, and the dynamic show is recorded here.
		if (loadedWebView == mBackgroundWebView) {
			mWebView.setVisibility(View.GONE);
			mWebView.stopLoading();
			mWebView.removeAllViews();

			bfgReporting.sharedInstance().recordGDNDynamicShown();
		}
		loadedWebView.setVisibility(View.VISIBLE);
		// This branch runs only when the checked view is mWebView itself, because a background
		// success has just set mWebView to GONE.
		if (mWebView.getVisibility() == View.VISIBLE) {
			String loadedWebUrl = mWebView.getOriginalUrl();
			if (loadedWebUrl != null) {
				// The static URL is matched ignoring case, while the dynamic one must match
				// exactly. An original URL that matches neither gets no report and no log.
				if (loadedWebUrl.equalsIgnoreCase(mStaticGdnUrl)) {
					// The show is reported only when removeDuplicateActivity returns false.
					if (!bfgManager.removeDuplicateActivity(this))
					{
						bfgReporting.sharedInstance().recordGDNStaticShown();
					}

					bfgLog.d(TAG, "BFG SDK - Showing static GDN.");
				} else if (loadedWebUrl.equals(mDynamicGdnUrl)) {
					if (!bfgManager.removeDuplicateActivity(this))
					{
						bfgReporting.sharedInstance().recordGDNDynamicShown();
					}

					bfgLog.d(TAG, "BFG SDK - Showing dynamic GDN.");
				}
			} else {
				bfgLog.d(TAG, "BFG SDK - Invalid GDN web view loaded");
			}
		}
	}

	/**
	 * The activity is being destroyed.  Clean up and notify continuation.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		if (mWebView != null)
		{
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}

		if (mBackgroundWebView != null)
		{
			mBackgroundWebView.stopLoading();
			mBackgroundWebView.removeAllViews();
			mBackgroundWebView.destroy();
			mBackgroundWebView = null;
		}

		if (mCacheCheckWebView != null)
		{
			mCacheCheckWebView.stopLoading();
			mCacheCheckWebView.removeAllViews();
			mCacheCheckWebView.destroy();
			mCacheCheckWebView = null;
		}

		// Clearing mTimer here also means a timeout runnable posted before destroy finds it null
		// and does nothing.
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		
		bfgManager bfgInst = bfgManager.sharedInstance();
		// The continue message is sent only when a manager and a top-most activity both exist. The
		// instance is cast to bfgManagerInternal to reach it.
		if (bfgInst != null && bfgInst.getTopMostViewController() != null) {
			((bfgManagerInternal)bfgInst).sendContinueMessage();
		}
		
		// Resumes the app paused in onInit and clears placement suppression. This runs on every
		// destroy, including when onCreate finished early.
		bfgManager.resumeApp();
		bfgPlacements.sharedInstance().setSuppressPlacement(false);
	}

	public void onTimerFinishedNotification()
	{
		bfgLog.debug(TAG, "WebView page load or verification timed out.");
		// The loading state is cleared first, so the dialog is dismissed and mTimer is nulled
		// before the activity finishes.
		cancelLoadingState();
		bfgReporting.sharedInstance().recordGDNNotShown();
		finish();
	}

	/**
	 * Cancels the loading view (progress dialogue) and the associated timer.
	 */
	void cancelLoadingState()
	{
		// Nulling mTimer also disables the timeout runnable that may already be queued on the UI
		// thread.
		if (mTimer != null)
		{
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.telvator.bfglib.bfgwebview.bfgWebViewClient.OnWebClientInteraction#onPageLoadFinishedNotification(android.webkit.WebView)
	 */
	@Override
	public void onPageLoadFinishedNotification(WebView finishedView)
	{
		bfgLog.debug(TAG, "Page load completed.  Injecting Javascript to verify page.");

		// A page is valid when it has at least one element with class gdn-webview. The script then
		// calls ReportPageValid or ReportPageInvalid on the bridge registered under the same name.
		final String JAVASCRIPT_TO_VERIFY_PAGE = 
				"javascript:" 
						+ "(document.getElementsByClassName('gdn-webview').length != 0) ?"
						+ " " + NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT + ".ReportPageValid()" 
						+ ": " + NAME_CONTROLLER_INTERFACE_FOR_JAVASCRIPT + ".ReportPageInvalid()";
		finishedView.loadUrl(JAVASCRIPT_TO_VERIFY_PAGE);
	}

	@Override
	public void onReceivedError(WebView failedWebView)
	{
		// Load errors take the same path as failed loads.
		onPageLoadFailure(failedWebView);
	}

	/* (non-Javadoc)
	 * @see com.telvator.bfglib.bfgwebview.bfgWebViewClient.OnWebClientInteraction#onWebViewRequestsClose()
	 */
	@Override
	public void onWebViewRequestsClose()
	{
		bfgLog.debug(TAG, "Web view controller handling web-view-initiated shut down request.");
		finish();
	}

	/**
	 * Called when the page load has failed.
	 *
	 * @param failedWebView the {@link WebView} that called this notification.
	 */
	void onPageLoadFailure(WebView failedWebView)
	{
		bfgLog.debug(TAG, "Web view controller handling page load failure.");

		// A failing background view is ignored, so the static page stays on screen. A failure of
		// the front view closes the activity.
		if (mBackgroundWebView != failedWebView) {
			finish();
		}
	}

	/**
	 * Called when the page that is loaded doesn't include the valid content.
	 *
	 * @param reportedWebView the {@link WebView} that called this notification.
	 */
	void onInvalidPageLoaded(WebView reportedWebView)
	{
		bfgLog.debug(TAG, "Web view controller handling invalid page loaded.");

		// As with load failure, only an invalid front view closes the GDN.
		if (mBackgroundWebView != reportedWebView) {
			finish();
		}
	}


	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed ()
	{
		super.onBackPressed();

		// super finishes this activity, and then bfgManager is asked to close all activities.
		bfgManager.closeAllActivities();
	}

	/**
	 * Reports success or failure in verifying the page. If successful, shows the web view, otherwise calls onInvalidPageLoaded.
	 *
	 * \param result whether or not the verification was successful.
	 * \param reportedWebView the view being reported on
	 */
	final void ReportPageVerification(final boolean result, final WebView reportedWebView)
	{
		// The views are touched inside, so the work is posted to the UI thread and callers on
		// other threads can use this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bfgLog.debug(TAG, "ReportPageVerification called. " + (result ? "(SUCCESS)" : "(FAILURE)"));
				// The loading state is cancelled on both outcomes, so the first report from either
				// view, valid or not, stops the timeout.
				cancelLoadingState();
				if (result) {
					try {
						// An exception while showing the view is treated like an invalid page.
						createViews(reportedWebView);
						// The page's sdkReady() is called only after the view has been shown.
						reportedWebView.loadUrl("javascript:sdkReady();");
					} catch (Exception ex) {
						Log.e(TAG, "", ex);
						onInvalidPageLoaded(reportedWebView);
					}
				} else {
					onInvalidPageLoaded(reportedWebView);
				}
			}
		});
	}

	private void checkIfAppNeedSetOrientationToPortrait()
	{
		boolean isTablet = bfgUtils.isTablet();
		
		// Tablets keep the landscape setting from onCreate, and other devices switch to portrait.
		if(!isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
}
