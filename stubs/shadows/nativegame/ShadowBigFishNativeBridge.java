/*
 * Stand-in for the game's native library (not here): Robolectric runs these in place of
 * BigFishNativeBridge's native methods and records each call.
 */
package nativegame;

import com.ralverex.bigfish.BigFishNativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method only appends its name and argument to calls; the native library's own work never
 * runs.
 */
@Implements(BigFishNativeBridge.class)
public class ShadowBigFishNativeBridge {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void NativeGameAppStart() {
        calls.add("NativeGameAppStart");
    }

    @Implementation
    protected static void NativeFocusGain(boolean isFromWarmStart) {
        calls.add("NativeFocusGain(" + isFromWarmStart + ")");
    }

    @Implementation
    protected static void NativeFocusLost() {
        calls.add("NativeFocusLost");
    }

    @Implementation
    protected static void NativeOnGDNMainMenuPressed() {
        calls.add("NativeOnGDNMainMenuPressed");
    }

    @Implementation
    protected static void NativeOnISPlashSubscriptionCompleted() {
        calls.add("NativeOnISPlashSubscriptionCompleted");
    }
}
