/*
 * Builds the pager settings screen: ringtone choice and volume, vibrate, strobe light, and whether
 * to be notified when the phone disconnects. Values are read from and written to the shared
 * Preferences store, which each handler loads before changing and saves afterwards. The disconnect
 * setting is also sent to the watch through the inherited getCommunicationsHandler, and the stored
 * value and spinner are flipped back if sending fails. Ringtone choice goes out to the system
 * picker and comes back through onActivityResult, which relies on the view and title field kept
 * from onCreateView.
 */
package com.draratro.smallwearables.mobile.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.models.AppSettingDto;
import com.draratro.smallwearables.common.wear.MessageSendCallback;
import com.draratro.smallwearables.mobile.activities.PagerActivity;
import com.draratro.smallwearables.mobile.android.Analytics;

public class PagerSettingsFragment extends WearFragment {

    /**
     * Request code passed to startActivityForResult for the ringtone picker; onActivityResult only
     * acts on results carrying this code.
     */
    private static final int ACTIVITY_SELECT_RINGTONE = 1;
    private static final int ACTIVITY_SELECT_RINGTONE_OK = Activity.RESULT_OK;

    /**
     * Root view kept so the listeners, the send callback and onActivityResult can reach its
     * Context and child views after onCreateView returns.
     */
    private View view;
    /**
     * Kept as a field because onActivityResult rewrites the shown title after a new ringtone is
     * picked.
     */
    private TextView ringtoneNameTextView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_pager_settings, container, false);
        // Returning null here leaves the fragment with no UI and skips every listener setup below.
        if (view == null) {
            return null;
        }

        // Loaded before reading, since the first-run block below needs the stored initialized
        // flag.
        Preferences.load(view.getContext());
        // Runs only while the flag is unset: the default ringtone is stored and the flag saved, so
        // a later choice of silent (a null Uri) is not replaced by the default on the next visit.
        if (!Preferences.Pager.getInitialized()) {
            Preferences.Pager.setRingtoneUri(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            Preferences.Pager.setInitialized(true);
            Preferences.save(view.getContext());
        }

        ringtoneNameTextView = (TextView) view.findViewById(R.id.ringtoneNameTextView);
        Button selectRingtoneButton = (Button) view.findViewById(R.id.selectRingtoneButton);
        SeekBar ringtoneVolumeSeekBar = (SeekBar) view.findViewById(R.id.ringtoneVolumeSeekBar);
        Button testButton = (Button) view.findViewById(R.id.testButton);

        TextView strobeLightTextView = (TextView) view.findViewById(R.id.strobeLightTextView);
        Spinner strobeLightSpinner = (Spinner) view.findViewById(R.id.strobeLightSpinner);

        // The vibrate and strobe listeners only change the in-memory value; the shared helper
        // loads before and saves after each call.
        PreferencesFragment.setupBooleanPreferenceSpinner(view, R.id.vibrateSpinner, new PreferencesFragment.BooleanPreferenceListener() {
            @Override
            public Boolean getValue(Context context) {
                return Preferences.Pager.getVibrate();
            }

            @Override
            public void onValueChanged(Context context, Boolean value) {
                Preferences.Pager.setVibrate(value);
            }
        });

        PreferencesFragment.setupBooleanPreferenceSpinner(view, R.id.strobeLightSpinner, new PreferencesFragment.BooleanPreferenceListener() {
            @Override
            public Boolean getValue(Context context) {
                return Preferences.Pager.getStrobeLight();
            }

            @Override
            public void onValueChanged(Context context, Boolean value) {
                Preferences.Pager.setStrobeLight(value);
            }
        });

        PreferencesFragment.setupBooleanPreferenceSpinner(view, R.id.notifyOnPhoneDisconnectSpinner, new PreferencesFragment.BooleanPreferenceListener() {

            // Set by onError so that the spinner change caused by the revert is swallowed instead
            // of being saved and sent to the watch again.
            private boolean ignoreNextValueChange;

            @Override
            public Boolean getValue(Context context) {
                return Preferences.Pager.getNotifyOnPhoneDisconnect();
            }

            @Override
            public void onValueChanged(Context context, final Boolean value) {
                if (ignoreNextValueChange) {
                    ignoreNextValueChange = false;
                    return;
                }

                // Saved at once, before the message is sent; the helper saves again after this
                // method returns.
                Preferences.Pager.setNotifyOnPhoneDisconnect(value);
                Preferences.save(view.getContext());

                // The watch receives the setting key and the new Boolean as an AppSettingDto on
                // the set-setting message path.
                AppSettingDto appSetting = new AppSettingDto(Constants.AppSettings.Pager.NotifyOnPhoneDisconnect, value);
                getCommunicationsHandler().sendMessage(Constants.MessagePaths.AppSettings.Set, appSetting, new MessageSendCallback() {
                    @Override
                    public void onSuccess() {
                        // nothing to do here
                    }

                    @Override
                    public void onError(String message) {
                        // Rolls the store and the spinner back to the value held before this
                        // change.
                        Logger.error("REVERTING VALUE");

                        // revert back to what was set before
                        ignoreNextValueChange = true;

                        // The spinner has only two states, so the previous value is the opposite
                        // of the new one: choosing false restores true.
                        boolean oldValue = !value;
                        // Reloaded first so only this one setting is changed on top of whatever is
                        // currently saved.
                        Preferences.load(view.getContext());
                        Preferences.Pager.setNotifyOnPhoneDisconnect(oldValue);
                        Preferences.save(view.getContext());
                        // Moving the spinner back is expected to fire onItemSelected, which the
                        // flag set above turns into a no-op.
                        PreferencesFragment.setBooleanPreferenceSpinnerValue(view, R.id.notifyOnPhoneDisconnectSpinner, oldValue);
                    }
                });

                // Reads the store after the set above, so it logs "On" or "Off" for the new choice
                // unless onError has already reverted it.
                Analytics.logEvent(view.getContext(), "Notify on Phone Disconnect", Preferences.Pager.getNotifyOnPhoneDisconnect() ? "On" : "Off");
            }
        });

        // getRingtoneTitle turns a null or unresolvable Uri into the silent label.
        ringtoneNameTextView.setText(getRingtoneTitle(Preferences.Pager.getRingtoneUri()));
        // The stored volume is read back as an int for the slider; the listener below divides by
        // 100 when saving.
        ringtoneVolumeSeekBar.setProgress(Preferences.Pager.getRingtoneVolumeInt());

        selectRingtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker lists silent and default entries and all ringtone types, with the
                // current Uri preselected; its answer arrives in onActivityResult under
                // ACTIVITY_SELECT_RINGTONE.
                Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Preferences.Pager.getRingtoneUri());
                startActivityForResult(ringtoneIntent, ACTIVITY_SELECT_RINGTONE);
            }
        });

        ringtoneVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The field starts from the slider's progress when the touch begins, and each progress
            // step only updates it. It is saved once, when the touch ends, not on every step.
            // Progress is treated as a percentage: 75 becomes 0.75.
            private float _volume;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                _volume = (float)progress / 100.0f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                _volume = (float)seekBar.getProgress() / 100.0f;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Preferences.Pager.setRingtoneVolume(_volume);

                Preferences.save(view.getContext());
            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches PagerActivity with its testing-mode extra set to true.
                Intent pagerIntent = new Intent(view.getContext(), PagerActivity.class);
                pagerIntent.putExtra(PagerActivity.EXTRA_TESTING_MODE, true);
                startActivity(pagerIntent);
            }
        }); // testButton click listener

        try {
            // check if it's even possible to even use stobe light
            boolean hasFlash = view.getContext()
                    .getApplicationContext()
                    .getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

            // Without a camera flash the strobe option is forced off and saved, and its label and
            // spinner are hidden, even though the spinner was already bound above.
            if (!hasFlash) {
                Preferences.Pager.setStrobeLight(false);
                Preferences.save(view.getContext());

                strobeLightTextView.setVisibility(View.GONE);
                strobeLightSpinner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // If the feature check throws, the error is logged and the strobe row stays visible
            // with its stored value.
            Logger.error("Error checking for flash (Pager settings).", e);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case ACTIVITY_SELECT_RINGTONE:
                if (resultCode == ACTIVITY_SELECT_RINGTONE_OK){
                    // The picker gives a null Uri when silent is chosen; that null is stored and
                    // then shown as the silent label.
                    Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Preferences.Pager.setRingtoneUri(uri);

                    Preferences.save(view.getContext());

                    ringtoneNameTextView.setText(getRingtoneTitle(Preferences.Pager.getRingtoneUri()));
                }
                break;
        }
    }

    /**
     * Resolves a display name: a null Uri, or one RingtoneManager cannot open, gives the
     * pager_ringtone_silent string; otherwise the ringtone's own title is returned.
     */
    private String getRingtoneTitle(Uri uri) {
        if (uri == null) {
            return getString(R.string.pager_ringtone_silent);
        }

        Ringtone ringtone = RingtoneManager.getRingtone(view.getContext(), uri);

        return ringtone == null ? getString(R.string.pager_ringtone_silent) : ringtone.getTitle(view.getContext());
    }
}
