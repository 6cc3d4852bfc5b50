/*
 * Checks the Tasker settings page at drawer position 5 against a Tasker install whose state the
 * test sets. One test stores the two spinner choices. The other keeps one ActivityController,
 * changes the state, pauses and resumes the activity, and expects a dialog for each problem state
 * whose positive button starts the matching fix. In the OK state no dialog is expected. resume is
 * called before fix, since fix reads the activity started by its click.
 */
package com.draratro.smallwearables.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.TaskerInstall;
import com.draratro.smallwearables.mobile.activities.MainActivity;
import com.draratro.smallwearables.mobile.clients.tasker.TaskerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone's Tasker settings page: its two spinners and the dialog for each Tasker problem.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerSettingsTest {

    @Test
    public void spinnersSaveLaunchToVoiceInputAndCloseOnTaskStart() {
        // Tasker is installed in the OK state first, so the page opens without a problem dialog.
        TaskerInstall.install(TaskerIntent.Status.OK);
        MainActivity activity = PhoneSettingsTest.open(5);
        PhoneSettingsTest.select(activity, R.id.launchToVoiceInputStartSpinner, 0);
        PhoneSettingsTest.select(activity, R.id.closeOnTaskStartSpinner, 1);
        // Position 0 stores true and position 1 stores false; the defaults are the opposite
        // values, so an unsaved key fails.
        assertTrue(PhoneSettingsTest.stored(activity).getBoolean("TaskerLaunchToVoiceInput", false));
        assertFalse(PhoneSettingsTest.stored(activity).getBoolean("TaskerCloseOnTaskStart", true));
    }

    /** Resumes the page in the given state; answers the dialog it shows, or null. */
    static AlertDialog resume(ActivityController<MainActivity> controller, TaskerInstall tasker, TaskerIntent.Status state) {
        // Remembered so a dialog left from an earlier step is not taken for a new one; the result
        // compares the two by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tasker.setState(state);
        // Pausing then resuming makes the page run its resume-time Tasker check against the new
        // state.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : dialog;
    }

    /**
     * Checks the dialog's message and positive button text, presses that button and returns the
     * activity it started, taking it off the started queue.
     */
    static Intent fix(MainActivity activity, AlertDialog dialog, int message, int button) {
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void resumeShowsOneDialogPerTaskerProblemEachOpeningItsFix() {
        TaskerInstall tasker = TaskerInstall.install(TaskerIntent.Status.OK);
        // The controller is kept so the same activity can be paused and resumed for each state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 5, 5);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Intent store = fix(activity, resume(controller, tasker, TaskerIntent.Status.NotInstalled),
                R.string.tasker_error_not_installed, R.string.tasker_error_install);
        // Not installed: the fix opens Tasker's market page.
        assertEquals("market://details?id=" + TaskerIntent.TASKER_PACKAGE_MARKET, store.getDataString());

        Intent launch = fix(activity, resume(controller, tasker, TaskerIntent.Status.NotEnabled),
                R.string.tasker_error_not_enabled, R.string.tasker_error_fix);
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        // Not enabled: the fix launches Tasker's main activity.
        assertEquals(TaskerIntent.TASKER_PACKAGE_MARKET + ".Tasker", launch.getComponent().getClassName());

        Intent prefs = fix(activity, resume(controller, tasker, TaskerIntent.Status.AccessBlocked),
                R.string.tasker_error_access_blocked, R.string.tasker_error_fix);
        assertEquals(TaskerIntent.ACTION_OPEN_PREFS, prefs.getAction());
        // Access blocked: the fix opens Tasker's preferences with the misc tab selected.
        assertEquals(TaskerIntent.MISC_PREFS_TAB, prefs.getIntExtra(TaskerIntent.EXTRA_OPEN_PREFS_TAB, 0));

        Intent ownPage = fix(activity, resume(controller, tasker, TaskerIntent.Status.NoPermission),
                R.string.tasker_error_no_permissions, R.string.tasker_error_fix);
        // No permission: the fix opens this app's store page.
        assertEquals("http://play.google.com/store/apps/details?id=com.draratro.smallwearables", ownPage.getDataString());

        AlertDialog noReceiver = resume(controller, tasker, TaskerIntent.Status.NoReceiver);
        assertEquals(activity.getString(R.string.tasker_error_no_receiver), shadowOf(noReceiver).getMessage().toString());
        // No receiver: the positive button is hidden, leaving the OK negative button as the only
        // visible choice.
        assertEquals(View.GONE, noReceiver.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(activity.getString(R.string.tasker_error_ok),
                noReceiver.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Back in the OK state no new dialog appears.
        assertNull(resume(controller, tasker, TaskerIntent.Status.OK));
    }
}
