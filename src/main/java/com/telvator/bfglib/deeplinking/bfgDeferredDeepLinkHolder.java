package com.telvator.bfglib.deeplinking;

/**
 * A deferred deep link as the install tracker handed it on: the link or the error, where it came
 * from and when the tracker started.
 */
public class bfgDeferredDeepLinkHolder {
    private final String mDeepLink;
    private final String mError;
    private final int mSource;
    private final long mLaunchTimeInMillis;

    /**
     * Fields are final, so a holder never changes after the tracker hands it on.
     */
    public bfgDeferredDeepLinkHolder(String deepLink, String error, int source, long launchTimeInMillis) {
        mDeepLink = deepLink;
        mError = error;
        mSource = source;
        mLaunchTimeInMillis = launchTimeInMillis;
    }

    @Override
    public String toString() {
        // An absent link or error prints as "null".
        return "link=" + mDeepLink + " error=" + mError + " source=" + mSource + " launchTime=" + mLaunchTimeInMillis;
    }
}
