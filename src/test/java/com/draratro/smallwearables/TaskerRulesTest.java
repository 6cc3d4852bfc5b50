/*
 * Checks the rules the Tasker jobs depend on. TaskerIntent.testStatus is checked against each
 * install state set up by TaskerInstall. FuzzyTextMatcher is checked on its choice between exact,
 * close and too-distant phrases. StringUtils is checked on trimming and edit-distance similarity.
 */
package com.draratro.smallwearables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.draratro.smallwearables.common.StringUtils;
import com.draratro.smallwearables.common.android.FuzzyTextMatcher;
import com.draratro.smallwearables.mobile.clients.tasker.TaskerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The rules the Tasker jobs rest on: the install check, the voice match, and the string helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerRulesTest {

    @Test
    public void testStatusReportsTheFirstFailingCheckOfEachInstallState() {
        Context context = RuntimeEnvironment.getApplication();
        // A single install is moved through every Status value in declaration order, and
        // testStatus must report exactly the state that was just set.
        TaskerInstall tasker = TaskerInstall.install(TaskerIntent.Status.OK);
        for (TaskerIntent.Status state : TaskerIntent.Status.values()) {
            tasker.setState(state);
            assertEquals(state, TaskerIntent.testStatus(context));
        }

        // Removing the store package first means the second install, under TASKER_PACKAGE, is the
        // only Tasker package present.
        tasker.setState(TaskerIntent.Status.NotInstalled);
        TaskerInstall.install(context, TaskerIntent.TASKER_PACKAGE, TaskerIntent.Status.OK);
        assertEquals(TaskerIntent.TASKER_PACKAGE, TaskerIntent.getInstalledTaskerPackage(context));
        assertEquals(TaskerIntent.Status.OK, TaskerIntent.testStatus(context));
    }

    static Object match(final String... heard) {
        // The blank first candidate checks that whitespace-only text is not matched.
        final String[] tasks = { "  ", "Lights on", "Garage door", "Garden lights" };
        // The listener is asked for candidates by index until it returns null one past the end.
        // Each candidate's tag is the same String as its text, which is why the assertions use
        // assertSame.
        FuzzyTextMatcher.MatchData match = new FuzzyTextMatcher(Arrays.asList(heard)).findBestMatch(
                new FuzzyTextMatcher.Listener() {
                    @Override
                    public FuzzyTextMatcher.MatchData getPotentialMatch(int index) {
                        return index < tasks.length ? new FuzzyTextMatcher.MatchData(tasks[index], tasks[index]) : null;
                    }
                });
        return match == null ? null : match.getTag();
    }

    @Test
    public void fuzzyMatcherTakesAnExactThenTheClosestMatchAndNothingBelowThreshold() {
        // "LIGHTSON" differs from "Lights on" only in case and the space, and it is taken as the
        // exact match.
        assertSame("Lights on", match("LIGHTSON"));
        // "pizza" matches nothing, so the second phrase decides. "garage dor" is one letter short
        // of "Garage door" and is closer to it than to "Garden lights".
        assertSame("Garage door", match("pizza", "garage dor"));
        assertSame("Garden lights", match("garden light"));
        // Neither phrase reaches the threshold against any candidate, so the matcher returns null.
        assertNull(match("order a pizza", " "));
    }

    @Test
    public void stringUtilsTrimWithSuffixAndMeasureLikeness() {
        assertEquals("abcdef", StringUtils.trimToLength("abcdef", 6, "..."));
        // Seven characters do not fit in 6, so three are kept and the 3-character suffix fills the
        // rest: "abc...".
        assertEquals("abc...", StringUtils.trimToLength("abcdefg", 6, "..."));
        assertNull(StringUtils.trimToLength(null, 6, "..."));
        // The edit distance from kitten to sitting is 3, and the longer word has 7 letters, so the
        // similarity is 1 - 3/7 ≈ 0.571.
        assertEquals(1 - 3.0 / 7, StringUtils.normalizedLevenshteinSimilarity("kitten", "sitting"), 1e-9);
        // Two empty strings count as identical (1.0), while one empty string against a non-empty
        // one scores 0.0.
        assertEquals(1.0, StringUtils.normalizedLevenshteinSimilarity("", ""), 1e-9);
        assertEquals(0.0, StringUtils.normalizedLevenshteinSimilarity("abc", ""), 1e-9);
    }
}
