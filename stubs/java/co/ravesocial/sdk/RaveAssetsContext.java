/*
 * Stand-in for the sign-in service's SDK (not served): its localized texts. The stand-in ships
 * none, so every text is empty and callers keep their own.
 */
package co.ravesocial.sdk;

import android.content.Context;

public class RaveAssetsContext {
    private static final RaveAssetsContext sInstance = new RaveAssetsContext();

    public static RaveAssetsContext getInstance() {
        return sInstance;
    }

    public CharSequence getString(Context context, String key) {
        return "";
    }
}
