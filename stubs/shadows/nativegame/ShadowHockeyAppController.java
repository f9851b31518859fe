/*
 * Stand-in for the game's native library (not here): Robolectric runs these in place of
 * HockeyAppController's native methods and records each call.
 */
package nativegame;

import com.ralverex.HockeyAppController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(HockeyAppController.class)
public class ShadowHockeyAppController {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected void setUpBreakpad(String crashesDirectory) {
        calls.add("setUpBreakpad(" + crashesDirectory + ")");
    }

    @Implementation
    protected void nativeCrash() {
        calls.add("nativeCrash");
    }
}
