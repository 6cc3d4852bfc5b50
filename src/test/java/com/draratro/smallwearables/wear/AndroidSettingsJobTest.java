/*
 * Drives the watch's Android settings screens under Robolectric against phone state built in
 * setUp: battery 45 of 100, ring volume 4 and media volume 2 out of 7, Wi-Fi on at 0.8 signal,
 * Bluetooth on, and one LTE cell at RSRP -92. The end-to-end test reads every row of the settings
 * list, follows rows into their adjust or choice screens, taps buttons, hands each result back to
 * the list and then checks AudioManager, WifiManager and BluetoothAdapter. The other two tests
 * start the ringer and media screens directly from a settings object, and check the icon bands
 * chosen by AndroidSettingsIcons. The helpers row, follow, tap and answer each idle the main
 * looper after acting, so posted work has run before any assertion. The @After method interrupts
 * threads with a frame from an AndroidSettingsService inner class, so their delayed work cannot
 * run into a later test.
 */
package com.draratro.smallwearables.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.support.wearable.view.WearableListView;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.smallwearables.Covered;
import com.draratro.smallwearables.R;
import com.draratro.smallwearables.Touch;
import com.draratro.smallwearables.common.android.CellSignalType;
import com.draratro.smallwearables.common.android.RingerMode;
import com.draratro.smallwearables.common.models.AndroidSettingsDto;
import com.draratro.smallwearables.wear.activities.AdjustAndroidMediaVolumeActivity;
import com.draratro.smallwearables.wear.activities.AdjustAndroidRingerActivity;
import com.draratro.smallwearables.wear.activities.AdjustAndroidSettingActivity;
import com.draratro.smallwearables.wear.activities.AndroidSettingsActivity;
import com.draratro.smallwearables.wear.activities.ChoiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.Collections;

