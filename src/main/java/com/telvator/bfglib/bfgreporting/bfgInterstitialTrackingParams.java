/*
 * Holds the fields of an interstitial tracking report on top of the standard report parameters,
 * each exposed field under its Gson name. The defaults set the channel source to "BFinterstitial"
 * and start clicked and shown at 0. The game's external id is read from bfgGameTokenManager when
 * each object is built. Callers fill in the overlay and hotspot transition ids and pass the
 * channel source id to the public constructor.
 */
package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgGameTokenManager.bfgGameTokenManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Create a bfgInterstitialTrackingParams
 * Extend bfgStandardParams with attributes specific to interstitial tracking
 *
 */
public class bfgInterstitialTrackingParams extends bfgStandardParams
{
    @Expose
    @SerializedName("overlayId")
    public String overlayId;

    @Expose
    @SerializedName("hotspotTransitionId")
    public String hotspotTransitionId;

    @Expose
    @SerializedName("channelSource")
    public String channelSource = "BFinterstitial";

    @Expose
    @SerializedName("gameExternalId")
    public String gameExternalId = bfgGameTokenManager.getGameServiceId();

    @Expose
    @SerializedName("clicked")
    public int clicked = 0;

    @Expose
    @SerializedName("shown")
    public int shown = 0;

    @Expose
    @SerializedName("channelSourceId")
    public String channelSourceId;

    protected bfgInterstitialTrackingParams()
    {
    }

    public bfgInterstitialTrackingParams(String channelSourceIdIn)
    {
        this();
        channelSourceId = channelSourceIdIn;
    }
}
