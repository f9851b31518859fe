package com.ralverex.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.log.FriendsLog;

import java.io.File;
import java.util.ArrayList;

//
//  Contains methods useful for dealing with Android native images classes
//

public class ImageHelper
{
    public static final String TAG = ImageHelper.class.getSimpleName();

    // GetBitmapFromResources - loads the image resource as an unscaled Android Bitmap.
    // Parameters:
    // 		context - the application context.
    // 		resource - an int reference to a bitmap object in our resources (Ex R.drawable.ImageResourceName). (and not the name of the resource!)
    // Returns - a Bitmap containing the loaded image.
    public static Bitmap GetBitmapFromResources(Context context, @DrawableRes int resource)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this the decoder rescales the image to the screen density, so the pixel frame
        // offsets and sizes used by CreateFrames would no longer line up with the source image.
        options.inScaled = false;

        return BitmapFactory.decodeResource(context.getResources(), resource, options);
    }

    // CreateFrames - loads the requested image resource and separates it into frames.
    // Views support only bitmap drawables, hence we extract bitmap parts out of
    // that resource and put them in individual bitmaps.
    // 
    // Parameters:
    // 		context - application context (used to access android service - like getResources etc.)
    // 		resource - the resource we want to get as a set of frames
    // 		frameOriginalSize - specifies the size (in pixels) of a single frame within the resource.
    // 		framesCount - specifies how many frames (columns and rows) are contained in this resource.
    //          if null, it is computed from the bitmap size and the frame size.
    // 		angleInDegrees - if not 0, each extracted frame is rotated by this angle.
    // Returns - a list of drawables extracted from the given resource, row by row.
    public static ArrayList<Drawable> CreateFrames(Context context, @DrawableRes int resource,
                                                   PointInt frameOriginalSize, PointInt framesCount, float angleInDegrees)
    {
        // Get Bitmap
        Bitmap frameSetBitmap = GetBitmapFromResources(context, resource);

        // if frames count was null, then create it specifying each frame as such that fits into his original size
        if(framesCount == null)
        {
            // Integer division drops partial frames at the edges, e.g. a 250 px wide image with 64
            // px frames yields 3 columns and the last 58 px are ignored.
            int frameCountX = frameSetBitmap.getWidth() / frameOriginalSize.X;
            int frameCountY = frameSetBitmap.getHeight() / frameOriginalSize.Y;
            framesCount = new PointInt(frameCountX, frameCountY);
        }

        // Convert each frame to drawable.
        ArrayList<Drawable> frames = new ArrayList<Drawable>();
        // Frames are appended row by row, left to right, so frame index = y * columns + x; for 4
        // columns, frame (x=1, y=2) lands at index 9.
        for (int y = 0; y < framesCount.Y; y++)
        {
            for (int x = 0; x < framesCount.X; x++)
            {
                // The offset is the frame size times the column index, e.g. 64 * 3 = 192.
                int bitmapX = frameOriginalSize.X * x;
                int bitmapY = frameOriginalSize.Y * y;

                Bitmap extractedPart = null;

                // Take the desired part of the resource bitmap
                if(angleInDegrees != 0.0f)
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angleInDegrees);

                    // With a rotation matrix the returned bitmap can be larger than the frame,
                    // since it is sized to hold the rotated rectangle; for 90 degrees the width
                    // and height are swapped.
                    extractedPart = Bitmap.createBitmap(frameSetBitmap, bitmapX, bitmapY, frameOriginalSize.X, frameOriginalSize.Y, matrix, true);
                }
                else
                {
                    // The requested rectangle must lie inside the source bitmap, otherwise
                    // createBitmap throws; an explicit framesCount larger than the image allows
                    // will fail here.
                    extractedPart = Bitmap.createBitmap(frameSetBitmap, bitmapX, bitmapY, frameOriginalSize.X, frameOriginalSize.Y);
                }

                // Convert to a drawable!
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), extractedPart);
                frames.add(drawable);
            }
        }

        // Return the extracted drawables.
        return frames;
    }

    // UpdateImageViewLayout - updates the layout (location and size) of a given image view.
    // 
    // Parameters:
    // 		imageView - the image, its location and size we want to update.
    // 		newImageTopLeftLocation - the new top left corner location of the image.
    // 		newImageSize - the new size of the image.
    // Returns - nothing.
    public static void UpdateImageViewLayout(ImageView imageView, PointInt newImageTopLeftLocation, PointInt newImageSize)
    {
        // Update location.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins act as a top-left position only when the view's parent is a FrameLayout,
        // because these are FrameLayout params.
        layoutParams.leftMargin = newImageTopLeftLocation.X;
        layoutParams.topMargin = newImageTopLeftLocation.Y;

        imageView.setLayoutParams(layoutParams);

        // Update size.
        imageView.getLayoutParams().width = newImageSize.X;
        imageView.getLayoutParams().height = newImageSize.Y;

        imageView.requestLayout();
    }

    // StartViewAlphaAnimation - applies a constant alpha animation on a given view.
    // 
    // Parameters:
    // 		view - the view to apply the alpha animation on.
    // 		durationInMs - how much should the animation take in milliseconds.
    //      startAlpha - the starting alpha value.
    //      endAlpha - the ending alpha value.
    // Returns - none
    public static void StartViewAlphaAnimation(View view, long durationInMs, float startAlpha, float endAlpha)
    {
        Animation animation = new AlphaAnimation(startAlpha, endAlpha);

        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(durationInMs);

        view.startAnimation(animation);
    }

    // SaveWallpaperJpg - save jpg buffer data to the device's image gallery
    // 
    // Parameters:
    // 		jpg - jpg file data buffer
    //      mainActivity - activity used to access the content resolver
    // Returns - true if succeeded
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean SaveWallpaperJpg(byte[] jpg, Activity mainActivity)
    {
        Bitmap bmp = null;
        try
        {
            // decodeByteArray returns null rather than throwing when the data cannot be decoded;
            // that case is handled further down.
            bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        }
        catch (Exception e)
        {
            FriendsLog.e(TAG, "BitmapFactory.decodeByteArray exception", e);
            return false;
        }


        String state = Environment.getExternalStorageState();

        // The folders are created only when storage is mounted; mkdirs results are ignored, and
        // the save below runs whether or not they exist.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String picturesPath = rootPath + "/" + Environment.DIRECTORY_PICTURES;
            File directory = new File(picturesPath);
            if( !directory.isDirectory())
            {
                directory.mkdirs();
            }

            String targetPath = rootPath + "/" + Environment.DIRECTORY_DCIM + "/Camera";
            File dcimCamera = new File(targetPath);
            if( !dcimCamera.isDirectory() )
            {
                dcimCamera.mkdirs();
            }
        }

        String url = null;
        if( bmp == null )
        {
            FriendsLog.e(TAG, "SaveWallpaperJpg: bmp == null");
        }
        else
        {
            // insertImage returns null on failure, which becomes a false return; the bitmap is
            // recycled afterwards, so it must not be used after this call.
            url = MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(), bmp, "wallpaper", "" );
            bmp.recycle();
        }

        return (url != null);
    }
}
