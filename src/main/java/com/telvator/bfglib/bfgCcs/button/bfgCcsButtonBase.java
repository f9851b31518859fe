/*
 * Animates a CCS button's image by scaling, moving or rotating it, and picks one of four effects
 * from the button parameters held in the placement parameter. The animators target a
 * bfgCcsButtonBaseDisplayParams object rather than a view, and ObjectAnimator reaches the image by
 * calling that object's setScaleX, setScaleY, setY or setRotation setters. Callers must supply a
 * placement parameter, through the first constructor or setPlacementParam, before startAnimation
 * can do anything. Between runs, a ButtonAnimatorListener waits out the repeat interval on its own
 * background thread and then restarts the set on the UI thread.
 */
package com.telvator.bfglib.bfgCcs.button;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.telvator.bfglib.bfgCcs.manager.bfgCcsPlacementParam;
import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Base view for CCS buttons, providing the button animations.
 *
 */
public class bfgCcsButtonBase extends FrameLayout {
    private static final String TAG = bfgCcsButtonBase.class.getSimpleName();
    private static final String SCALE_X = "scaleX";
    private static final String SCALE_Y = "scaleY";

    /**
     * Animation target; each constructor creates one, and it reaches the image only after its
     * image view has been set.
     */
    protected final bfgCcsButtonBaseDisplayParams mCcsBaseButton;
    /**
     * Rebuilt on every startAnimation call; the listener restarts the set it was given, not
     * whatever this field holds later.
     */
    protected AnimatorSet mAnimatorSet;
    private bfgCcsPlacementParam mPlacementParam;
    /**
     * Only stored and returned here; setBounds is synchronized but getBounds is not.
     */
    private Rect mBounds;
    protected ButtonAnimatorListener mAnimatorListener;

    /**
     * Replays a finished animation set after a fixed pause, waiting on a background handler thread
     * so the pause never blocks the UI thread.
     */
    protected class ButtonAnimatorListener implements Animator.AnimatorListener {
        private final AnimatorSet mSet;
        private final HandlerThread mSleepThread;
        private final Handler mHandler;
        /**
         * Pause between replays in milliseconds; zero or less turns replay off.
         */
        private final long mFrequency;

        private ButtonAnimatorListener(AnimatorSet animatorSet, long repeatFrequency) {
            mSet = animatorSet;
            mFrequency = repeatFrequency;
            // Each listener starts its own thread; cancel() ends it.
            mSleepThread = new HandlerThread("animation sleep");
            mSleepThread.start();
            mHandler = new Handler(mSleepThread.getLooper());
        }

