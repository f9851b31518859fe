/*
 * Stand-in for the sign-in service's SDK (not served): a signed-in user.
 */
package co.ravesocial.sdk;

public class RaveUser {
    private final String mRaveId;
    private final String mDisplayName;
    private final String mPictureURL;

    public RaveUser(String raveId, String displayName, String pictureURL) {
        mRaveId = raveId;
        mDisplayName = displayName;
        mPictureURL = pictureURL;
    }

    public String getRaveId() {
        return mRaveId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getPictureURL() {
        return mPictureURL;
    }
}
