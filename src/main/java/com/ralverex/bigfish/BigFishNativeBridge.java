package com.ralverex.bigfish;

/**
 * The native game's handlers for the publisher SDK's notifications.
 */
public class BigFishNativeBridge {
    /**
     * Until the native library that implements these methods is loaded, calling any of them throws
     * UnsatisfiedLinkError.
     */
    public static native void NativeGameAppStart();

    public static native void NativeFocusGain(boolean isFromWarmStart);

    public static native void NativeFocusLost();

    public static native void NativeOnGDNMainMenuPressed();

    public static native void NativeOnISPlashSubscriptionCompleted();
}