        /**
         * Interrupting the thread breaks the Thread.sleep between replays, which ends the repeat
         * cycle, and quitting its looper ends the thread.
         */
        public void cancel() {
            // We are sleeping, so interrupt the thread.
            mSleepThread.interrupt();
            mSleepThread.quit();
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // If there is a frequency greater than 0, play the animation again.
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        if (mFrequency > 0) {
                            // Sleeps on the handler thread, so a frequency of 5 seconds in the
                            // JSON gives 5000 ms here. The same set is then started again, and
                            // when it ends this runs again, until the thread is interrupted or
                            // quit.
                            Thread.sleep(mFrequency);
                            // The view's context must be an Activity to reach its UI thread; any
                            // other context lands in the ClassCastException handler and replay
                            // stops.
                            Activity activity = (Activity) bfgCcsButtonBase.this.getContext();

                            // The restart goes back to the UI thread because the animators change
                            // a view.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mSet.start();
                                }
                            });
                        }
                    } catch (InterruptedException ex) {
                        // Reached when cancel or onAnimationCancel interrupts the sleep; the set
                        // is then not restarted.
                        bfgLog.debug(TAG, "Animation interrupted");
                    } catch (ClassCastException ex) {
                        bfgLog.e(TAG, "Animation failed due to bad context", ex);
                    } catch (NullPointerException ex) {
                        bfgLog.e(TAG, "Animation failed due to NPE", ex);
                    }
                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // We are sleeping, so interrupt the thread.
            mSleepThread.interrupt();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Only this constructor sets the placement parameter; views built from XML need
     * setPlacementParam before startAnimation does anything.
     */
    public bfgCcsButtonBase(Context context, bfgCcsPlacementParam placementParam) {
        super(context);
        mPlacementParam = placementParam;
        mCcsBaseButton = new bfgCcsButtonBaseDisplayParams();
    }

    public bfgCcsButtonBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mCcsBaseButton = new bfgCcsButtonBaseDisplayParams();
    }

    public bfgCcsButtonBase(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mCcsBaseButton = new bfgCcsButtonBaseDisplayParams();
    }

    /**
     * Get the current bounds for the view.
     * @return current bounds for the mView
     */
    public Rect getBounds() {
        return mBounds;
    }

    /**
     * Sets the bounds for the mView
     * @param bounds  the bounds
     */
    public synchronized void setBounds(Rect bounds) {
        mBounds = bounds;
    }

    public bfgCcsPlacementParam getPlacementParam() {
        return mPlacementParam;
    }

    public synchronized void setPlacementParam(bfgCcsPlacementParam param) {
        mPlacementParam = param;
    }

    /**
     * Builds a fresh AnimatorSet for the configured type and starts it. It is synchronized with
     * setPlacementParam, so the parameter cannot change while the set is being built.
     */
    protected synchronized void startAnimation() {
        if (null == mPlacementParam) {
            bfgLog.w(TAG, "Unable to start animation - no placement params");
        } else {
            bfgCcsButtonParam ccsButtonParam = mPlacementParam.getCcsButtonParam();
            if (null == ccsButtonParam) {
                bfgLog.w(TAG, "Unable to start animation - no button params");
            } else {
                if (null == mCcsBaseButton) {
                    bfgLog.w(TAG, "Unable to start animation - no button");
                } else {
                    mAnimatorSet = new AnimatorSet();

                    final bfgCcsAnimationType animationType = ccsButtonParam.getAnimationType();
                    final long animationFrequency = ccsButtonParam.getAnimationFrequencyInMilliSeconds();
                    switch (animationType) {
                        // Pulse: scale grows from 1 to 1.15 over 500 ms, then shrinks back over
                        // 500 ms, one second per run.
                        case bfgCcsAnimationTypePulse:
                            AnimatorSet growSet = new AnimatorSet();
                            ObjectAnimator growAnimatorX = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, 1f, 1.15f);
                            ObjectAnimator growAnimatorY = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, 1f, 1.15f);
                            growSet.setDuration(500);
                            growSet.setInterpolator(new AccelerateDecelerateInterpolator());
                            growSet.playTogether(growAnimatorX, growAnimatorY);

                            AnimatorSet shrinkSet = new AnimatorSet();
                            ObjectAnimator shrinkAnimatorX = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, 1.15f, 1f);
                            ObjectAnimator shrinkAnimatorY = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, 1.15f, 1f);
                            shrinkSet.setDuration(500);
                            shrinkSet.setInterpolator(new AccelerateDecelerateInterpolator());
                            shrinkSet.playTogether(shrinkAnimatorX, shrinkAnimatorY);

                            mAnimatorSet.playSequentially(growSet, shrinkSet);
                            break;

                        // Wiggle: squeezes to 0.85 wide by 1.1 tall over 300 ms, swings to 1.05 by
                        // 0.95 over 200 ms, then settles at 1 by 1 over 200 ms, 700 ms per run.
                        case bfgCcsAnimationTypeWiggle:
                            AnimatorSet upSet = new AnimatorSet();
                            ObjectAnimator upAX = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, 1, .85f);
                            ObjectAnimator upAY = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, 1, 1.1f);
                            upSet.setDuration(300);
                            upSet.setInterpolator( new AnticipateInterpolator());
                            upSet.playTogether(upAX, upAY);

                            AnimatorSet bounceSet = new AnimatorSet();
                            ObjectAnimator bounceAX = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, .85f, 1.05f);
                            ObjectAnimator bounceAY = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, 1.1f, .95f);
                            bounceSet.setDuration(200);
                            bounceSet.setInterpolator(new LinearInterpolator());
                            bounceSet.playTogether(bounceAX, bounceAY);

                            AnimatorSet endSet = new AnimatorSet();
                            ObjectAnimator endX = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_X, 1.05f, 1);
                            ObjectAnimator endY = ObjectAnimator.ofFloat(mCcsBaseButton, SCALE_Y, .95f, 1);
                            endSet.setDuration(200);
                            endSet.setInterpolator(new OvershootInterpolator());
                            endSet.playTogether(endX, endY);

                            mAnimatorSet.playSequentially(upSet, bounceSet, endSet);
                            break;

                        // Bounce: moves the image's y from its top margin to 30 pixels above it
                        // and back over 1000 ms; with a top margin of 100 the path is 100, 70,
                        // 100.
                        case bfgCcsAnimationTypeBounce:
                            float topMargin = mCcsBaseButton.getLayoutParams().topMargin;
                            ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(
                                    mCcsBaseButton, "y", topMargin, topMargin - 30.0f, topMargin);
                            mAnimatorSet.setDuration(1000);
                            mAnimatorSet.setInterpolator(new BounceInterpolator());
                            mAnimatorSet.play(bounceAnim);
                            break;

                        // Shake: rotates from 0 to 20 degrees and back over 1100 ms.
                        case bfgCcsAnimationTypeShake:
                            ObjectAnimator shakeAnim = ObjectAnimator.ofFloat(
                                    mCcsBaseButton, "rotation", 0, 20, 0);
                            mAnimatorSet.setDuration(1100);
                            mAnimatorSet.setInterpolator(new OvershootInterpolator());
                            mAnimatorSet.play(shakeAnim);
                            break;

                        // bfgCcsAnimationTypeNone adds no child animators, so the set still gets a
                        // listener and is started with nothing to play.
                        default:
                            break;

                    }
                    // The listener of an earlier start is replaced, so its thread is ended first.
                    if (mAnimatorListener != null) {
                        mAnimatorListener.cancel();
                    }
                    // The new listener restarts this set at the frequency read above, which is 300
                    // ms when no frequency was stored.
                    mAnimatorListener = new ButtonAnimatorListener(mAnimatorSet, animationFrequency);
                    mAnimatorSet.addListener(mAnimatorListener);

                    mAnimatorSet.start();
                }
            }
        }
    }
}
