/*
 * Drives the watch's Tasker screen under Robolectric, with TaskerInstall supplying the task names
 * and status and recording which tasks ran. The "preferences" shared preferences choose whether
 * the screen opens voice input by itself and whether it closes after starting a task, and settings
 * writes them before open builds the screen. The helpers confirm and speak use Covered to deliver
 * the result of the activity the screen started: the real countdown prompt, or a speech result
 * carrying the given phrases. The tests cover the list's contents and title trimming, cancelling
 * versus letting the countdown run out, fuzzy voice matching and single auto-launch, the voice row
 * after rebinding, and the error shown for each status.
 */
package com.draratro.smallwearables.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.smallwearables.Covered;
import com.draratro.smallwearables.R;
import com.draratro.smallwearables.TaskerInstall;
import com.draratro.smallwearables.mobile.clients.tasker.TaskerIntent;
import com.draratro.smallwearables.wear.activities.DelayedConfirmationActivity;
import com.draratro.smallwearables.wear.activities.TaskerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The watch's Tasker screen, answered by the phone's TaskerService over the bus, running tasks
 * on the Tasker stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class TaskerJobTest {
    /**
     * Longer than 52 characters, so its row title is cut to 52 characters plus "...", while the
     * task that runs keeps the full name.
     */
    static final String LONG_NAME = "Turn on every light in the house and then start the coffee machine";

    /**
     * commit writes synchronously, so the screen opened next reads both flags.
     */
    static void settings(boolean launchToVoiceInput, boolean closeOnTaskStart) {
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("TaskerLaunchToVoiceInput", launchToVoiceInput)
                .putBoolean("TaskerCloseOnTaskStart", closeOnTaskStart).commit();
    }

    /**
     * Idling after setup lets the screen receive the task list before rows are read.
     */
    static ActivityController<TaskerActivity> open() {
        ActivityController<TaskerActivity> controller = Robolectric.buildActivity(TaskerActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static View row(Activity activity, int position) {
        WearableListView list = (WearableListView) activity.findViewById(R.id.listView);
        list.scrollToPosition(position);
        // Advances the clock 100 ms, not just the pending tasks, so list work posted with a short
        // delay runs before the holder is looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** Covers the screen with the real countdown prompt it started and hands the prompt's answer back. */
    static void confirm(ActivityController<TaskerActivity> screen, boolean letItRunOut) throws Exception {
        // covered.request() is the intent the screen started, so the prompt gets the message and
        // tag the screen sent.
        Covered covered = Covered.by(screen);
        DelayedConfirmationActivity prompt = Robolectric.buildActivity(DelayedConfirmationActivity.class, covered.request()).setup().get();
        if (letItRunOut) {
            // 3500 ms passes the prompt's countdown, which WatchAppTest shows has not ended at
            // 2000 ms.
            ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        } else {
            // Tapping before the countdown ends cancels the prompt.
            prompt.findViewById(R.id.confirmationView).performClick();
        }
        assertTrue(prompt.isFinishing());
        covered.finish(shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
    }

    /** Covers the screen with the speech recogniser it started, which hears the phrases. */
    static void speak(ActivityController<TaskerActivity> screen, String... phrases) throws Exception {
        // Recognised phrases go in EXTRA_RESULTS as an ArrayList, returned with RESULT_OK.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(phrases)));
        Covered.by(screen).finish(Activity.RESULT_OK, result);
    }

    @Test
    public void tasksFromThePhoneRunAfterTheCountdownAndCancellingRunsNothing() throws Exception {
        settings(false, false);
        // Four names but three rows: voice input plus "Lights on" and the long name, so the blank
        // and null names are dropped.
        TaskerInstall tasker = TaskerInstall.install(TaskerIntent.Status.OK, "Lights on", "  ", null, LONG_NAME);
        ActivityController<TaskerActivity> controller = open();
        TaskerActivity activity = controller.get();

        WearableListView list = (WearableListView) activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.tasker_voice_input), title(row(activity, 0)));
        assertEquals("Lights on", title(row(activity, 1)));
        String trimmed = LONG_NAME.substring(0, 52) + "...";
        assertEquals(trimmed, title(row(activity, 2)));

        row(activity, 2).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DelayedConfirmationActivity.class.getName(), request.getComponent().getClassName());
        // The prompt shows the trimmed title, while the task that runs uses the full name.
        assertEquals(trimmed, request.getStringExtra(DelayedConfirmationActivity.EXTRA_MESSAGE));
        // Cancelling runs nothing and starts no success screen.
        confirm(controller, false);
        assertEquals(Collections.emptyList(), tasker.getRanTasks());
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(activity, 2).performClick();
        confirm(controller, true);
        assertEquals(Arrays.asList(LONG_NAME), tasker.getRanTasks());
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(ConfirmationActivity.SUCCESS_ANIMATION, success.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
        // With close-on-start off, the screen stays open after a task runs.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void voiceInputOpensOnceByItselfAndRunsTheFuzzyMatchedTaskThenCloses() throws Exception {
        settings(true, true);
        TaskerInstall tasker = TaskerInstall.install(TaskerIntent.Status.OK, "Lights on", "Garage door");
        ActivityController<TaskerActivity> controller = open();
        TaskerActivity activity = controller.get();
        // With launch-to-voice on, opening the screen starts the recogniser by itself.
        Intent voice = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());

        // No task matches "order a pizza": the voice row shows microphone_error and no countdown
        // starts.
        speak(controller, "order a pizza");
        ImageView microphone = (ImageView) row(activity, 0).findViewById(R.id.imageView);
        assertEquals(R.drawable.microphone_error, shadowOf(microphone.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A stop and restart does not start voice input again, so the automatic launch happens
        // once per screen.
        controller.pause().stop().start().resume();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(activity, 0).performClick();
        // The misspelt "garage dor" still matches "Garage door".
        speak(controller, "garage dor");
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("Garage door", request.getStringExtra(DelayedConfirmationActivity.EXTRA_MESSAGE));
        confirm(controller, true);
        assertEquals(Arrays.asList("Garage door"), tasker.getRanTasks());
        // With close-on-start on, the screen finishes after the task runs.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVoiceRowStaysVoiceInputAfterTheListScrollsAndRebinds() throws Exception {
        settings(false, false);
        // Eight tasks plus the voice row make nine rows; scrolling to position 8 makes the list
        // recycle holders, so row 0 is bound again.
        TaskerInstall.install(TaskerIntent.Status.OK, "Lights on", "Garage door", "Coffee", "Radio", "Fan", "Heater", "Blinds", "Alarm");
        ActivityController<TaskerActivity> controller = open();
        TaskerActivity activity = controller.get();
        row(activity, 8);
        row(activity, 0).performClick();
        // A failed match marks the voice row with an error; tapping it again must still start the
        // recogniser.
        speak(controller, "zzzz qqq");
        row(activity, 0).performClick();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachTaskerProblemAndAnEmptyTaskListShowTheirErrorOnTheWatch() {
        // Only a blank name, so with status OK the list is empty and the screen reports
        // tasker_no_tasks.
        TaskerInstall tasker = TaskerInstall.install(TaskerIntent.Status.OK, "  ");
        TaskerIntent.Status[] states = { TaskerIntent.Status.NotInstalled, TaskerIntent.Status.NoPermission,
                TaskerIntent.Status.NotEnabled, TaskerIntent.Status.AccessBlocked, TaskerIntent.Status.NoReceiver,
                TaskerIntent.Status.OK };
        int[] errors = { R.string.tasker_not_installed, R.string.tasker_no_permissions, R.string.tasker_not_enabled,
                R.string.tasker_access_blocked, R.string.tasker_no_receiver, R.string.tasker_no_tasks };
        // states and errors are paired by index, and each state gets a newly opened screen.
        for (int i = 0; i < states.length; i++) {
            tasker.setState(states[i]);
            ActivityController<TaskerActivity> controller = open();
            TaskerActivity activity = controller.get();
            Intent error = shadowOf(activity).getNextStartedActivity();
            // Line breaks in the message become spaces before comparing; the state's name labels a
            // failing assertion.
            assertEquals(states[i].name(), activity.getString(errors[i]),
                    error.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE).replace('\n', ' '));
            assertEquals(ConfirmationActivity.FAILURE_ANIMATION, error.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
            assertTrue(activity.isFinishing());
            // Each screen is taken down before the next state opens a new one.
            controller.pause().stop().destroy();
        }
    }
}
