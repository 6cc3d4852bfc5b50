/*
 * Exercises the phone app through its navigation drawer. Each test builds MainActivity, clicks a
 * drawer position, then works the widgets of the fragment placed in content_frame and checks the
 * "preferences" file or the intents the activity started. open, page, select and stored are shared
 * with the Tasker test. open and select idle the main looper so fragment transactions and spinner
 * listeners finish before anything is read.
 */
package com.draratro.smallwearables.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.mobile.activities.MainActivity;
import com.draratro.smallwearables.mobile.activities.PagerActivity;
import com.draratro.smallwearables.mobile.fragments.AboutFragment;
import com.draratro.smallwearables.mobile.fragments.AndroidSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.AppManagerFragment;
import com.draratro.smallwearables.mobile.fragments.PagerSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.PhotosSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.TaskerSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.TipCalculatorSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.TwitterSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.WelcomeFragment;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone app's drawer and its settings pages, driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsTest {

    /**
     * Builds a fully set-up activity and switches it to the page at drawerPosition; idling lets
     * the fragment transaction commit so page() finds the new fragment.
     */
    static MainActivity open(int drawerPosition) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, drawerPosition, drawerPosition);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static SharedPreferences stored(Context context) {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * The fragment currently shown in content_frame, which is the page the drawer last opened.
     */
    static Fragment page(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Looks the spinner up within the page's own view, so the page must be opened first.
     */
    static void select(MainActivity activity, int spinnerId, int position) {
        Spinner spinner = (Spinner) page(activity).getView().findViewById(spinnerId);
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerOpensEachPageAndRecordsTheInstalledVersion() {
        // pages and titles are parallel: entry i is what drawer position i must show, for all nine
        // positions.
        Class<?>[] pages = { WelcomeFragment.class, AppManagerFragment.class, AndroidSettingsFragment.class,
                PagerSettingsFragment.class, PhotosSettingsFragment.class, TaskerSettingsFragment.class,
                TipCalculatorSettingsFragment.class, TwitterSettingsFragment.class, AboutFragment.class };
        String[] titles = { "Home", "App Manager", "Android Settings", "Phone Pager", "Photos", "Tasker",
                "Tip Calculator", "Twitter", "About" };
        MainActivity activity = open(0);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < pages.length; i++) {
            drawer.performItemClick(null, i, i);
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], page(activity).getClass());
            assertEquals(titles[i], activity.getTitle().toString());
        }
        // Opening the app stores the current version name under AppInstalledVersion.
        assertEquals(activity.getString(R.string.app_version_name), stored(activity).getString("AppInstalledVersion", null));
    }

    @Test
    public void aboutSavesTheAnalyticsToggleAndBuildsTheSupportMail() {
        MainActivity activity = open(8);
        View view = page(activity).getView();
        ToggleButton analytics = (ToggleButton) view.findViewById(R.id.aboutCollectAnalyticsToggle);
        // The toggle starts on; after one click the stored flag must read false, and the default
        // true makes a missing key fail the check.
        assertTrue(analytics.isChecked());
        analytics.performClick();
        assertFalse(stored(activity).getBoolean("AppAnalyticsEnabled", true));

        view.findViewById(R.id.aboutRateButton).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.draratro.smallwearables",
                shadowOf(activity).getNextStartedActivity().getDataString());

        view.findViewById(R.id.aboutEmailSupportButton).performClick();
        // The support button starts an intent that wraps the mail in EXTRA_INTENT, so the send
        // intent is read from that extra.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body carries labelled device and Android version lines; the check includes the
        // space after each label.
        assertTrue(body, body.contains(activity.getString(R.string.support_device) + " "));
        assertTrue(body, body.contains(activity.getString(R.string.support_android_version) + " 35"));
        assertEquals(activity.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void androidSettingsSavesTheLowBatterySpinner() {
        MainActivity activity = open(2);
        boolean before = stored(activity).getBoolean("AndroidSettingsNotifyOnLowBattery", false);
        // Picks the position that flips the stored value: if it was true, position 1 (off) is
        // chosen, otherwise 0 (on); reading with the old value as default makes a missing key
        // fail.
        select(activity, R.id.notifyOnLowBatterySpinner, before ? 1 : 0);
        assertEquals(!before, stored(activity).getBoolean("AndroidSettingsNotifyOnLowBattery", before));
    }

    @Test
    public void pagerSettingsSaveVolumeAndVibrateAndTestOpensThePagerInTestingMode() {
        MainActivity activity = open(3);
        View view = page(activity).getView();
        SeekBar volume = (SeekBar) view.findViewById(R.id.ringtoneVolumeSeekBar);
        volume.setProgress(40);
        // Saving happens through the stop-tracking callback, called by hand here; progress 40 must
        // then be stored as 0.4.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(0.4f, stored(activity).getFloat("PagerRingtoneVolume", 0), 0.001f);

        boolean vibrate = stored(activity).getBoolean("PagerVibrate", true);
        // Same flip as for the low-battery spinner: position 0 is on, 1 is off.
        select(activity, R.id.vibrateSpinner, vibrate ? 1 : 0);
        assertEquals(!vibrate, stored(activity).getBoolean("PagerVibrate", vibrate));

        view.findViewById(R.id.testButton).performClick();
        // The test button must start PagerActivity with the testing-mode extra set.
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), pager.getComponent().getClassName());
        assertTrue(pager.getBooleanExtra(PagerActivity.EXTRA_TESTING_MODE, false));

        // A fresh activity on the same page must show the saved volume: touching and releasing its
        // bar without moving it keeps 0.4 stored rather than writing another value.
        volume = (SeekBar) page(open(3)).getView().findViewById(R.id.ringtoneVolumeSeekBar);
        shadowOf(volume).getOnSeekBarChangeListener().onStartTrackingTouch(volume);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(0.4f, stored(activity).getFloat("PagerRingtoneVolume", 0), 0.001f);
    }

    @Test
    public void photosSettingsSaveSortAndAddRemoveAndResetFolders() {
        MainActivity activity = open(4);
        View view = page(activity).getView();
        select(activity, R.id.sortTypeSpinner, 1);
        assertEquals(1, stored(activity).getInt("PhotosSortType", 0));

        TableLayout folders = (TableLayout) view.findViewById(R.id.foldersTable);
        // Number of folder rows shown before any change; the later counts are measured against it.
        int defaults = folders.getChildCount();
        view.findViewById(R.id.addFolderButton).performClick();
        ShadowLooper.idleMainLooper();
        // The add button must show the directory chooser as the second fragment, after the page
        // itself.
        assertTrue(activity.getFragmentManager().getFragments().get(1) instanceof DirectoryChooserFragment);
        // Calls the activity's chooser callback directly with the folder, as the chooser would on
        // selection.
        activity.onSelectDirectory("/sdcard/Holidays");
        ShadowLooper.idleMainLooper();
        assertEquals(defaults + 1, folders.getChildCount());
        assertTrue(stored(activity).getString("PhotosFolders", "").contains("/sdcard/Holidays"));

        // The new folder is appended as the last row, at index defaults.
        View row = folders.getChildAt(defaults);
        assertEquals("/sdcard/Holidays", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        row.findViewById(R.id.removeButton).performClick();
        assertEquals(defaults, folders.getChildCount());
        assertFalse(stored(activity).getString("PhotosFolders", "").contains("/sdcard/Holidays"));

        // Removes a default folder; confirming the reset dialog must then bring the row count back
        // to the default number.
        folders.getChildAt(0).findViewById(R.id.removeButton).performClick();
        view.findViewById(R.id.resetFoldersButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(defaults, folders.getChildCount());
    }

    @Test
    public void tipCalculatorSettingsShowItsPage() {
        MainActivity activity = open(6);
        // Only checks that the tip calculator page builds a view.
        assertNotNull(page(activity).getView());
    }

    @Test
    public void twitterSettingsShowSignInWhenSignedOut() {
        MainActivity activity = open(7);
        View view = page(activity).getView();
        // Signed out, the authorize button must be visible and the deauthorize button gone.
        assertEquals(View.VISIBLE, view.findViewById(R.id.twitterAuthorizeButton).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.twitterDeauthorizeButton).getVisibility());
    }
}
