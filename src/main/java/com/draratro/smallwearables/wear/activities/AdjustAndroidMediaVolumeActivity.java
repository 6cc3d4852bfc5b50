/*
 * Sets up the shared adjust screen for media volume. Its up, down and toggle buttons send the
 * media volume and mute message paths, the toggle button shows the media volume icon, and the
 * progress bar is always shown and tracks the media volume level.
 */
package com.draratro.smallwearables.wear.activities;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.models.AndroidSettingsDto;
import com.draratro.smallwearables.wear.AndroidSettingsIcons;

public class AdjustAndroidMediaVolumeActivity extends AdjustAndroidSettingActivity {

    @Override
    protected String getUpMessagePath() {
        return Constants.MessagePaths.AndroidSettings.MediaVolumeUp;
    }

    @Override
    protected String getDownMessagePath() {
        return Constants.MessagePaths.AndroidSettings.MediaVolumeDown;
    }

    @Override
    protected String getToggleMessagePath() {
        return Constants.MessagePaths.AndroidSettings.MediaMuteToggle;
    }

    @Override
    protected int getToggleButtonIcon(AndroidSettingsDto settingsDto) {
        return AndroidSettingsIcons.getMediaVolumeIcon(settingsDto);
    }

    /**
     * Always true, so the base class never takes its other branch on this screen.
     */
    @Override
    protected boolean isProgressBarVisible(AndroidSettingsDto settingsDto) {
        return true;
    }

    @Override
    protected int getProgress(AndroidSettingsDto settingsDto) {
        return settingsDto.getMediaVolumeInt();
    }

}
