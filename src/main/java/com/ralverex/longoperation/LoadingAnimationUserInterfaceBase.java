/*
 * Shows a full-screen loading overlay made of a scaled main image and an animated image placed
 * over it. On the first Show it inflates a frame layout into the parent view and waits for the
 * first layout pass, because the overlay's size is only known then. After that pass it sizes and
 * places both images, builds the animation frames and starts a 16 ms timer that advances the
 * frames on the UI thread. Show and Hide only record the wanted visibility in _isVisible, and
 * UpdateVisibility ignores it until Init has run. Subclasses must set the resource ids, frame
 * size, offset, scale, angle and fps fields before calling Show.
 */
package com.ralverex.longoperation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.graphics.ImageAnimationUpdater;
import com.ralverex.graphics.ImageHelper;
import com.ralverex.graphics.PointInt;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.R;

public abstract class LoadingAnimationUserInterfaceBase implements LongOperationUserInterface {
    private static final String TAG = "LoadingAnimationUserInterfaceBase";

    /**
     * Created on the constructing thread; it delays setting GONE until a fade-out has finished,
     * and its queue is cleared whenever visibility is applied.
     */
    private final Handler _handler = new Handler();
    private boolean _isInited;

    private ViewGroup _parentView;
    private Activity _parentActivity;
    private FrameLayout _frameLayout;
    private ImageView _imageMain;
    protected ImageView _imageAnimation;

    /**
     * Wanted visibility from Show/Hide; during a fade-out, or before Init, the frame's real
     * visibility lags behind it.
     */
    private boolean _isVisible;

    /**
     * Non-null exactly while the animation timer runs; UpdateVisibility compares its null state
     * with _isVisible to detect changes.
     */
    private Timer _timerUpdate;

    protected final CalculatedValues _calculated = new CalculatedValues();

    @DrawableRes protected int _drawableMainResourceId;
    @DrawableRes protected int _drawableAnimationResourceId;

    /**
     * Size of one animation frame in unscaled design pixels; it is passed to
     * ImageHelper.CreateFrames and scaled by CalculateImageAnimationRealSize.
     */
    protected PointInt _animationFrameOriginalSize;
    /**
     * Offset of the animation image from the main image's top-left corner in design pixels,
     * multiplied by designResolutionScale before use.
     */
    protected PointInt _animationImageDPositionFromTopLeft;
    protected float _animationImageUserScale;
    protected float _animationAngleInDegrees;
    protected int _animationFps;

    private ImageAnimationUpdater _animationUpdater;

    protected LoadingAnimationUserInterfaceBase() {}

    /**
     * Must run after the frame has been measured, so it is only called from the layout listener;
     * main values come first because the animation size and location use designResolutionScale and
     * imageMainLocation.
     */
    private void Init() {
        _isInited = true;
        Bitmap bitmapMain = ImageHelper.GetBitmapFromResources(_parentView.getContext(), _drawableMainResourceId);
        _imageMain.setImageBitmap(bitmapMain);

        _calculated.CalculateImageMainValues(bitmapMain);
        ImageHelper.UpdateImageViewLayout(_imageMain, _calculated.imageMainLocation, _calculated.imageMainRealSize);

        InitImageAnimationLayout();

        ArrayList<Drawable> animationFrames = ImageHelper.CreateFrames(_parentView.getContext(), _drawableAnimationResourceId, _animationFrameOriginalSize, null, _animationAngleInDegrees);
        _animationUpdater = new ImageAnimationUpdater(_imageAnimation, animationFrames, animationFrames.size(), _animationFps);
    }
    /**
     * Overriding this to return false turns Show and Hide into no-ops, so no views are ever
     * created.
     */
    protected boolean IsEnabled() {
        return true;
    }
    /**
     * Subclasses may override this to place the animation differently, for example with
     * CalculateImageAnimationLocationFromCenter, but the real size must be computed before the
     * location.
     */
    protected void InitImageAnimationLayout() {
        _calculated.CalculateImageAnimationRealSize();
        _calculated.CalculateImageAnimationLocation();
        ImageHelper.UpdateImageViewLayout(_imageAnimation, _calculated.imageAnimationLocation, _calculated.imageAnimationRealSize);
    }

