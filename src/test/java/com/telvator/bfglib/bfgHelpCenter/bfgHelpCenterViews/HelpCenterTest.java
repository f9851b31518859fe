/*
 * Drives the help-center activity under Robolectric through its landing page, contact-us form,
 * my-tickets list, error dialogs and back navigation. Each test resets state and may first
 * initialize bfgManager with a throwaway activity. It then builds the help center and drains the
 * main looper, so posted work has run before the asserts. Every click goes through click, which
 * idles afterwards, so fragment commits and dialogs raised by a tap are visible to the next line.
 * The last two tests check the lifecycle rule that a screen asked for while paused waits until the
 * next start instead of being committed after state is saved.
 */
package com.telvator.bfglib.bfgHelpCenter.bfgHelpCenterViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverex.TestState;
import com.telvator.bfglib.R;
import com.telvator.bfglib.bfgManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {
    /**
     * Kept so a test can drive lifecycle steps (pause, save, stop, start, resume) on the same
     * activity after open.
     */
    private ActivityController<bfgHelpCenterActivity> controller;
    private bfgHelpCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so state left by an earlier test does not carry over; open(false)
        // depends on this to see the service not started.
        TestState.reset();
    }

    private void open(boolean isServiceStarted) {
        // Passing false skips bfgManager initialization, which is how
        // serviceNotReadyShowsTheErrorAndCloses reaches the generic error dialog.
        if (isServiceStarted) {
            bfgManager.initializeWithActivity(Robolectric.buildActivity(Activity.class).setup().get(), null);
        }
        // setup() runs create, start and resume, so the landing page exists before idle runs the
        // queued work.
        controller = Robolectric.buildActivity(bfgHelpCenterActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper; without it, fragment transactions and dialogs
        // posted by the activity would not yet have happened when the asserts read the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // The id must belong to the current screen's layout; otherwise findViewById returns null
        // and performClick throws a NullPointerException.
        activity.findViewById(id).performClick();
        idle();
    }

    private String title() {
        // The toolbar title is how the tests tell which screen is current.
        return ((TextView) activity.findViewById(R.id.scene_title)).getText().toString();
    }

    /** Landing page, contact us with its toolbar, a sent request listed in my tickets. */
    @Test
    public void contactUsSendsARequestThatMyTicketsLists() {
        open(true);
        // The toolbar is hidden on the landing page and shown once a sub-screen opens.
        assertEquals(View.GONE, activity.findViewById(R.id.help_center_toolbar_container).getVisibility());
        click(R.id.help_center_contact_us_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_center_toolbar_container).getVisibility());
        assertEquals(activity.getString(R.string.contact_us), title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attachments_button).getVisibility());

        ((EditText) activity.findViewById(R.id.help_center_message)).setText("Hello");
        // A successful send switches to my tickets, whose list holds one item equal to the sent
        // message text.
        click(R.id.send_button);
        assertEquals(activity.getString(R.string.my_tickets), title());
        // The cast needs the fragment tagged help_center_my_requests to use a ListView as its root
        // view.
        ListView tickets = (ListView) activity.getSupportFragmentManager().findFragmentByTag("help_center_my_requests").getView();
        assertEquals(1, tickets.getAdapter().getCount());
        assertEquals("Hello", tickets.getAdapter().getItem(0));
    }

    /** An empty message is refused with the error dialog. */
    @Test
    public void emptyMessageShowsTheErrorDialog() {
        open(true);
        click(R.id.help_center_contact_us_button);
        click(R.id.send_button);
        // The latest dialog is the one raised by the empty send; the contact-us fragment is still
        // present beneath it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog);
        assertTrue(dialog.isShowing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("help_center_contact_us"));
    }

    /** Back from my tickets returns to the landing page; back again closes the help center. */
    @Test
    public void backNavigatesToTheLandingPageThenCloses() {
        open(true);
        click(R.id.help_center_my_tickets_button);
        assertEquals(activity.getString(R.string.my_tickets), title());
        // The first back press pops my tickets and returns to the landing page, hiding the toolbar
        // again.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.help_center_toolbar_container).getVisibility());
        assertNotNull(activity.findViewById(R.id.help_center_contact_us_button));
        // With no screen left to pop, back finishes the activity; isFinishing is already true
        // without idling.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Without the help-center service, the generic error shows and dismissing it closes the help center. */
    @Test
    public void serviceNotReadyShowsTheErrorAndCloses() {
        open(false);
        // Without the service, opening contact us shows the error dialog instead of the form; the
        // activity stays open until the dialog's positive button is pressed.
        click(R.id.help_center_contact_us_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** A launch asked for while paused waits for the next start instead of committing after the state is saved. */
    @Test
    public void launchAskedWhilePausedWaitsForTheNextStart() {
        open(true);
        // The order is deliberate: pause, ask for the screen, then save state and stop. The
        // fragment must not exist after the stop and must appear only after start, resume and a
        // drained looper.
        controller.pause();
        activity.launchHelpCenterFragment("help_center_my_requests", false);
        controller.saveInstanceState(new Bundle()).stop();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("help_center_my_requests"));
        controller.start().resume();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("help_center_my_requests"));
    }

    /** A tap after a pause and resume without a stop, as under a system dialog, opens its screen at once. */
    @Test
    public void tapAfterPauseAndResumeOpensAtOnce() {
        open(true);
        // Pause then resume, with no save or stop in between, leaves the activity able to commit,
        // so the tap's screen shows without any further lifecycle step.
        controller.pause().resume();
        click(R.id.help_center_my_tickets_button);
        assertEquals(activity.getString(R.string.my_tickets), title());
    }
}
