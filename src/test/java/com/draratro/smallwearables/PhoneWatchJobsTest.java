/*
 * Runs watch activities under the watch qualifier and checks what they exchange with the phone
 * side in the same Robolectric process. The phone pager starts PagerActivity on the phone, and
 * either side can stop it. Opening the tip calculator leads to two analytics log lines.
 * AndroidSettingsActivity shows the failure confirmation when no peer is connected and for each
 * error path the phone sends. A listener service uses one client for every message and disconnects
 * it when destroyed. Each step idles the main looper, so queued messages are delivered before the
 * checks.
 */
package com.draratro.smallwearables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.draratro.smallwearables.common.activities.WearActivity;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;
import com.draratro.smallwearables.common.services.WearableListenerService;
import com.draratro.smallwearables.common.wear.CommunicationHandler;
import com.draratro.smallwearables.common.wear.CommunicationListener;
import com.draratro.smallwearables.mobile.activities.PagerActivity;
import com.draratro.smallwearables.wear.activities.AndroidSettingsActivity;
import com.draratro.smallwearables.wear.activities.PhonePagerActivity;
import com.draratro.smallwearables.wear.activities.TipCalculatorActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch tools that talk to the phone over the bus: the pager, the tip calculator, and the error
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class PhoneWatchJobsTest {

    /**
     * setup runs create, start and resume; idling then delivers whatever the screen sent while
     * opening.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Shows the alert the watch's page started on the phone. */
    static ActivityController<PagerActivity> phoneAlert() {
        // Takes the next activity the application started, which is the page the watch asked the
        // phone to show, and checks that it names the watch's node.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.draratro.smallwearables:wear", intent.getStringExtra(WearActivity.EXTRA_GOOGLE_CLIENT_API_NODE_ID));
        // The qualifier is cleared while the alert opens so that it gets phone resources, then set
        // back to watch for the rest of the test.
        RuntimeEnvironment.setQualifiers("");
        ActivityController<PagerActivity> alert = open(PagerActivity.class, intent);
        RuntimeEnvironment.setQualifiers("watch");
        return alert;
    }

    /** Takes a finished (or left) screen through the rest of its life, as the system would. */
    static void close(ActivityController<?> screen) {
        // Idles after pause and again after destroy, so the work each step queues runs before the
        // next check.
        screen.pause();
        ShadowLooper.idleMainLooper();
        screen.stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    static void tapScreen(Activity screen) {
        // Down and up at (50, 50), 50 ms apart and with the same down time, make one short tap
        // rather than a long press.
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        ShadowLooper.idleMainLooper();
    }

    static String heading(Activity watch) {
        return ((TextView) watch.findViewById(R.id.headingTextView)).getText().toString();
    }

    @Test
    public void phonePagerRingsThePhoneUntilEitherSideStopsAndTheTestModeSendsNothing() {
        // First case: the stop button on the phone finishes the watch page.
        ActivityController<PhonePagerActivity> watch = open(PhonePagerActivity.class, null);
        assertEquals("Paging your phone", heading(watch.get()));
        ActivityController<PagerActivity> alert = phoneAlert();
        alert.get().findViewById(R.id.pagerStopButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(watch.get().isFinishing());
        close(alert);
        close(watch);

        // Second case: pressing back on the phone alert finishes it, and once it is closed the
        // watch page finishes too.
        watch = open(PhonePagerActivity.class, null);
        alert = phoneAlert();
        alert.get().onBackPressed();
        assertTrue(alert.get().isFinishing());
        close(alert);
        assertTrue(watch.get().isFinishing());
        close(watch);

        // Third case: tapping the watch stops paging, which finishes the alert and changes the
        // heading; a second tap pages again, and closing the watch page then finishes the new
        // alert.
        watch = open(PhonePagerActivity.class, null);
        alert = phoneAlert();
        tapScreen(watch.get());
        assertTrue(alert.get().isFinishing());
        assertEquals("Not paging", heading(watch.get()));
        close(alert);
        tapScreen(watch.get());
        alert = phoneAlert();
        close(watch);
        assertTrue(alert.get().isFinishing());
        close(alert);

        // Fourth case: an alert opened with the testing-mode extra and then stopped leaves the
        // watch page running, so nothing reached the watch.
        watch = open(PhonePagerActivity.class, null);
        RuntimeEnvironment.setQualifiers("");
        alert = open(PagerActivity.class, new Intent().putExtra(PagerActivity.EXTRA_TESTING_MODE, true));
        alert.get().findViewById(R.id.pagerStopButton).performClick();
        close(alert);
        RuntimeEnvironment.setQualifiers("watch");
        assertFalse(watch.get().isFinishing());
        close(watch);
    }

    @Test
    public void tipCalculatorOpeningReachesThePhoneWhichLogsTheCall() {
        open(TipCalculatorActivity.class, null);
        List<String> hits = new ArrayList<String>();
        // Collects the messages logged under the Analytics tag, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits.add(item.msg);
        }
        // Two events are expected: one for the service path, then the open action in a category
        // named after that path.
        assertEquals("[hit {hitType=event, category=Service, action=/TipCalculator}, "
                + "hit {hitType=event, category=Service - /TipCalculator, action=/TipCalculator/Open}]", hits.toString());
    }

    /**
     * Checks that the tool started the platform ConfirmationActivity with the failure animation
     * and the given text, and is finishing.
     */
    static void assertErrorScreen(Activity tool, String message) {
        Intent error = shadowOf(tool).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(ConfirmationActivity.FAILURE_ANIMATION, error.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
        assertEquals(message, error.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));
        assertTrue(tool.isFinishing());
    }

    @Test
    public void errorsShowTheErrorScreenWithNoPhoneAndForEachErrorFromThePhone() {
        Context phone = RuntimeEnvironment.getApplication();
        // Posts a sticky battery state, level 50 out of scale 100, before any settings tool opens.
        phone.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // With no peer, the tool fails at once; the peer is then connected again for the cases
        // below.
        Wearable.setPeerConnected(phone, false);
        assertErrorScreen(open(AndroidSettingsActivity.class, null).get(), "No phone connected.");
        Wearable.setPeerConnected(phone, true);

        // Plays the phone: its listener ignores every callback, and it is used only to send the
        // error paths.
        CommunicationHandler phoneSide = new CommunicationHandler(phone, new CommunicationListener() {
            public void onConnected() { }
            public void onConnectionFailed() { }
            public void onMessageReceived(String path, Object o) { }
            public void onShowError(String message) { }
        });
        phoneSide.start();
        // Each pair is an error path and the text the failure screen must show, line breaks
        // included.
        String[][] errors = { { "/Error/Unknown", "An unknown error\noccurred." },
                { "/Error/InternetUnavailable", "No internet connection." },
                { "/Error/NotAuthorized", "Not authorized. Sign\nin on your phone." } };
        for (String[] error : errors) {
            // A new tool each time, because the previous one finished on its error.
            AndroidSettingsActivity tool = open(AndroidSettingsActivity.class, null).get();
            phoneSide.sendMessage(error[0]);
            ShadowLooper.idleMainLooper();
            assertErrorScreen(tool, error[1]);
        }
    }

    /**
     * Static, so the service Robolectric creates can add to it and the test can read it.
     */
    static final List<GoogleApiClient> CLIENTS = new ArrayList<GoogleApiClient>();

    /** A listener service whose one service notes the client that each message came with. */
    public static class NotingListenerService extends WearableListenerService {
        @Override
        protected List<WearService> onCreateServices() {
            List<WearService> services = new ArrayList<WearService>();
            // Answers only the /Note path and records the client that came with each message.
            services.add(new WearService() {
                public String getPath() { return "/Note"; }
                public void handleMessage(MessageContext messageContext) { CLIENTS.add(messageContext.getGoogleApiClient()); }
            });
            return services;
        }
    }

    @Test
    public void aListenerServiceHandlesEveryMessageOverOneConnectionAndReleasesItWhenDestroyed() {
        ServiceController<NotingListenerService> service = Robolectric.buildService(NotingListenerService.class).create();
        // A minimal event from the watch's node id, carrying no data.
        MessageEvent note = new MessageEvent() {
            public String getPath() { return "/Note"; }
            public byte[] getData() { return null; }
            public String getSourceNodeId() { return "com.draratro.smallwearables:wear"; }
        };
        service.get().onMessageReceived(note);
        service.get().onMessageReceived(note);
        // The same client object for both messages shows that the service kept one connection.
        assertSame(CLIENTS.get(0), CLIENTS.get(1));
        assertTrue(CLIENTS.get(0).isConnected());
        service.destroy();
        // Destroying the service disconnects the client it kept.
        assertFalse(CLIENTS.get(0).isConnected());
    }
}
