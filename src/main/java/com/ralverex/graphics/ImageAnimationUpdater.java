package com.ralverex.graphics;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Plays frames on an image view: each Update shows the frame due at the given frame rate, counted
 * from the first Update, looping over the frames.
 */
public class ImageAnimationUpdater {
    private final ImageView _imageView;
    private final ArrayList<Drawable> _frames;
    private final int _framesCount;
    private final int _fps;
    private long _startTimeInMs = -1;
    private int _currentFrame = -1;

    public ImageAnimationUpdater(ImageView imageView, ArrayList<Drawable> frames, int framesCount, int fps) {
        _imageView = imageView;
        // The list must hold at least framesCount drawables, or get throws at the index it
        // reaches.
        _frames = frames;
        _framesCount = framesCount;
        _fps = fps;
    }

    /**
     * Called on the UI thread; the image is changed only when another frame is due.
     */
    public void Update() {
        // With no frames, nothing is shown and the clock does not start.
        if (_framesCount <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (_startTimeInMs < 0) {
            _startTimeInMs = now;
        }
        // For example, at 10 fps with 4 frames, 1250 ms after the first Update gives 1250 * 10 /
        // 1000 = 12, and 12 % 4 = frame 0. The arithmetic is done in long before the cast.
        int frame = (int) (((now - _startTimeInMs) * _fps / 1000) % _framesCount);
        if (frame != _currentFrame) {
            _currentFrame = frame;
            _imageView.setImageDrawable(_frames.get(frame));
        }
    }
}
