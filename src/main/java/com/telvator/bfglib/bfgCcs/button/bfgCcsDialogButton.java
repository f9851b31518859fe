/*
 * Shows a downloaded button image as a small floating dialog over an activity at given screen
 * bounds. The dialog is transparent and non-modal, so touches outside it still reach the activity.
 * show() must run on the activity's UI thread. It puts the bitmap taken from the placement in an
 * ImageView, rebuilds the dialog, positions it, starts the animation and reports the outcome
 * through a ShowButtonCallback. hide() or a tap on the image dismisses the dialog; a tap also
 * stops the animation and notifies the tap listener, while mIsShowing tracks the visible state
 * across all three.
 */
package com.telvator.bfglib.bfgCcs.button;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgCcs.manager.bfgCcsPlacementParam;
import com.telvator.bfglib.bfgutils.bfgLog;

import java.lang.ref.WeakReference;

public class bfgCcsDialogButton extends bfgCcsButtonBase {

    private static final String TAG = bfgCcsDialogButton.class.getSimpleName();

    private static final int GUTTER = 20; // gutter is the border around the actual button

    public interface ShowButtonCallback {
        void onSuccess();
        void onFail(String error);
    }

    private boolean mIsShowing;
    private Bitmap mDownloadedBitmap;

    private AlertDialog mDialog;
    private Activity mStoredInstance;

    private bfgCcsButtonTapListener mOnTapListener;

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setOnTapListener(bfgCcsButtonTapListener onTapListener) {
        mOnTapListener = onTapListener;
    }

    public bfgCcsDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsShowing = false;
    }

    public bfgCcsDialogButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsShowing = false;
    }

    /**
     * The bitmap is read once here; the other two constructors leave it null, so show() then
     * displays an empty image.
     */
    public bfgCcsDialogButton(Context context, bfgCcsPlacementParam ccsPlacement) {
        super(context, ccsPlacement);
        mIsShowing = false;

        if (ccsPlacement != null) {
            bfgCcsButtonParam ccsButtonParam = ccsPlacement.getCcsButtonParam();
            if (ccsButtonParam != null) {
                mDownloadedBitmap = ccsButtonParam.getImage();
            }
        }
    }

    public synchronized void show(Activity activity, Rect bounds, ShowButtonCallback showButtonCallback) {
        if (activity == null) {
            // showButtonCallback must be non-null on every path that reports.
            showButtonCallback.onFail("No usable activity - if the activity parameter is null then bfgManager.setParentViewController(Activity) must be called earlier with a valid Activity");
        } else if (Thread.currentThread() != activity.getMainLooper().getThread()) {
            // On a wrong thread only a log line is written; neither callback method runs and the
            // state is unchanged.
            bfgLog.e(TAG, "Failed to show button - API must be called from UI thread");
        } else {
            mIsShowing = true;
            // Kept so hide() can check the thread and so the dialog and image view are built on
            // this activity.
            mStoredInstance = activity;
            super.setBounds(bounds);

            ImageView imageView = new ImageView(mStoredInstance);
            imageView.setImageBitmap(mDownloadedBitmap);

            //resize width and height appropriately
            imageView.setAdjustViewBounds(true);
            mCcsBaseButton.setImageView(imageView);
            imageView.setOnClickListener(new ButtonImageOnClickListener(this));

            // The dialog is rebuilt on every show; a dialog from an earlier call is dismissed first.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mStoredInstance, R.style.ccsTranslucentDialog);
            mDialog = dialogBuilder.create();
            mDialog.setView(imageView);

            // Window features have to be requested before the dialog's content is installed, which
            // happens during show() below.
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it, and
            // NOT_FOCUSABLE stops it from taking key focus from the activity.
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // These attributes are edited before show(), so they take effect when the window is
            // added.
            WindowManager.LayoutParams dialogLayoutParams = mDialog.getWindow().getAttributes();
            dialogLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            dialogLayoutParams.x = bounds.left;
            dialogLayoutParams.y = bounds.top;
            dialogLayoutParams.width = bounds.width();
            dialogLayoutParams.height = bounds.height();
            // The origin moves up and left by the gutter but never below zero: left 50 gives x 30,
            // and left 12 gives x 0. The y offset below follows the same rule.
            dialogLayoutParams.x -= (dialogLayoutParams.x >= GUTTER ? GUTTER : dialogLayoutParams.x);
            dialogLayoutParams.y -= (dialogLayoutParams.y < GUTTER ? dialogLayoutParams.y : GUTTER);

            bfgLog.debug(TAG, "Showing dialog " + mDialog);
            try {
                mDialog.show();
            } catch (WindowManager.BadTokenException e) {
                mIsShowing = false;
                mDialog = null;
                showButtonCallback.onFail(e.getMessage());
                return;
            }

            // The button is made square on its longer side: bounds of 80 by 120 give a width of
            // 120, with a 20-pixel margin on every side.
            mCcsBaseButton.getLayoutParams().width = (bounds.width() >= bounds.height() ? bounds.width() : bounds.height());
            mCcsBaseButton.getLayoutParams().topMargin = GUTTER;
            mCcsBaseButton.getLayoutParams().leftMargin = GUTTER;
            mCcsBaseButton.getLayoutParams().rightMargin = GUTTER;
            mCcsBaseButton.getLayoutParams().bottomMargin = GUTTER;

            startAnimation();
            showButtonCallback.onSuccess();
        }
    }

    /**
     * The set is cancelled only if it has started, and both references are dropped, so a repeated
     * call does nothing more.
     */
    public void stopAnimation() {
        if (mAnimatorSet != null) {
            if (mAnimatorSet.isStarted()) {
                mAnimatorSet.cancel();
            }
            mAnimatorSet = null;
        }
        if (mAnimatorListener != null) {
            mAnimatorListener.cancel();
        }
        mAnimatorListener = null;
    }

    /**
     * Requires that show() has run earlier, because mStoredInstance is used without a null check.
     * Unlike a tap, this does not clear mAnimatorSet.
     */
    public synchronized void hide() {
        if (Thread.currentThread() != mStoredInstance.getMainLooper().getThread()) {
            bfgLog.e(TAG, "Failed to hide button - API must be called from UI thread");
        } else {
            mIsShowing = false;
            if (mAnimatorListener != null) {
                mAnimatorListener.cancel();
            }
            bfgLog.debug(TAG, "Dismissing dialog now " + mDialog);
            // A show() that failed left no dialog.
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Holds the button weakly so a click listener on the image does not keep the button alive;
     * once the button is collected, a click only logs.
     */
    private static class ButtonImageOnClickListener implements View.OnClickListener {
        WeakReference<bfgCcsDialogButton> mDialogButtonRef;

        protected ButtonImageOnClickListener(bfgCcsDialogButton dialogButton) {
            mDialogButtonRef = new WeakReference<bfgCcsDialogButton>(dialogButton);
        }

        @Override
        public void onClick(View v) {
            bfgCcsDialogButton dialogButton = mDialogButtonRef.get();
            if (dialogButton == null) {
                bfgLog.w(TAG, "Clicked CCS button is invalid");
            } else {
                // The state is cleared, the animation stopped and the dialog dismissed before the
                // listener runs, so the listener already sees isShowing() as false.
                dialogButton.mIsShowing = false;
                dialogButton.stopAnimation();
                dialogButton.mDialog.dismiss();
                if (dialogButton.mOnTapListener != null) {
                    dialogButton.mOnTapListener.onCcsButtonTapped(dialogButton);
                }
            }
        }
    }

}
