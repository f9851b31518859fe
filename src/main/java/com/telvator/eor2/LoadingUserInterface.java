/*
 * Loading screen built on LoadingAnimationUserInterfaceBase. The constructor fills the inherited
 * fields: the main image chosen by device language, the animation drawable, 24 frames per second,
 * a 76 by 76 frame size, a user scale of 3 and a position offset of (2, -9).
 * InitImageAnimationLayout has the inherited _calculated object compute the animation's real size
 * and then its location from center. It then applies both values to the animation image view.
 */
package com.telvator.eor2;

import android.support.annotation.DrawableRes;

import com.ralverex.graphics.ImageHelper;
import com.ralverex.graphics.PointInt;
import com.ralverex.longoperation.LoadingAnimationUserInterfaceBase;

import java.util.Locale;

public class LoadingUserInterface extends LoadingAnimationUserInterfaceBase {
    @Override
    protected void InitImageAnimationLayout() {
        _calculated.CalculateImageAnimationRealSize();
        _calculated.CalculateImageAnimationLocationFromCenter();
        ImageHelper.UpdateImageViewLayout(_imageAnimation, _calculated.imageAnimationLocation, _calculated.imageAnimationRealSize);
    }

    public LoadingUserInterface() {
        _drawableMainResourceId = getMainResourceId();
        _drawableAnimationResourceId = R.drawable.loading_animation;

        _animationFps = 24;
        _animationFrameOriginalSize = new PointInt(76, 76);
        _animationImageUserScale = 3f;
        _animationImageDPositionFromTopLeft = new PointInt(2, -9);
    }

    @DrawableRes
    private static int getMainResourceId() {
        int result;
        // Uses the default Locale's language code, so "ja" selects the _jp drawable. Other codes,
        // including "en", use loading_01.
        switch (Locale.getDefault().getLanguage()) {
            case "de":
                result = R.drawable.loading_01_de;
                break;
            case "fr":
                result = R.drawable.loading_01_fr;
                break;
            case "ru":
                result = R.drawable.loading_01_ru;
                break;
            case "ja":
                result = R.drawable.loading_01_jp;
                break;
            default:
                result = R.drawable.loading_01;
                break;
        }
        return result;
    }

    @Override
    protected boolean IsEnabled() {
        // Returns true, so this loading screen is always enabled.
        return true;
    }
}
