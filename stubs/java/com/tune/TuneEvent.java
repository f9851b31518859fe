/*
 * Stand-in for the Tune SDK (not served): an event to measure, kept as given.
 */
package com.tune;

import java.util.Date;
import java.util.List;

public class TuneEvent {
    private final String mName;
    private double mRevenue;
    private String mCurrencyCode;
    private String mAdvertiserRefId;
    private String mAttribute1;
    private String mAttribute2;
    private String mAttribute3;
    private Date mDate1;
    private List<TuneEventItem> mEventItems;

    public TuneEvent(String name) {
        mName = name;
    }

    public TuneEvent withRevenue(double revenue) {
        mRevenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
        return this;
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId) {
        mAdvertiserRefId = advertiserRefId;
        return this;
    }

    public TuneEvent withAttribute1(String value) {
        mAttribute1 = value;
        return this;
    }

    public TuneEvent withAttribute2(String value) {
        mAttribute2 = value;
        return this;
    }

    public TuneEvent withAttribute3(String value) {
        mAttribute3 = value;
        return this;
    }

    public TuneEvent withDate1(Date date) {
        mDate1 = date;
        return this;
    }

    public TuneEvent withEventItems(List<TuneEventItem> eventItems) {
        mEventItems = eventItems;
        return this;
    }

    public String getEventName() {
        return mName;
    }

    public double getRevenue() {
        return mRevenue;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public List<TuneEventItem> getEventItems() {
        return mEventItems;
    }
}
