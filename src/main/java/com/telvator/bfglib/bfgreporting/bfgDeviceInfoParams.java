package com.telvator.bfglib.bfgreporting;

import android.text.TextUtils;

import com.telvator.bfglib.bfgPush.bfgPushManager;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.security.NoSuchAlgorithmException;

/**
 *
 * Create a bfgDeviceInfoParams Object and use it to convert to a JSON String which can be put in the body of Rest request using the method
 * toJsonString()
 *
 *
 */
public class bfgDeviceInfoParams
{
    private static final String TAG = "bfgDeviceInfoParams";

    @Expose
    @SerializedName("googleAdvertisingId")
    public String googleAdvertisingId;

    @Expose
    @SerializedName("googleAdvertisingEnabled")
    public int googleAdvertisingEnabled;

    @Expose
    @SerializedName("amazonAdvertisingId")
    public String amazonAdvertisingId;

    @Expose
    @SerializedName("amazonAdvertisingEnabled")
    public int amazonAdvertisingEnabled;

    @Expose
    @SerializedName("raveId")
    public String raveId;

    @Expose
    @SerializedName("volatileRaveId")
    public String volatileRaveId;

    @Expose
    @SerializedName("bfgudid")
    public String bfgudid;

    @Expose
    @SerializedName("hmid")
    public String hmid;

    @Expose
    @SerializedName("androidId")
    public String androidId;

    @SerializedName("pushEnabled")
    private int pushEnabled; // 0 == false / 1 == true

    /**
     * Default Constructor, it gathers the advertising id and limit-ad-tracking state, raveId, bfgudid, hmid, androidId
     * and push state, and populates a bfgDeviceInfoParams object that can be subsequently converted to a JSON string.
     */
    public bfgDeviceInfoParams()
    {
        // Only one advertising id is filled: Google wins when present, and the Amazon fields stay
        // null and 0 in that case.
        if (bfgUtils.googleAid() != null) {
        	googleAdvertisingId = bfgUtils.googleAid();
            googleAdvertisingEnabled = bfgUtils.googleLimitAdTracking();
        } else if (bfgUtils.amazonAid() != null) {
        	amazonAdvertisingId = bfgUtils.amazonAid();
            amazonAdvertisingEnabled = bfgUtils.amazonLimitAdTracking();
        } else {
            bfgLog.e("bfgManager", "No Advertising Ids available for device info parameters");
        }
        raveId = bfgRaveInternal.sharedInstance().raveId();
        bfgudid = bfgUtils.bfgUDID();
        // map null raveID to the string "0"s
        if (TextUtils.isEmpty(raveId)) {
            raveId = "00000000000000000000000000000000";
        }
        hmid = bfgRaveInternal.sharedInstance().hmid();
        try
        {
            // If SHA-1 is unavailable, androidId stays null and the object is still built.
            androidId = bfgUtils.sha1StringAsHex(bfgUtils.getUniqueIdentifier());
        }
        catch (NoSuchAlgorithmException e)
        {
            bfgLog.e(TAG, "No such algorithm exception SHA1 encoding unique identifier.");
            e.printStackTrace();
        }
        pushEnabled = bfgPushManager.areNotificationsEnabled() ? 1 : 0;
    }

    /**
     * method toJsonString returns a JSON String representation of this bfgDeviceInfoParams object
     * @return String
     */
    public String toJsonString()
    {
        // Two exclusion strategies apply; the anonymous one drops hmid, so it is gathered but
        // never written to the JSON.
        Gson gson = new GsonBuilder().setExclusionStrategies(new bfgDeviceInfoExclusionStrat(),
                new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getName().equalsIgnoreCase("hmid");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create();
        return gson.toJson(this);
    }
}
