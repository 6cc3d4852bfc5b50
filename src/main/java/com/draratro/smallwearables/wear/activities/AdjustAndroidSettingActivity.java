/*
 * A base screen that steps one phone setting up or down or toggles it; subclasses supply the
 * message paths, icon and progress values. onCreate draws the first state from the dto in the
 * launching intent and wires each button to send its path. While a request is pending, the
 * activity indicator stays visible and further taps are dropped. A Refresh message hides the
 * indicator, stores and draws the new dto, and sets it as the result.
 */
package com.draratro.smallwearables.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.models.AndroidSettingsDto;
import com.draratro.smallwearables.wear.controls.ImageViewButton;

public abstract class AdjustAndroidSettingActivity extends WearActivity {

    /**
     * The key under which the dto arrives in the launching intent and goes back in the result
     * intent.
     */
    public static final String EXTRA_ANDROID_SETTINGS_DTO = "com.draratro.smallwearables.wear.activities.AdjustAndroidSettingActivity.EXTRA_ANDROID_SETTINGS_DTO";

    private ProgressBar progressBar;
    private ImageViewButton toggleButton;

    /**
     * The latest snapshot, replaced on each Refresh message.
     */
    private AndroidSettingsDto settingsDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adjust_android_setting);

        ImageViewButton upButton = (ImageViewButton) findViewById(R.id.upButton);
        ImageViewButton downButton = (ImageViewButton) findViewById(R.id.downButton);
        toggleButton = (ImageViewButton) findViewById(R.id.toggleButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Initial values come only from the launcher; later values arrive only through Refresh
        // messages.
        if (getIntent() != null) {
            settingsDto = (AndroidSettingsDto) getIntent().getSerializableExtra(EXTRA_ANDROID_SETTINGS_DTO);
            refreshUi(settingsDto);
        }

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAdjustSettingMessage(getUpMessagePath());
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAdjustSettingMessage(getDownMessagePath());
            }
        });

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAdjustSettingMessage(getToggleMessagePath());
            }
        });
    }

    private void sendAdjustSettingMessage(String messagePath) {
        // The indicator also acts as the pending-request flag, so a tap made while a reply is
        // outstanding is ignored instead of sending another adjustment.
        if (!isActivityIndicatorVisible()) {
            showActivityIndicator();
            getCommunicationsHandler().sendMessage(messagePath);
        }
    }

    @Override
    public void onMessageReceivedUi(String path, Object data) {
        // Only Refresh replies are handled; other paths leave the indicator showing and the state
        // unchanged.
        if (Constants.MessagePaths.AndroidSettings.Refresh.equals(path)) {
            hideActivityIndicator();
            settingsDto = (AndroidSettingsDto) data;
            refreshUi(settingsDto);
            Intent result = new Intent();
            result.putExtra(EXTRA_ANDROID_SETTINGS_DTO, settingsDto);
            // The result is reset on every refresh, so whenever the screen finishes the caller
            // receives the most recent settings.
            setResult(Activity.RESULT_OK, result);
        }
    }

    private void refreshUi(AndroidSettingsDto settingsDto) {
        if (isProgressBarVisible(settingsDto)) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(getProgress(settingsDto));
        } else {
            progressBar.setProgress(4);
        }

        toggleButton.setImageResource(getToggleButtonIcon(settingsDto));
    }

    /**
     * Subclass hooks: the three paths are read by the click handlers, and the icon, bar visibility
     * and progress are computed from the current dto in refreshUi.
     */
    protected abstract String getUpMessagePath();
    protected abstract String getDownMessagePath();
    protected abstract String getToggleMessagePath();
    protected abstract int getToggleButtonIcon(AndroidSettingsDto settingsDto);
    protected abstract boolean isProgressBarVisible(AndroidSettingsDto settingsDto);
    protected abstract int getProgress(AndroidSettingsDto settingsDto);

}
