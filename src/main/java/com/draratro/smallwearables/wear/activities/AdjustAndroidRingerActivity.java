/*
 * Sets up the shared adjust screen for the ringer. Its up, down and toggle buttons send the ringer
 * message paths, the toggle button shows the ringer icon, and the progress bar is always shown and
 * follows the ringtone volume.
 */
package com.draratro.smallwearables.wear.activities;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.models.AndroidSettingsDto;
import com.draratro.smallwearables.wear.AndroidSettingsIcons;

public class AdjustAndroidRingerActivity extends AdjustAndroidSettingActivity {

    @Override
    protected String getUpMessagePath() {
        return Constants.MessagePaths.AndroidSettings.RingerVolumeUp;
    }

    @Override
    protected String getDownMessagePath() {
        return Constants.MessagePaths.AndroidSettings.RingerVolumeDown;
    }

    @Override
    protected String getToggleMessagePath() {
        return Constants.MessagePaths.AndroidSettings.RingerToggle;
    }

    @Override
    protected int getToggleButtonIcon(AndroidSettingsDto settingsDto) {
        // The icon depends on the ringer mode as well as the volume, so in vibrate or silent mode
        // the button shows that mode while the bar still shows the ringtone volume.
        return AndroidSettingsIcons.getRingerIcon(settingsDto);
    }

    @Override
    protected boolean isProgressBarVisible(AndroidSettingsDto settingsDto) {
        return true;
    }

    @Override
    protected int getProgress(AndroidSettingsDto settingsDto) {
        return settingsDto.getRingtoneVolumeInt();
    }

}