/**
 * The watch's Android Settings tool, answered by the phone's AndroidSettingsService over the bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class AndroidSettingsJobTest {

    /**
     * Application context acting as the phone; its system services are Robolectric shadows that
     * the screens change and the assertions read back.
     */
    private Context phone;
    /**
     * Kept so assertions can read the ringer mode, stream volumes and mute state that the screens
     * change.
     */
    private AudioManager audio;

    @Before
    public void setUpThePhone() {
        phone = RuntimeEnvironment.getApplication();
        // Sticky, so a receiver registered later still gets level 45 of scale 100, which the
        // Battery row shows as 45.
        phone.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        audio = (AudioManager) phone.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Max volume 7 makes progress volume*100/7 in integer maths: ring 4 gives 57 and media 2
        // gives 28, as the first list assertion expects.
        shadowOf(audio).setStreamMaxVolume(7);
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        ((WifiManager) phone.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The first list assertion expects the Wi-Fi row to show 79 with icon wifi_3 for this
        // level.
        ShadowWifiManager.setSignalLevelInPercent(0.8f);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A single LTE cell, which the list shows as "Cell signal 49 cell_signal_lte_1"; emptying
        // this list later removes that row.
        CellInfo lte = CellInfoLteBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-92).build()).build();
        shadowOf((TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Collections.singletonList(lte));
    }

    /** Ends the phone's delayed resend of a toggle, so it cannot reach a later test's bus. */
    @After
    public void endDelayedResends() {
        // Matches on the text of each live thread's stack trace, so any thread currently running
        // code of an AndroidSettingsService inner class gets interrupted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(thread.getStackTrace()).contains("AndroidSettingsService$")) {
                thread.interrupt();
            }
        }
    }

    /**
     * Scrolling and idling make the list bind and lay out the position; without that the holder
     * lookup returns null and this line throws.
     */
    static View row(WearableListView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so it can be compared to
     * R.drawable ids or turned into an entry name.
     */
    static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds one line per row as heading, then description and progress only when visible, then
     * the icon's entry name; hidden parts add no space.
     */
    static String rows(WearableListView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView description = (TextView) row.findViewById(R.id.descriptionTextView);
            ProgressBar bar = (ProgressBar) row.findViewById(R.id.progressBar);
            shown.append(((TextView) row.findViewById(R.id.headingTextView)).getText())
                    .append(description.getVisibility() == View.VISIBLE ? " " + description.getText() : "")
                    .append(bar.getVisibility() == View.VISIBLE ? " " + bar.getProgress() : "")
                    .append(" ").append(row.getResources().getResourceEntryName(icon(row.findViewById(R.id.imageView))))
                    .append("\n");
        }
        return shown.toString();
    }

    /** Starts the screen the watch asked for and lets it talk to the phone. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Reads the last intent the screen started and asserts its target class before building
        // that activity from the same intent, so the extras it received carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Idling after the tap lets the screen's posted work, including its exchange with the phone,
     * finish before the caller asserts.
     */
    static void tap(Activity screen, int button) {
        Touch.tap(screen.findViewById(button));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Delivers the adjust screen's result code and intent to the list as the answer to the request
     * it recorded; the list must have used startActivityForResult, or there is no request to read
     * here.
     */
    static void answer(Activity list, Activity screen) {
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void androidSettingsShowThePhonesReadingsAndChangeThem() throws Exception {
        // The controller is kept because Covered.by takes it later for the Wi-Fi and Bluetooth
        // prompts.
        ActivityController<AndroidSettingsActivity> screen = Robolectric.buildActivity(AndroidSettingsActivity.class).setup();
        AndroidSettingsActivity settings = screen.get();
        ShadowLooper.idleMainLooper();
        WearableListView list = (WearableListView) settings.findViewById(R.id.listView);
        // Seven rows: ring 4*100/7 = 57, media 2*100/7 = 28, and Refresh last at position 6.
        assertEquals("Battery 45 battery_2\nRingtone 57 ringtone_medium\nMedia volume 28 media_low\n"
                + "Wi-Fi 79 wifi_3\nCell signal 49 cell_signal_lte_1\nBluetooth On bluetooth\n"
                + "Refresh Read the phone's settings again refresh\n", rows(list));

        // Position 1 is the Ringtone row.
        row(list, 1).performClick();
        AdjustAndroidRingerActivity ringer = follow(settings, AdjustAndroidRingerActivity.class);
        // From normal the toggle goes to vibrate; the up button then returns to normal and raises
        // the ring volume from 4 to 5, shown as 5*100/7 = 71.
        tap(ringer, R.id.toggleButton);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.ringtone_vibrate, icon(ringer.findViewById(R.id.toggleButton)));
        tap(ringer, R.id.upButton);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(71, ((ProgressBar) ringer.findViewById(R.id.progressBar)).getProgress());
        tap(ringer, R.id.downButton);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        // Returns to the list before the next row is clicked, so the next
        // getNextStartedActivityForResult sees only the new request.
        answer(settings, ringer);

        // Position 2 is the Media volume row.
        row(list, 2).performClick();
        AdjustAndroidMediaVolumeActivity media = follow(settings, AdjustAndroidMediaVolumeActivity.class);
        // Robolectric's AudioManager steps every stream at once, so the media steps count from where
        // the ringer steps left the media volume.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        tap(media, R.id.upButton);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Same integer formula as the list, so a media volume of 3 would show 42.
        assertEquals((volume + 1) * 100 / 7, ((ProgressBar) media.findViewById(R.id.progressBar)).getProgress());
        tap(media, R.id.downButton);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume * 100 / 7, ((ProgressBar) media.findViewById(R.id.progressBar)).getProgress());
        // The toggle mutes the media stream rather than changing its volume.
        tap(media, R.id.toggleButton);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        answer(settings, media);

        // Position 3 is Wi-Fi; Covered.by is taken before following the prompt so the confirm
        // result can be finished back into this screen.
        row(list, 3).performClick();
        Covered covered = Covered.by(screen);
        ChoiceActivity wifi = follow(settings, ChoiceActivity.class);
        assertEquals("Turn off Wi-Fi?", ((TextView) wifi.findViewById(R.id.titleTextView)).getText().toString());
        tap(wifi, R.id.confirmButton);
        covered.finish(shadowOf(wifi).getResultCode(), shadowOf(wifi).getResultIntent());
        assertFalse(((WifiManager) phone.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

        // New battery level and no cells before Refresh at position 6, so the rebuilt list must
        // show the re-read values.
        phone.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 96).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf((TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Collections.<CellInfo>emptyList());
        row(list, 6).performClick();
        ShadowLooper.idleMainLooper();
        String[] shown = rows(list).split("\n");
        // Six rows, since the Cell signal row is gone with the empty cell list; Bluetooth moves
        // from index 5 to 4.
        assertEquals(6, shown.length);
        assertEquals("Battery 96 battery_6", shown[0]);
        assertEquals("Wi-Fi Off wifi_disabled", shown[3]);
        assertEquals("Bluetooth On bluetooth", shown[4]);

        // Position 4 is now the Bluetooth row.
        row(list, 4).performClick();
        covered = Covered.by(screen);
        ChoiceActivity bluetooth = follow(settings, ChoiceActivity.class);
        tap(bluetooth, R.id.confirmButton);
        covered.finish(shadowOf(bluetooth).getResultCode(), shadowOf(bluetooth).getResultIntent());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The count falls from six to five while Bluetooth stays at index 4 showing Off with the
        // disabled icon.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Bluetooth Off bluetooth_disabled", rows(list).split("\n")[4]);
    }

    /**
     * Starts an adjust screen without the list, from a settings object that sets only the ringer
     * mode.
     */
    static <T extends Activity> T adjust(Class<T> type, RingerMode mode) {
        AndroidSettingsDto settings = new AndroidSettingsDto();
        settings.setRingerMode(mode);
        Intent intent = new Intent().putExtra(AdjustAndroidSettingActivity.EXTRA_ANDROID_SETTINGS_DTO, settings);
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void ringerTogglesNormalVibrateSilentNormalAndStepsUnmuteOrForceNormal() {
        // The toggle cycles normal, vibrate, silent and back to normal, one step per tap.
        AdjustAndroidRingerActivity ringer = adjust(AdjustAndroidRingerActivity.class, RingerMode.RingerModeNormal);
        for (int mode : new int[] { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT,
                AudioManager.RINGER_MODE_NORMAL }) {
            tap(ringer, R.id.toggleButton);
            assertEquals(mode, audio.getRingerMode());
        }
        // Set behind the screen's back; a step button in silent forces normal, and down then
        // lowers the ring volume from 4 to 3.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        tap(ringer, R.id.downButton);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));

        AdjustAndroidMediaVolumeActivity media = adjust(AdjustAndroidMediaVolumeActivity.class, RingerMode.RingerModeNormal);
        // Mute is set through the shadow; each of down, up, and the toggle at volume 0 must clear
        // it.
        shadowOf(audio).setIsStreamMute(AudioManager.STREAM_MUSIC, true);
        tap(media, R.id.downButton);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        shadowOf(audio).setIsStreamMute(AudioManager.STREAM_MUSIC, true);
        tap(media, R.id.upButton);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        shadowOf(audio).setIsStreamMute(AudioManager.STREAM_MUSIC, true);
        tap(media, R.id.toggleButton);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /**
     * Entry name of a resource id, so expectations read as drawable names instead of numbers.
     */
    static String name(int drawable) {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(drawable);
    }

    /**
     * Adds half a percent so the value sits inside its band rather than on the edge, e.g. 97
     * becomes 0.975.
     */
    static double percent(int value) {
        return (value + 0.5) / 100;
    }

    @Test
    public void iconsFollowTheirBands() {
        AndroidSettingsDto settings = new AndroidSettingsDto();
        StringBuilder shown = new StringBuilder();
        // Pairs on either side of each band edge: 97 gives battery_7, 96 and 95 battery_6, 94 and
        // 81 battery_5, 80 and 64 battery_4, 63 and 48 battery_3, 47 and 32 battery_2, 31 and -5
        // battery_1.
        for (int level : new int[] { 97, 96, 95, 94, 81, 80, 64, 63, 48, 47, 32, 31, -5 }) {
            settings.setBatteryLevel(percent(level));
            shown.append(' ').append(name(AndroidSettingsIcons.getBatteryIcon(settings)));
        }
        assertEquals(" battery_7 battery_6 battery_6 battery_5 battery_5 battery_4 battery_4 battery_3 battery_3"
                + " battery_2 battery_2 battery_1 battery_1", shown.toString());

        shown.setLength(0);
        for (int volume : new int[] { 0, 1, 33, 34, 66, 67 }) {
            // For 0 the half percent is taken back off, making the value exactly 0.0, which gives
            // media_muted and ringtone_silent; 1 becomes 0.015 and is already low.
            settings.setMediaVolume(percent(volume) - (volume == 0 ? 0.005 : 0));
            // The ring volume copies the media value so both icons are checked at the same points.
            settings.setRingtoneVolume(settings.getMediaVolume());
            settings.setRingerMode(RingerMode.RingerModeNormal);
            shown.append(' ').append(name(AndroidSettingsIcons.getMediaVolumeIcon(settings)))
                    .append('/').append(name(AndroidSettingsIcons.getRingerIcon(settings)));
        }
        // Silent and vibrate choose their icons whatever the volume; null falls back to the volume
        // icon, ringtone_high for the last value 0.675.
        for (RingerMode mode : new RingerMode[] { RingerMode.RingerModeSilent, RingerMode.RingerModeVibrate, null }) {
            settings.setRingerMode(mode);
            shown.append(' ').append(name(AndroidSettingsIcons.getRingerIcon(settings)));
        }
        assertEquals(" media_muted/ringtone_silent media_low/ringtone_low media_low/ringtone_low"
                + " media_medium/ringtone_medium media_medium/ringtone_medium media_high/ringtone_high"
                + " ringtone_silent ringtone_vibrate ringtone_high", shown.toString());

        shown.setLength(0);
        settings.setWifiEnabled(true);
        // Strengths are not yet set here, which gives wifi_0 and cell_signal_lte_0.
        settings.setCellSignalType(CellSignalType.LTE);
        shown.append(name(AndroidSettingsIcons.getWifiIcon(settings)))
                .append('/').append(name(AndroidSettingsIcons.getCellSignalIcon(settings)));
        // i++ % 3 cycles the type with each strength, so the icon prefix is checked as well: 3g,
        // lte, or none for Standard.
        CellSignalType[] types = { CellSignalType.ThreeG, CellSignalType.LTE, CellSignalType.Standard };
        int i = 0;
        // Bands shared by Wi-Fi and cell: 95 gives 4, 94 and 75 give 3, 74 and 50 give 2, 49 and 5
        // give 1, 4 gives 0.
        for (int strength : new int[] { 95, 94, 75, 74, 50, 49, 5, 4 }) {
            settings.setWifiStrength(percent(strength));
            settings.setCellSignalStrength(percent(strength));
            settings.setCellSignalType(types[i++ % 3]);
            shown.append(' ').append(name(AndroidSettingsIcons.getWifiIcon(settings)))
                    .append('/').append(name(AndroidSettingsIcons.getCellSignalIcon(settings)));
        }
        // Disabled Wi-Fi gives wifi_disabled even with the strength still set.
        settings.setWifiEnabled(false);
        shown.append(' ').append(name(AndroidSettingsIcons.getWifiIcon(settings)));
        assertEquals("wifi_0/cell_signal_lte_0 wifi_4/cell_signal_3g_4 wifi_3/cell_signal_lte_3 wifi_3/cell_signal_3"
                + " wifi_2/cell_signal_3g_2 wifi_2/cell_signal_lte_2 wifi_1/cell_signal_1 wifi_1/cell_signal_3g_1"
                + " wifi_0/cell_signal_lte_0 wifi_disabled", shown.toString());
    }
}
