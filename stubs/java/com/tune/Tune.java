/*
 * Stand-in for the Tune ad-attribution SDK (not served; the service is not rebuilt). It sends
 * nothing and keeps what it is given, so a run can read it.
 */
package com.tune;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tune {
    private static Tune sInstance;

    private final String mAdvertiserId;
    private final String mConversionKey;
    private String mUserId;
    private String mGoogleAdvertisingId;
    private boolean mGoogleLimitAdTracking;
    private String mAndroidId;
    private TuneListener mListener;
    private TuneDeeplinkListener mDeeplinkListener;
    private final List<TuneEvent> mMeasuredEvents = new ArrayList<TuneEvent>();

    private Tune(String advertiserId, String conversionKey) {
        mAdvertiserId = advertiserId;
        mConversionKey = conversionKey;
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        sInstance = new Tune(advertiserId, conversionKey);
        return sInstance;
    }

    public static synchronized Tune getInstance() {
        return sInstance;
    }

    public synchronized void setUserId(String userId) {
        mUserId = userId;
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    public synchronized void setGoogleAdvertisingId(String advertisingId, boolean isLimitAdTrackingEnabled) {
        mGoogleAdvertisingId = advertisingId;
        mGoogleLimitAdTracking = isLimitAdTrackingEnabled;
    }

    public synchronized void setAndroidId(String androidId) {
        mAndroidId = androidId;
    }

    public synchronized void setListener(TuneListener listener) {
        mListener = listener;
    }

    public synchronized TuneListener getListener() {
        return mListener;
    }

    public synchronized void registerDeeplinkListener(TuneDeeplinkListener listener) {
        mDeeplinkListener = listener;
    }

    public synchronized TuneDeeplinkListener getDeeplinkListener() {
        return mDeeplinkListener;
    }

    public synchronized void measureEvent(TuneEvent event) {
        mMeasuredEvents.add(event);
    }

    public synchronized List<TuneEvent> getMeasuredEvents() {
        return new ArrayList<TuneEvent>(mMeasuredEvents);
    }
}
