/*
 * Stand-in for the Tune SDK (not served): one item of an event, kept as given.
 */
package com.tune;

public class TuneEventItem {
    public final String itemname;
    public String attribute1;

    public TuneEventItem(String itemName) {
        itemname = itemName;
    }

    public TuneEventItem withAttribute1(String value) {
        attribute1 = value;
        return this;
    }
}
