/*
 * Parses the top-level CCS configuration JSON into a version, a bundle id and a list of
 * placements. Each placement object is handed to bfgCcsPlacementParam, and only the ones that
 * parse are kept. The JSON constructor stores the result in isValid(); the no-argument constructor
 * leaves it false.
 */
package com.telvator.bfglib.bfgCcs.manager;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class bfgCcsConfigParam {

    private static final String TAG = bfgCcsConfigParam.class.getName();

    private boolean mIsValid;

    private String mVersion;
    private String mBundleId;
    private List<bfgCcsPlacementParam> mPlacements = new ArrayList<bfgCcsPlacementParam>();

    public boolean isValid() {
        return mIsValid;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getBundleId() {
        return mBundleId;
    }

    public List<bfgCcsPlacementParam> getPlacements() {
        return mPlacements;
    }

    public bfgCcsConfigParam() {}

    public bfgCcsConfigParam(JSONObject json) {
        // json must not be null, since setValuesFromJSON calls methods on it directly.
        mIsValid = setValuesFromJSON(json);
    }

    public boolean setValuesFromJSON(JSONObject json) {
        // returning true means json parsed properly and has values required to use CCS

        // A null fallback makes a missing key come back null.
        mVersion = json.optString("version", null);
        if (mVersion == null) {
            bfgLog.e(TAG, "Unable to configure CCS: invalid configuration JSON - no version");
            return false;
        }
        mBundleId = json.optString("bundleId", null);
        if (mBundleId == null) {
            bfgLog.e(TAG, "Unable to configure CCS: invalid configuration JSON - no bundleId");
            return false;
        }

        JSONArray placementsJSON = json.optJSONArray("placements");
        if (placementsJSON == null) {
            bfgLog.e(TAG, "Unable to configure CCS: invalid configuration JSON - no placements");
            return false;
        }

        // Counts only the kept placements, so indices have no gaps: entries good, bad, good get
        // indices 0 and 1.
        int index = 0;
        for (int i = 0; i < placementsJSON.length(); i++) {

            // A non-object entry comes back null and is skipped.
            JSONObject placementJSON = placementsJSON.optJSONObject(i);
            if (placementJSON != null) {
                bfgCcsPlacementParam ccsPlacement = new bfgCcsPlacementParam();
                if (ccsPlacement.setValuesFromJSON(placementJSON)) {
                    ccsPlacement.setPlacementIndex(index);
                    // The list is never cleared, so a second call appends to the placements from
                    // the first.
                    mPlacements.add(ccsPlacement);
                    index++;
                }
            }

        }

        // An empty array, or one with no parsable placement, gives false even though the version
        // and bundle id are already set.
        return index > 0;
    }

}
