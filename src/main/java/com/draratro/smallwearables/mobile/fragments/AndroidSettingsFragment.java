/*
 * Shows the Android settings screen with one spinner for the low-battery notification setting.
 * PreferencesFragment.setupBooleanPreferenceSpinner connects it through a listener that reads the
 * value with getNotifyOnLowBattery and writes it with setNotifyOnLowBattery on
 * Preferences.AndroidSettings.
 */
package com.draratro.smallwearables.mobile.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Preferences;

public class AndroidSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_android_settings, container, false);

        PreferencesFragment.setupBooleanPreferenceSpinner(view, R.id.notifyOnLowBatterySpinner, new PreferencesFragment.BooleanPreferenceListener() {
            @Override
            public Boolean getValue(Context context) {
                return Preferences.AndroidSettings.getNotifyOnLowBattery();
            }

            @Override
            public void onValueChanged(Context context, Boolean value) {
                Preferences.AndroidSettings.setNotifyOnLowBattery(value);
            }

        });

        return view;
    }

}
