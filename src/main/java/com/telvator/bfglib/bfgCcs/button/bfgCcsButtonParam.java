/*
 * Holds one CCS button's configuration parsed from JSON: the image source URL and a map with the
 * animation type string and repeat frequency, plus a Bitmap and placement name set afterwards.
 * setValuesFromJSON fills the fields. The getters turn the stored type into a bfgCcsAnimationType
 * and the frequency from seconds into milliseconds for bfgCcsButtonBase. isValidCcsButton and
 * getImageName both reparse the URL on each call.
 */
package com.telvator.bfglib.bfgCcs.button;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class bfgCcsButtonParam {
    private static final String TAG = bfgCcsButtonParam.class.getSimpleName();

    private static final String PARAM_KEY_IMAGE_SOURCE_URL = "imageSourceURL";

    private static final String PARAM_KEY_ANIMATION = "animation";
    private static final String ANIMATION_KEY_TYPE = "type";
    private static final String ANIMATION_KEY_FREQUENCY = "frequency";

    private String mImageSourceURL;
    private String mPlacementName;

    private static final String ANIMATION_TYPE_NONE = "none";
    private static final String ANIMATION_TYPE_PULSE = "pulse";
    private static final String ANIMATION_TYPE_WIGGLE = "wiggle";
    private static final String ANIMATION_TYPE_BOUNCE = "bounce";
    private static final String ANIMATION_TYPE_SHAKE = "shake";
    private Bitmap mImage;

    /**
     * Holds the type as a String and the frequency as an Integer number of seconds;
     * getAnimationFrequencyInMilliSeconds casts to Integer on that basis.
     */
    private Map<String, Object> mAnimation = new HashMap<String, Object>();

    /**
     * Leaves every field empty, so the type reads as none and the frequency as 300 ms until values
     * are set.
     */
    public bfgCcsButtonParam() {
    }

    public bfgCcsButtonParam(JSONObject ccsJSON) {
        setValuesFromJSON(ccsJSON);
    }

    public void setImage(Bitmap image) {
        mImage = image;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public String getImageSourceUrl() {
        return mImageSourceURL;
    }

    /**
     * Matches case-insensitively, so Pulse and PULSE both give the pulse type; none, an empty
     * string or any unknown word gives bfgCcsAnimationTypeNone.
     */
    public bfgCcsAnimationType getAnimationType() {
        bfgCcsAnimationType returnType = bfgCcsAnimationType.bfgCcsAnimationTypeNone;
        if (mAnimation.containsKey(ANIMATION_KEY_TYPE)) {
            String animationType = mAnimation.get(ANIMATION_KEY_TYPE).toString().toLowerCase();
            if (!TextUtils.isEmpty(animationType)) {
                if (animationType.equals(ANIMATION_TYPE_PULSE)) {
                    returnType = bfgCcsAnimationType.bfgCcsAnimationTypePulse;
                } else if (animationType.equals(ANIMATION_TYPE_WIGGLE)) {
                    returnType = bfgCcsAnimationType.bfgCcsAnimationTypeWiggle;
                } else if (animationType.equals(ANIMATION_TYPE_BOUNCE)) {
                    returnType = bfgCcsAnimationType.bfgCcsAnimationTypeBounce;
                } else if (animationType.equals(ANIMATION_TYPE_SHAKE)) {
                    returnType = bfgCcsAnimationType.bfgCcsAnimationTypeShake;
                }
            }
        }
        return returnType;
    }

    /**
     * Unlike getAnimationType, this returns any non-empty value as lowercase text even when it
     * names no known animation, and none only when the type is missing or empty.
     */
    public String getAnimationTypeString() {
        String returnType = bfgCcsButtonParam.ANIMATION_TYPE_NONE;
        if (mAnimation.containsKey(ANIMATION_KEY_TYPE)) {
            returnType = mAnimation.get(ANIMATION_KEY_TYPE).toString().toLowerCase();
            if (TextUtils.isEmpty(returnType)) {
                returnType = bfgCcsButtonParam.ANIMATION_TYPE_NONE;
            }
        }
        return returnType;
    }

    public long getAnimationFrequencyInMilliSeconds() {
        // Default used when no frequency was stored.
        long animationFrequencyInMilliseconds = 300;
        if (mAnimation.containsKey(ANIMATION_KEY_FREQUENCY)) {
            // A stored 2 gives 2000 ms. The long multiplier keeps large values from overflowing
            // int: 3,000,000 seconds becomes 3,000,000,000 ms, which is beyond the int range.
            animationFrequencyInMilliseconds = ((Integer) mAnimation.get(ANIMATION_KEY_FREQUENCY)) * 1000L; // seconds to milliseconds
        }
        return animationFrequencyInMilliseconds;
    }

    /**
     * True only for a non-empty URL that java.net.URL can parse, which needs a protocol it knows;
     * an empty string stored by setValuesFromJSON fails here.
     */
    public boolean isValidCcsButton() {
        boolean isValid = !TextUtils.isEmpty(mImageSourceURL);
        if (isValid) {
            try {
                new URL(mImageSourceURL);
            } catch (MalformedURLException e) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * URL.getFile returns the path together with any query string, starting with a slash; an empty
     * or unparsable URL gives an empty string.
     */
    public String getImageName() {
        String imageName = "";
        if (!TextUtils.isEmpty(mImageSourceURL)) {
            try {
                URL url = new URL(mImageSourceURL);
                imageName = url.getFile();
            } catch (MalformedURLException e) {
                bfgLog.e(TAG, "Unable to get image name - URL is null", e);
            }
        }
        return imageName;
    }

    public void setPlacementName(String placementName) {
        mPlacementName = placementName;
    }

    public String getPlacementName() {
        return mPlacementName;
    }

    // This returns true if all fields were set successfully.
    public boolean setValuesFromJSON(JSONObject ccsJSON) {
        // Checks stop at the first missing value, so the animation map keeps whatever it held
        // before for later fields. The type is stored before the frequency is checked, so a false
        // return can still leave a new type in the map.
        boolean returnValue = true;
        // A missing key comes back null; an empty value passes this check.
        mImageSourceURL = ccsJSON.optString(PARAM_KEY_IMAGE_SOURCE_URL, null);
        if (null == mImageSourceURL) {
            returnValue = false;
            bfgLog.e(TAG, "Unable to configure CCS button: invalid configuration JSON - no imageSourceURL");
        } else {
            JSONObject animationDictionary = ccsJSON.optJSONObject(PARAM_KEY_ANIMATION);
            if (null == animationDictionary) {
                returnValue = false;
                bfgLog.e(TAG, "Unable to configure CCS button: invalid configuration JSON - no animation object");
            } else {
                String animationType = animationDictionary.optString(ANIMATION_KEY_TYPE, null);
                if (null == animationType) {
                    returnValue = false;
                    bfgLog.e(TAG, "Unable to configure CCS button: invalid configuration JSON - no animation type");
                } else {
                    mAnimation.put(ANIMATION_KEY_TYPE, animationType);
                    // optInt also accepts a numeric string and truncates a fractional number, so
                    // 2.7 gives 2; a missing or non-numeric value returns the MIN_VALUE sentinel,
                    // which counts as absent.
                    int animationFrequency = animationDictionary.optInt(ANIMATION_KEY_FREQUENCY, Integer.MIN_VALUE);
                    if (animationFrequency == Integer.MIN_VALUE) {
                        returnValue = false;
                        bfgLog.e(TAG, "Unable to configure CCS button: invalid configuration JSON - no animation frequency");
                    } else {
                        mAnimation.put(ANIMATION_KEY_FREQUENCY, animationFrequency);
                    }
                }
            }
        }
        return returnValue;
    }

}
