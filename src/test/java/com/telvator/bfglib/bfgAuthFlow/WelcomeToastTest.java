/*
 * Tests the welcome toast that a Rave sign-in raises. setUp resets statics and routes the SDK's
 * notification log into log, so the second test can tell why no toast showed. The first test gives
 * the SDK an activity, signs a user in, and checks the delegate, the bottom-gravity dialog with
 * name and label, and its 2.2 s lifetime. The second test covers a signed-in user with no
 * activity, then an activity with nobody signed in.
 */
package com.telvator.bfglib.bfgAuthFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.ralverex.TestState;
import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.bfglib.bfgutils.bfgUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.ravesocial.sdk.RaveSocial;
import co.ravesocial.sdk.RaveUser;

@RunWith(RobolectricTestRunner.class)
public class WelcomeToastTest {
    /**
     * Collects every message the SDK logs during one test.
     */
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        bfgUtils.setBfgNotificationLogHandler(log::add);
    }

    /** Signing in tells the delegate and shows "Welcome" and the user's name at the bottom for 2.2 s. */
    @Test
    public void signInShowsTheWelcomeToastForItsTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bfgManager.initializeWithActivity(activity, null);
        final List<String> changes = new ArrayList<>();
        // The delegate records each change as previous->current user id.
        bfgRave.sharedInstance().setDelegate((previous, current) -> changes.add(previous + "->" + current));

        RaveSocial.signIn(new RaveUser("r1", "Ann", "https://pictures.example/ann.png"));
        // With no user before, nothing appears ahead of the arrow.
        assertEquals("[->r1]", changes.toString());
        // The toast is posted to the main looper, so it shows only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog toast = ShadowDialog.getLatestDialog();
        assertTrue(toast.isShowing());
        assertEquals(Gravity.BOTTOM, toast.getWindow().getAttributes().gravity);
        assertEquals("Ann", ((TextView) toast.findViewById(R.id.af_welcome_user_name)).getText().toString());
        assertEquals(activity.getString(R.string.welcome), ((TextView) toast.findViewById(R.id.af_welcome_welcome_label)).getText().toString());

        // Still showing at 2.1 s and gone by 2.3 s, which brackets the 2.2 s lifetime.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        assertTrue(toast.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertFalse(toast.isShowing());
    }

    /** Nobody signed in, or no game activity: no toast. */
    @Test
    public void noToastWithoutAUserOrAnActivity() {
        // No initializeWithActivity has run since the reset, so the user is signed in but no
        // activity is known.
        RaveSocial.signIn(new RaveUser("r1", "Ann", null));
        WelcomeToastDialog.showToast();
        assertTrue(log.toString().contains("parent view controller is null"));

        // A null user signs out; the activity given next leaves only the missing user to refuse
        // the toast.
        RaveSocial.signIn(null);
        bfgManager.initializeWithActivity(Robolectric.buildActivity(Activity.class).setup().get(), null);
        WelcomeToastDialog.showToast();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(log.toString().contains("user is not logged in or personalized"));
    }
}
