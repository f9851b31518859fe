/*
 * Stand-in for the sign-in service's picture loader (not served): it fetches nothing and shows a
 * plain placeholder colour in the avatar's place.
 */
package co.ravesocial.bigfishscenepack;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import co.ravesocial.sdk.RaveException;

public class BigFishProfilePictureLoader {
    private final ImageView mImageView;
    private int mImageSize;

    public BigFishProfilePictureLoader(Context context, ImageView imageView) {
        mImageView = imageView;
    }

    public void setImageSize(int imageSizeDp) {
        mImageSize = imageSizeDp;
    }

    public void loadProfilePicture(String pictureUrl) throws RaveException {
        if (mImageView == null) {
            throw new RaveException("No view for the picture " + pictureUrl);
        }
        mImageView.setImageDrawable(new ColorDrawable(0xFF607D8B));
        mImageView.setMinimumWidth(mImageSize);
    }
}
