/*
 * Tests the watch app's tool list, its Tip Calculator, and the ChoiceActivity and
 * DelayedConfirmationActivity prompts under Robolectric. The list test records lifecycle callbacks
 * through a dynamic proxy to check that choosing a tool opens it and the list finishes after a
 * delay with no extra lifecycle steps. The Tip Calculator test relies on a help counter in shared
 * preferences persisting across three openings within one test, so the help page appears only on
 * the first two. The prompt tests start each prompt with the tag "wifi" and check its result code
 * and the tag it returns.
 */
package com.draratro.smallwearables.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.wearable.view.CardFragment;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.Touch;
import com.draratro.smallwearables.wear.activities.ChoiceActivity;
import com.draratro.smallwearables.wear.activities.DelayedConfirmationActivity;
import com.draratro.smallwearables.wear.activities.SmallWearablesActivity;
import com.draratro.smallwearables.wear.activities.TipCalculatorActivity;
import com.draratro.smallwearables.wear.fragments.TipCalculatorAmountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The watch app's tool list, its Tip Calculator, and its two confirmation prompts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WatchAppTest {

    @Test
    public void listShowsTheSixToolsAndChoosingOneOpensItAndClosesTheList() {
        final List<String> steps = new ArrayList<String>();
        // A Proxy implements ActivityLifecycleCallbacks without writing each method; returning
        // null suits every callback because all of them return void.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only the four named callbacks are recorded; created, save-state and
                        // destroyed calls are ignored.
                        if (method.getName().matches("onActivity(Started|Resumed|Paused|Stopped)")) {
                            steps.add(method.getName());
                        }
                        return null;
                    }
                }));
        ActivityController<SmallWearablesActivity> screen = Robolectric.buildActivity(SmallWearablesActivity.class).setup();
        SmallWearablesActivity activity = screen.get();
        WearableListView list = (WearableListView) activity.findViewById(R.id.listView);
        assertEquals(6, list.getAdapter().getItemCount());

        // Position 4 is the Tip Calculator row.
        list.scrollToPosition(4);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View row = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Tip Calculator", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The list starts the class from the activities.hidden package, not the imported
        // TipCalculatorActivity.
        assertEquals(com.draratro.smallwearables.wear.activities.hidden.TipCalculatorActivity.class.getName(),
                started.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Advances the clock by the list's finish delay, then idles until it is finishing, giving
        // up after five seconds of real time so a failure cannot hang the test.
        ShadowLooper.idleMainLooper(SmallWearablesActivity.FINISH_ACTIVITY_DELAY, TimeUnit.MILLISECONDS);
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        screen.pause().stop();
        // Each step appears once: finishing after the delay adds no pause or stop of its own
        // before the controller's.
        assertEquals("[onActivityStarted, onActivityResumed, onActivityPaused, onActivityStopped]", steps.toString());
    }

    static TipCalculatorActivity openTipCalculator() {
        TipCalculatorActivity activity = Robolectric.buildActivity(TipCalculatorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Climbs to the page view whose parent is the GridViewPager and presses from there, so the
     * touch passes through the page's dispatch; the target must sit inside a GridViewPager.
     */
    static void touch(View target, boolean longPress) {
        View root = target;
        while (!(root.getParent() instanceof GridViewPager)) {
            root = (View) root.getParent();
        }
        Touch.press(root, target, longPress);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tipCalculatorShowsHelpTwiceAndTipsForTheTappedAmount() {
        // The first two openings show the help card and raise the counter to 2; the third has no
        // help row, so rows drop from 3 to 2.
        openTipCalculator();
        TipCalculatorActivity activity = openTipCalculator();
        assertEquals(2, activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("TipCalculatorHelpShownCount", 0));
        GridViewPager pager = (GridViewPager) activity.findViewById(R.id.gridViewPager);
        assertEquals(3, pager.getAdapter().getRowCount());
        assertTrue(pager.getAdapter().getFragment(0, 0) instanceof CardFragment);

        activity = openTipCalculator();
        pager = (GridViewPager) activity.findViewById(R.id.gridViewPager);
        assertEquals(2, pager.getAdapter().getRowCount());
        Fragment amount = pager.getAdapter().getFragment(0, 0);
        assertTrue(amount instanceof TipCalculatorAmountFragment);

        View amountView = amount.getView();
        // Each tap steps a digit up by one: four on tens, two on ones and one on tenths give 42.1.
        touch(amountView.findViewById(R.id.tensTextView), false);
        touch(amountView.findViewById(R.id.tensTextView), false);
        touch(amountView.findViewById(R.id.tensTextView), false);
        touch(amountView.findViewById(R.id.tensTextView), false);
        touch(amountView.findViewById(R.id.onesTextView), false);
        touch(amountView.findViewById(R.id.onesTextView), false);
        touch(amountView.findViewById(R.id.tenthsTextView), false);
        assertEquals("4", text(amountView, R.id.tensTextView));
        assertEquals(42.1, activity.getAmount(), 0.001);

        // A long press resets the tenths digit to 0, making the amount 42.0.
        touch(amountView.findViewById(R.id.tenthsTextView), true);
        assertEquals("0", text(amountView, R.id.tenthsTextView));
        assertEquals(42.0, activity.getAmount(), 0.001);

        pager.setCurrentItem(1, 0);
        ShadowLooper.idleMainLooper();
        View first = pager.getAdapter().getFragment(1, 0).getView();
        // From 42.00: 25% is 10.50 for a total of 52.50, and the second result's 8.40 is 20%; the
        // next page gives 15% as 6.30, and 10% gives a total of 46.20.
        assertEquals("25%", text(first, R.id.resultOnePercentTextView));
        assertEquals("10.50", text(first, R.id.resultOneTipTextView));
        assertEquals("52.50", text(first, R.id.resultOneTotalTextView));
        assertEquals("8.40", text(first, R.id.resultTwoTipTextView));
        pager.setCurrentItem(1, 1);
        ShadowLooper.idleMainLooper();
        View second = pager.getAdapter().getFragment(1, 1).getView();
        assertEquals("15%", text(second, R.id.resultOnePercentTextView));
        assertEquals("6.30", text(second, R.id.resultOneTipTextView));
        assertEquals("10%", text(second, R.id.resultTwoPercentTextView));
        assertEquals("46.20", text(second, R.id.resultTwoTotalTextView));
    }

    /**
     * Puts the tag "wifi" under the given extra key and runs the prompt through setup.
     */
    static <T extends Activity> ActivityController<T> prompt(Class<T> type, String tagExtra) {
        Intent intent = new Intent().putExtra(tagExtra, "wifi");
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void choiceReturnsOkOnlyOnConfirmAndEchoesTheTag() {
        ChoiceActivity confirmed = prompt(ChoiceActivity.class, ChoiceActivity.EXTRA_TAG).get();
        Touch.tap(confirmed.findViewById(R.id.confirmButton));
        assertEquals(Activity.RESULT_OK, shadowOf(confirmed).getResultCode());
        // The tag comes back unchanged in the result intent.
        assertEquals("wifi", shadowOf(confirmed).getResultIntent().getSerializableExtra(ChoiceActivity.EXTRA_TAG));

        ChoiceActivity cancelled = prompt(ChoiceActivity.class, ChoiceActivity.EXTRA_TAG).get();
        Touch.tap(cancelled.findViewById(R.id.cancelButton));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void delayedConfirmationReturnsOkOnlyWhenTheTimerRunsOut() {
        DelayedConfirmationActivity timedOut = prompt(DelayedConfirmationActivity.class, DelayedConfirmationActivity.EXTRA_TAG).get();
        // The countdown has not ended at 2000 ms but has by 3500 ms, when the prompt returns
        // RESULT_OK with the tag.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertFalse(timedOut.isFinishing());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(timedOut.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(timedOut).getResultCode());
        assertEquals("wifi", shadowOf(timedOut).getResultIntent().getSerializableExtra(DelayedConfirmationActivity.EXTRA_TAG));

        DelayedConfirmationActivity tapped = prompt(DelayedConfirmationActivity.class, DelayedConfirmationActivity.EXTRA_TAG).get();
        // A tap before the countdown ends cancels the prompt.
        tapped.findViewById(R.id.confirmationView).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tapped).getResultCode());
    }
}
