/*
 * Shows the tip calculator settings screen by inflating its layout. It keeps no state and binds no
 * listeners.
 */
package com.draratro.smallwearables.mobile.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.smallwearables.R;

public class TipCalculatorSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tip_calculator_settings, container, false);
    }
}
