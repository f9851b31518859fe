/*
 * Stand-in for the Zendesk help-center SDK (not served): a small working replacement that keeps
 * the requests made through it in this process and lists them. It talks to no server.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zendesk.sdk.model.settings.SafeMobileSettings;
import com.zendesk.sdk.network.RequestProvider;

public enum ZendeskConfig {
    INSTANCE;

    private static final long MAX_ATTACHMENT_SIZE = 20L * 1024 * 1024;

    private boolean mInitialized;
    private boolean mHasSdkSettings;
    private final RequestProvider mRequestProvider = new RequestProvider();

    /** The help center's address and the app's ids; settings are there once all three are given. */
    public void init(Context context, String url, String applicationId, String oauthClientId) {
        mInitialized = true;
        mHasSdkSettings = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(oauthClientId);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public SafeMobileSettings getMobileSettings() {
        // A fixed 20 MB (20,971,520 bytes) cap; the SDK reads both values from the help center.
        return new SafeMobileSettings(mHasSdkSettings, mHasSdkSettings ? MAX_ATTACHMENT_SIZE : 0);
    }

    public Storage storage() {
        return new Storage();
    }

    public RequestProvider requestProvider() {
        return mRequestProvider;
    }

    public class Storage {
        public SdkSettingsStorage sdkSettingsStorage() {
            return new SdkSettingsStorage();
        }
    }

    public class SdkSettingsStorage {
        public boolean hasStoredSdkSettings() {
            return mHasSdkSettings;
        }
    }
}
