/*
 * Holds the splash screen until crash uploading has ended and permissions have been granted.
 * Uploading ends either through its own completion callback or through a timeout.
 * createControllers starts the upload and the timeout only when permissions are already present,
 * and onPermissionsGranted rebuilds the controllers and then marks the gate ready.
 * HockeyAppControllerStatus keeps both flags and fires the init callback once both are set, and
 * that callback launches the main activity through ShowMainActivity.
 */
package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.log.FriendsLog;
import com.ralverex.permission.PermissionFeatureActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SplashActivity extends PermissionFeatureActivity {
	private final static String TAG = SplashActivity.class.getSimpleName();

	private final FriendsLog _log = FriendsLog.getLogger(SplashActivity.class);
	private final Handler _handler = new Handler();

	private final HockeyAppControllerStatus _hockeyApp = new HockeyAppControllerStatus();

	private static interface IAction<TParam> {
		void run(TParam value);
	}

	/**
	 * Two-flag gate: the init callback runs once, after crash uploading has ended (by completion
	 * or timeout) and readyToCallInit has been called, in either order.
	 */
	private static class HockeyAppControllerStatus {
		private final FriendsLog _log = FriendsLog.getLogger(HockeyAppControllerStatus.class);
		private final Handler _handler = new Handler();

		private boolean _isTimeout;
		private boolean _isCrashUploadingEnded;
		private HockeyAppController _hockeyAppController;

		private boolean _isReadyToCallInitCallback;
		private IAction<Boolean> _initCallback;

		public void createHockeyAppController(
			final Activity activity,
			ActivityControllerList activityControllers,
			long maxTimeoutInMs,
			IAction<Boolean> initCallback
		) {
			_initCallback = initCallback;

			// The timeout is posted before the native libraries load and the controller is built,
			// so that work counts against maxTimeoutInMs; if the timeout fires first, the callback
			// later receives true.
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_isTimeout = true;
					_log.i("Crash uploading timeout");
					_isCrashUploadingEnded = true;
					tryToCallInitCallback();
				}
			}, maxTimeoutInMs);

			Cocos2dxActivity.onLoadNativeLibraries(activity);
			_hockeyAppController = new HockeyAppController(
					activity,
					new Runnable() {
						@Override
						public void run() {
							_isCrashUploadingEnded = true;
							tryToCallInitCallback();
						}
					});

			activityControllers.add(_hockeyAppController);
		}

		public void readyToCallInit() {
			_isReadyToCallInitCallback = true;
			tryToCallInitCallback();
		}

		private void tryToCallInitCallback() {
			if (_isCrashUploadingEnded && _isReadyToCallInitCallback) {
				if (_initCallback != null) {
					_initCallback.run(_isTimeout);
				}
				// Clearing the callback, and removing pending handler posts in destroy, keep a
				// later completion or timeout from launching the activity a second time.
				_initCallback = null;

				destroy();
			}
		}

		private void destroy() {
			_handler.removeCallbacksAndMessages(null);
			_initCallback = null;
		}
	}

	@Override
	protected void createControllers(ActivityControllerList activityControllers) {
		// Without permissions, no upload or timeout starts here.
		if (!isNeededPermissionsGranted()) {
			return;
		}

		_hockeyApp.createHockeyAppController(
			this,
			activityControllers,
			6000,
			new IAction<Boolean>() {
				@Override
				public void run(Boolean isTimeout) {
					// A timed-out upload opens the main activity at once (0 ms), while a finished
					// upload waits 1000 ms first.
					ShowMainActivity(
						SplashActivity.this,
						_handler,
						isTimeout ? 0 : 1000
					);
				}
			}
		);
	}

	@Override
	protected void onPermissionsGranted() {
		// Readiness is signalled after the controllers are rebuilt; the callback still waits for
		// crash uploading to end.
		recreateControllers();

		_hockeyApp.readyToCallInit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(FriendsApplication.IsUseExternalWritableDirectory() && !isNeededPermissionsGranted()) {
			return;
		}

		_log.i("------------------------------------------------");
		_log.i("------------------------------------------------");
		_log.i("------------------------------------------------");

		_log.i("onCreate");
	}

	public static void ShowMainActivity(final Activity parentActivity, final Handler handler, long delayInMs) {
		Runnable runActivity = new Runnable() {
			public void run() {
				Intent mainActivity = new Intent(parentActivity, FriendsApplication.GetGamePreferences().GetMainActivityClass());
				parentActivity.startActivity(mainActivity);
				parentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				// Finishing the splash removes it from the back stack.
				parentActivity.finish();

				FriendsLog.i(TAG, "ShowMainActivity runActivity end");
			}
		};

		// A zero or negative delay, or a null handler, starts the activity synchronously on the
		// calling thread.
		if (delayInMs > 0 && handler != null) {
			handler.postDelayed(runActivity, delayInMs);
		} else {
			runActivity.run();
		}
	}
}
