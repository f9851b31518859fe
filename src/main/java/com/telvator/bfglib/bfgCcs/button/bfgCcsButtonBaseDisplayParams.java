/*
 * Stands between the CCS button animations and the button's ImageView. Each setter forwards one
 * position, scale or rotation value, or the layout parameters, to the image view, and
 * getLayoutParams reads them back. Until setImageView is called, every call only logs a warning
 * and changes nothing, and getLayoutParams returns null.
 */
package com.telvator.bfglib.bfgCcs.button;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Forwards position, scale and rotation values to the CCS button's image view.
 *
 */
public class bfgCcsButtonBaseDisplayParams {
    private static final String TAG = bfgCcsButtonBaseDisplayParams.class.getSimpleName();
    private ImageView mButtonImageView;

    /**
     * Must be called before animations run; the setter names below match the property strings
     * ObjectAnimator resolves, such as scaleX, y and rotation.
     */
    public void setImageView(ImageView buttonImageView) {
        mButtonImageView = buttonImageView;
    }

    /**
     * Casts to FrameLayout.LayoutParams, so the image view must sit in a FrameLayout; the Bounce
     * animation reads topMargin from this result.
     */
    public FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams layoutParams = null;
        if (null != mButtonImageView) {
            layoutParams = (FrameLayout.LayoutParams) mButtonImageView.getLayoutParams();
        } else {
            bfgLog.w(TAG, "Tried to get layout params but buttonImageView is not set");
        }
        return layoutParams;
    }

    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
            if (null != mButtonImageView) {
                mButtonImageView.setLayoutParams(layoutParams);
            } else {
                bfgLog.w(TAG, "Tried to set layout params but buttonImageView is not set");
            }
   }

    /**
     * Called by ObjectAnimator for the y property, in pixels.
     */
    public void setY(float y) {
        if (null != mButtonImageView) {
            mButtonImageView.setY(y);
        } else {
            bfgLog.w(TAG, "Tried to set Y position but buttonImageView is not set");
        }
    }

   public void setX(float x) {
       if (null != mButtonImageView) {
           mButtonImageView.setX(x);
       } else {
           bfgLog.w(TAG, "Tried to set X position but buttonImageView is not set");
       }
   }

    public void setScaleY(float y) {
        if (null != mButtonImageView) {
            mButtonImageView.setScaleY(y);
        } else {
            bfgLog.w(TAG, "Tried to set Y scale but buttonImageView is not set");
        }
    }

    public void setScaleX(float x) {
        if (null != mButtonImageView) {
            mButtonImageView.setScaleX(x);
        } else {
            bfgLog.w(TAG, "Tried to set X scale but buttonImageView is not set");
        }
    }

    public void setRotationY(float rotationY) {
        if (null != mButtonImageView) {
            mButtonImageView.setRotationY(rotationY);
        } else {
            bfgLog.w(TAG, "Tried to set Y rotation but buttonImageView is not set");
        }
    }

    public void setRotationX(float rotationX) {
        if (null != mButtonImageView) {
            mButtonImageView.setRotationX(rotationX);
        } else {
            bfgLog.w(TAG, "Tried to set X rotation but buttonImageView is not set");
        }

    }

    /**
     * Called by ObjectAnimator for the rotation property, in degrees.
     */
    public void setRotation(float rotation) {
        if (null != mButtonImageView) {
            mButtonImageView.setRotation(rotation);
        } else {
            bfgLog.w(TAG, "Tried to set rotation but buttonImageView is not set");
        }
    }
}