    @Override
    public void Show(Activity parentActivity, ViewGroup parentView, boolean isToFade) {
        if (!IsEnabled()) {
            return;
        }
        // Only the first call creates views; later calls ignore their parentActivity and
        // parentView arguments and go straight to SetLayoutVisible.
        if (_parentActivity == null) {
            _parentActivity = parentActivity;
            _parentView = parentView;
            LayoutInflater inflater = parentActivity.getLayoutInflater();

            _frameLayout = (FrameLayout) inflater.inflate(R.layout.layout_loading_animation, null, false);
            _parentView.addView(_frameLayout);
            _imageMain = _frameLayout.findViewById(R.id.imageMain);
            _imageAnimation = _frameLayout.findViewById(R.id.imageTop);

            _frameLayout.setVisibility(View.VISIBLE);

            // Sizes are known only after the first layout pass
            _frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayout(isToFade));
        }
        // Before Init has run, this only records _isVisible, because UpdateVisibility returns
        // early; the layout listener applies it later.
        SetLayoutVisible(true, isToFade);
    }

    @Override
    public void Hide(boolean isToFade) {
        if (!IsEnabled()) {
            return;
        }
        SetLayoutVisible(false, isToFade);
    }

    @Override
    public boolean IsVisible() {
        return IsLayoutVisible();
    }

    private void SetLayoutVisible(boolean isVisible, boolean isToFade) {
        _isVisible = isVisible;
        UpdateVisibility(isToFade);
    }
    private void UpdateVisibility(boolean isToFade) {
        // Returns early until Init has run and the views exist, so a Hide made before the first
        // layout is only remembered.
        if (!_isInited || _frameLayout == null || _imageMain == null || _imageAnimation == null) {
            return;
        }
        int currentVisibility = _isVisible ? View.VISIBLE : View.GONE;
        boolean isNeedUpdateVisibility = false;

        if (_frameLayout.getVisibility() != currentVisibility) {
            isNeedUpdateVisibility = true;
        }
        // Checking the timer catches a Show during a fade-out: the frame is still VISIBLE, but the
        // timer is already null, so the timer is restarted and the pending GONE is cancelled.
        if (_isVisible && _timerUpdate == null
         || !_isVisible && _timerUpdate != null) {
            isNeedUpdateVisibility = true;
        }

        if (isNeedUpdateVisibility) {
            if (_isVisible) {
                // The timer thread fires every 16 ms (about 60 times a second); Update then moves
                // the frame change onto the UI thread.
                _timerUpdate = new Timer();
                _timerUpdate.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Update();
                    }
                }, 16, 16);
            }
            else {
                if (_timerUpdate != null) {
                    _timerUpdate.cancel();
                }
                _timerUpdate = null;
            }
            if (isToFade) {
                final long showTransparentTime = 400;
                if (_isVisible) {
                    UpdateLayoutVisibility(0);
                    // Resumes from the current alpha if a fade-out left it below 0.9 (for example
                    // 0.4); otherwise it starts from 0, so a first show at alpha 1 still fades in.
                    final float alphaFrom = _frameLayout.getAlpha() < 0.9 ? _frameLayout.getAlpha() : 0;
                    ImageHelper.StartViewAlphaAnimation(_frameLayout, showTransparentTime, alphaFrom, 1);
                }
                else {
                    final float alphaFrom = _frameLayout.getAlpha();
                    ImageHelper.StartViewAlphaAnimation(_frameLayout, showTransparentTime, alphaFrom, 0);
                    // GONE is applied only after the 400 ms fade, so the fade-out stays visible
                    // until it ends.
                    UpdateLayoutVisibility(showTransparentTime);
                }
            }
            else {
                UpdateLayoutVisibility(0);
            }
        }
    }
    /**
     * Returns false before Show has inflated the views.
     */
    private boolean IsLayoutVisible() {
        return _imageMain != null && _frameLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs on the timer thread and once from the layout listener; the frame advance always goes
     * through runOnUiThread.
     */
    private void Update() {
        if (!_isInited || _frameLayout == null) {
            return;
        }

        if (IsLayoutVisible()) {
            _parentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (_animationUpdater != null) {
                        _animationUpdater.Update();
                    }
                }
            });
        }
    }

    /**
     * The runnable reads _isVisible when it runs, not when it is created.
     */
    private void UpdateLayoutVisibility(long delayInMs) {
        final Runnable updateVisibility = new Runnable() {
            @Override
            public void run() {
                final int resultVisibility = _isVisible ? View.VISIBLE : View.GONE;
                _frameLayout.setVisibility(resultVisibility);
            }
        };

        // Drops any pending delayed GONE, so an earlier fade-out cannot hide the overlay after a
        // later Show.
        _handler.removeCallbacksAndMessages(null);
        if (delayInMs == 0) {
            updateVisibility.run();
        }
        else {
            _handler.postDelayed(updateVisibility, delayInMs);
        }
    }

    /**
     * One-shot listener: it unregisters itself first, so Init runs once even though global layout
     * events keep firing.
     */
    private class GlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        private final boolean _isToFade;

        public GlobalLayout(boolean isToFade) {
            _isToFade = isToFade;
        }

        @Override
        public void onGlobalLayout() {
            RemoveOnGlobalLayout(_frameLayout);

            Init();

            // Applies the visibility recorded by Show or Hide calls made before layout, using the
            // fade flag from the first Show.
            UpdateVisibility(_isToFade);

            Update();
        }

        @SuppressLint("NewApi")
        public void RemoveOnGlobalLayout(FrameLayout container) {
            // removeOnGlobalLayoutListener exists from API 16; older devices need the deprecated
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            else {
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    /**
     * Holds layout results shared between Init and InitImageAnimationLayout; each method reads
     * fields that earlier ones filled.
     */
    public class CalculatedValues {
        public PointInt parentSize;
        public float designResolutionScale;
        public PointInt imageMainOriginalSize;
        public PointInt imageMainRealSize;
        public PointInt imageMainLocation;
        public PointInt imageAnimationRealSize;
        public PointInt imageAnimationLocation;

        protected CalculatedValues() {}
        public void CalculateImageMainValues(Bitmap bitmapMain) {
            parentSize = new PointInt(_frameLayout.getWidth(), _frameLayout.getHeight());
            // Swaps the sides so that X is always the longer side, giving landscape measures.
            if (parentSize.X < parentSize.Y) {
                parentSize = new PointInt(parentSize.Y, parentSize.X);
            }

            // Scales against a design height of 768: a 1920x1080 parent gives 1.40625, so a
            // 512x256 bitmap becomes 720x360, centered at (600, 360).
            designResolutionScale = parentSize.Y / 768f;
            imageMainOriginalSize = new PointInt(bitmapMain.getWidth(), bitmapMain.getHeight());

            imageMainRealSize = new PointInt((int)(imageMainOriginalSize.X * designResolutionScale), (int)(imageMainOriginalSize.Y * designResolutionScale));
            imageMainLocation = new PointInt((parentSize.X - imageMainRealSize.X) / 2, (parentSize.Y - imageMainRealSize.Y) / 2);
        }

        public void CalculateImageAnimationRealSize() {
            // Example: a 64x64 frame with scale 1.40625 and user scale 0.5 gives 45x45, with
            // truncation to int.
            imageAnimationRealSize = new PointInt(
                    (int) (_animationFrameOriginalSize.X * designResolutionScale * _animationImageUserScale),
                    (int) (_animationFrameOriginalSize.Y * designResolutionScale * _animationImageUserScale));
        }
        public void CalculateImageAnimationLocation() {
            // Example: offset (100, 50) scales to (140.625, 70.3125); added to (600, 360), it
            // truncates to (740, 430).
            imageAnimationLocation = new PointInt(
                    (int) (imageMainLocation.X + _animationImageDPositionFromTopLeft.X * designResolutionScale),
                    (int) (imageMainLocation.Y + _animationImageDPositionFromTopLeft.Y * designResolutionScale));
        }
        /**
         * Centers the animation on the main image before adding the scaled offset; it needs
         * imageAnimationRealSize computed first, and each half is an integer division.
         */
        public void CalculateImageAnimationLocationFromCenter() {
            imageAnimationLocation = new PointInt(
                    (int) (imageMainLocation.X + imageMainRealSize.X / 2 -imageAnimationRealSize.X / 2 + _animationImageDPositionFromTopLeft.X * designResolutionScale),
                    (int) (imageMainLocation.Y + imageMainRealSize.Y / 2 -imageAnimationRealSize.Y / 2 + _animationImageDPositionFromTopLeft.Y * designResolutionScale));

        }
    }

}
