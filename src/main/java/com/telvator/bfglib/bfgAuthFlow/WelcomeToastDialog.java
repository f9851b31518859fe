package com.telvator.bfglib.bfgAuthFlow;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import co.ravesocial.bigfishscenepack.BigFishProfilePictureLoader;
import co.ravesocial.sdk.RaveAssetsContext;
import co.ravesocial.sdk.RaveException;
import co.ravesocial.sdk.RaveSocial;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgutils.bfgLog;

public class WelcomeToastDialog
{
	public static final String TAG = "WelcomeToastDialog";

	/**
	 * Path to the font file.
	 */
	private static final String WELCOME_FONT_FILE_PATH = "resources/default/Fonts/MontserratAlternates-Medium.ttf";

	/**
	 * Asset key of the "Welcome" text displayed before the user's name in the toast.
	 */
	private static final String BFWELCOME = "BFWelcome";

	/**
	 * Size passed to the picture loader for the avatar image.
	 */
	private static final int AVATAR_IMAGE_SIZE_DP = 42;

	/**
	 * Amount of time to show the welcome toast, after which it will automatically be
	 * dismissed.
	 */
	private static final int WELCOME_TOAST_DISPLAY_TIME_IN_MS = 2200;

	/**
	 * Shows a toast informing the user that they have successfully logged in.
	 * The toast will be dismissed after a short duration of time.
	 **/
	public static void showToast()
	{
		if (bfgManager.getParentViewController() == null)
		{
			bfgLog.e(TAG, "Cannot show welcome toast, parent view controller is null.");
			return;
		}

		// Proceeds when either flag is set; only a user who is neither logged in nor personalized
		// is turned away.
		if (!RaveSocial.isLoggedIn() && !RaveSocial.isPersonalized())
		{
			bfgLog.e(TAG, "Cannot show welcome toast, user is not logged in or personalized.");
			return;
		}

		// getCurrentUser() is called again further down without re-checking, so this guard is what
		// keeps those later calls from returning a null user.
		if (RaveSocial.getCurrentUser() == null || RaveSocial.getCurrentUser().getDisplayName() == null)
		{
			bfgLog.e(TAG, "Cannot show welcome toast, user's display name is null.");
			return;
		}

		// The view is inflated and filled on the calling thread; only building and showing the
		// dialog is deferred to postRunnable.
		LayoutInflater inflater = (LayoutInflater) bfgManager.getParentViewController().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View welcomeView = inflater.inflate(R.layout.authflow_toast, null);
		// One typeface is loaded from the app's assets and shared by both labels; a missing font
		// file fails here, before anything is shown.
		Typeface typeface = Typeface.createFromAsset(bfgManager.getParentViewController().getAssets(), WELCOME_FONT_FILE_PATH);

		TextView welcomeTextView = welcomeView.findViewById(R.id.af_welcome_welcome_label);
		if (welcomeTextView != null)
		{
			welcomeTextView.setTypeface(typeface);

			// Set the welcome text.
			RaveAssetsContext raveAssetsContext = RaveAssetsContext.getInstance();
			// When the asset string is empty the label keeps whatever text the layout gives it.
			String welcomeString = raveAssetsContext.getString(bfgManager.getParentViewController(), BFWELCOME).toString();
			if (!TextUtils.isEmpty(welcomeString))
			{
				welcomeTextView.setText(welcomeString);
			}
		}

		TextView userNameTextView = welcomeView.findViewById(R.id.af_welcome_user_name);
		if (userNameTextView != null)
		{
			userNameTextView.setTypeface(typeface);

			// Set the user's name.
			String userName = RaveSocial.getCurrentUser().getDisplayName();
			// Kept as a fallback even though the guard above already rejects a null display name.
			if (userName == null)
			{
				userName = "";
			}
			userNameTextView.setText(userName);
		}

		// Set the user's avatar.
		ImageView userAvatarImageView = welcomeView.findViewById(R.id.af_welcome_avatar);
		if (userAvatarImageView != null)
		{
			// Raised above its siblings so the avatar draws on top of the layout's other views.
			userAvatarImageView.bringToFront();

			String pictureUrl = RaveSocial.getCurrentUser().getPictureURL();

			try
			{
				BigFishProfilePictureLoader pictureLoader = new BigFishProfilePictureLoader(bfgManager.getParentViewController(), userAvatarImageView);
				pictureLoader.setImageSize(AVATAR_IMAGE_SIZE_DP);
				pictureLoader.loadProfilePicture(pictureUrl);
			}
			catch (RaveException ex)
			{
				ex.printStackTrace();
			}
		}

		// This call to postRunnable is what makes the toast appear and disappear.
		bfgManager.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs later, so the parent view controller is read again here rather than
				// captured earlier.
				AlertDialog.Builder builder = new AlertDialog.Builder(bfgManager.getParentViewController(), R.style.TranslucentDialog);
				final AlertDialog welcomeToast = builder.create();
				welcomeToast.setView(welcomeView, 0, 0, 0, 0);

				Window welcomeToastWindow = welcomeToast.getWindow();
				if (welcomeToastWindow != null)
				{
					// requestFeature must come before the dialog's content is installed, so it
					// stays ahead of show().
					welcomeToastWindow.requestFeature(Window.FEATURE_NO_TITLE);

					// Let touches outside the toast pass through, and keep the toast from taking focus.
					welcomeToastWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
												WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

					WindowManager.LayoutParams wlp = welcomeToastWindow.getAttributes();
					wlp.gravity = Gravity.BOTTOM;
					// The attributes are written back, since changing the returned object alone is
					// not guaranteed to reach the window.
					welcomeToastWindow.setAttributes(wlp);
					// We don't need to dim the background of the welcome toast.
					welcomeToastWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					// Use a transparent background so our toast image is not encapsulated in a black rectangle.
					welcomeToastWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					try
					{
						// If show() throws, the dismiss is still scheduled; its
						// IllegalArgumentException catch covers a dialog that is not attached.
						welcomeToast.show();
					}
					catch (Exception e)
					{
						bfgLog.e(TAG, "Failed to show welcome toast: " + e);
					}

					// Kick off a delayed call to dismiss the toast after a period of time.
					bfgManager.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								welcomeToast.dismiss();
							}
							catch (IllegalArgumentException ex)
							{
								// Welcome toast was already dismissed, nothing more to do.
							}
						}
					}, WELCOME_TOAST_DISPLAY_TIME_IN_MS);
				}
				else
				{
					bfgLog.e(TAG, "Could not display welcome toast due to null window.");
				}
			}
		});
	}
}
