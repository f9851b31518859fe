/*
 * Shows a one-button alert over the app's top-most activity on the UI thread, with an optional
 * title, and passes the OK click on to the caller's listener. showGenericErrorAlert only fetches
 * the localized error text and hands it to showCustomAlert. showCustomAlert needs bfgManager to
 * give both a parent view controller, to reach the UI thread, and a top-most view controller, to
 * host the dialog. If either is null, the failure is logged and nothing is shown.
 */
package com.telvator.bfglib.bfgutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.Window;

import com.telvator.bfglib.bfgManager;

public class bfgAlertUtils {

    private static final String TAG = bfgAlertUtils.class.getSimpleName();

    public static void showGenericErrorAlert(@Nullable final String title, @Nullable final DialogInterface.OnClickListener onClickListener) {
        String message = bfgUtils.getStringFromRes("generic_error_dialogue");
        showCustomAlert(title, message, onClickListener);
    }

    public static void showCustomAlert(@Nullable final String title, final String message, @Nullable final DialogInterface.OnClickListener listener) {
        // Without a parent activity there is no way to post to the UI thread, so nothing is shown
        // and the listener is never called.
        if (bfgManager.sharedInstance().getParentViewController() == null)
        {
            bfgLog.e(TAG, "Parent View Controller is null, cannot display alert.");
        }
        else
        {
            bfgManager.sharedInstance().getParentViewController().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String strAccept = bfgUtils.getStringFromRes("ok");

                    // The host is read inside the runnable, on the UI thread, so it is whichever
                    // activity is on top when the dialog is built.
                    final Activity topActivity = bfgManager.sharedInstance().getTopMostViewController();
                    if (topActivity == null) {
                        bfgLog.e(TAG, "Top Most View Controller is null, cannot display alert.");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
                        // Not cancelable: back presses and outside touches do nothing, so the OK
                        // button is the only way to close it.
                        builder.setCancelable(false);

                        if (title != null) {
                            builder.setTitle(title);
                        }

                        builder.setMessage(message);
                        builder.setPositiveButton(strAccept, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The dialog is dismissed before the listener runs, so the
								// listener sees it already closing.
								dialog.dismiss();
								if (listener != null) {
									listener.onClick(dialog, id);
								}
							}
						});

						// create and show the alert.
						AlertDialog alertView = builder.create();
						// requestWindowFeature has to come before show(), because the title area
						// can't be removed once the content is set.
						if (title == null) {
							// No title given, so hide the title area.
							alertView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						}
						alertView.setOwnerActivity(topActivity);
						alertView.show();
					}
				}
			});
		}
	}
}
