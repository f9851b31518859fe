/*
 * Holds one placement's settings. The name and nested button parameters are parsed from JSON. The
 * index and channel source id are set by callers, along with a load-failure flag. The parse
 * requires a placementName and a ccsButton object and copies the name into the button parameters.
 * isValidPlacement() checks the flag, the name and the button's validity when it is called.
 */
package com.telvator.bfglib.bfgCcs.manager;

import android.text.TextUtils;

import com.telvator.bfglib.bfgCcs.button.bfgCcsButtonParam;
import com.telvator.bfglib.bfgutils.bfgLog;

import org.json.JSONObject;

public class bfgCcsPlacementParam {

    private static final String TAG = bfgCcsPlacementParam.class.getSimpleName();

    /**
     * Set by bfgCcsConfigParam in the order placements parsed successfully, starting at 0.
     */
    private int mPlacementIndex;
    private String mChannelSourceId;
    private boolean mHasLoadFailed;

    private String mPlacementName;
    private bfgCcsButtonParam mSubParamButtonParam;

    public bfgCcsButtonParam getCcsButtonParam() {
        return mSubParamButtonParam;
    }

    public String getPlacementName() {
        return mPlacementName;
    }

    /**
     * Returns the same object as getCcsButtonParam().
     */
    public bfgCcsButtonParam getSubParamButtonParam() {
        return mSubParamButtonParam;
    }

    public String getChannelSourceId() {
        return mChannelSourceId;
    }
    public void setChannelSourceId(String channelSourceId) {
        mChannelSourceId = channelSourceId;
    }

    public int getPlacementIndex() {
        return mPlacementIndex;
    }
    public void setPlacementIndex(int placementIndex) {
        mPlacementIndex = placementIndex;
    }

    public boolean hasLoadFailed() {
        return mHasLoadFailed;
    }
    public void setHasLoadFailed(boolean hasLoadFailed) {
        mHasLoadFailed = hasLoadFailed;
    }

    /**
     * Dereferences the button parameters, so setValuesFromJSON must have run first; a true
     * load-failure flag makes the result false whatever the name and button hold.
     */
    public boolean isValidPlacement() {
        return (mHasLoadFailed == false &&
                !TextUtils.isEmpty(mPlacementName) &&
                mSubParamButtonParam.isValidCcsButton());
    }

    public boolean setValuesFromJSON(JSONObject json) {
        // returning true means json parsed properly and has values required to use this placement

        // A missing key comes back null; an empty name is caught later by isValidPlacement.
        mPlacementName = json.optString("placementName", null);
        if (mPlacementName == null) {
            bfgLog.e(TAG, "Unable to configure CCS placement: invalid configuration JSON - no placementName");
            return false;
        }

        // Created before the ccsButton check, so after a failed parse the field is non-null but
        // holds no parsed values.
        mSubParamButtonParam = new bfgCcsButtonParam();
        JSONObject ccsButtonJSON = json.optJSONObject("ccsButton");
        if (ccsButtonJSON == null) {
            bfgLog.e(TAG, "Unable to configure CCS placement: invalid configuration JSON - no ccsButton object for " + mPlacementName);
            return false;
        }
        if (!mSubParamButtonParam.setValuesFromJSON(ccsButtonJSON)) {
            bfgLog.e(TAG, "Unable to configure CCS placement: invalid configuration JSON for " + mPlacementName);
            return false;
        }
        // Reached only after the button parse succeeds, so a failed placement leaves the button
        // without a name.
        mSubParamButtonParam.setPlacementName(mPlacementName);

        return true;
    }

}
