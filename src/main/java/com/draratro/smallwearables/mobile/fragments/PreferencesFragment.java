/*
 * Static helpers that bind a Spinner to one stored preference through a listener that reads the
 * current value and applies a new one. Each setup method loads Preferences, fills the spinner from
 * a string array and selects the stored value; on later user choices it loads, calls
 * onValueChanged, then saves, so listeners only need to change the in-memory value.
 */
package com.draratro.smallwearables.mobile.fragments;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Preferences;

public final class PreferencesFragment {

    public static void setupPreferenceSpinner(final View view, int spinnerId, int arrayResourceId, final IntegerPreferenceListener listener) {

        final Context context = view.getContext();
        Preferences.load(context);
        Spinner spinner = (Spinner) view.findViewById(spinnerId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, arrayResourceId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The stored integer is used directly as the spinner position, e.g. sort type 2 selects
        // the third array entry; null keeps the default position 0.
        Integer value = listener.getValue(context);
        if (value != null) {
            spinner.setSelection(value);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The spinner reports its initial selection through onItemSelected after the adapter
            // is set; this flag drops that first call so merely opening the screen writes nothing.
            private boolean initialLoad = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (initialLoad) {
                    initialLoad = false;
                    return;
                }

                Preferences.load(context);
                listener.onValueChanged(context, position);
                Preferences.save(context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public static void setupBooleanPreferenceSpinner(final View view, final int spinnerId, final BooleanPreferenceListener listener) {

        final Context context = view.getContext();
        Preferences.load(context);

        Spinner spinner = (Spinner) view.findViewById(spinnerId);
        // The yes_no_booleans array is read as position 0 for true and position 1 for false,
        // matching setBooleanPreferenceSpinnerValue.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.yes_no_booleans, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        setBooleanPreferenceSpinnerValue(view, spinnerId, listener.getValue(context));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            private boolean initialLoad = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (initialLoad) {
                    initialLoad = false;
                    return;
                }

                Preferences.load(context);
                // Position 0 gives true, any other position false.
                listener.onValueChanged(context, position == 0);
                Preferences.save(context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public static void setBooleanPreferenceSpinnerValue(View view, int spinnerId, boolean value) {
        Spinner spinner = (Spinner) view.findViewById(spinnerId);
        // True selects position 0 and false position 1, the same mapping the selection listener
        // reverses.
        spinner.setSelection(value ? 0 : 1);
    }

    public interface IntegerPreferenceListener extends PreferenceListener<Integer> {
    }

    public interface BooleanPreferenceListener extends PreferenceListener<Boolean> {
    }

    /**
     * getValue supplies the stored value used to preselect the spinner; onValueChanged receives
     * the user's new value between a load and a save.
     */
    public interface PreferenceListener<T> {
        T getValue(Context context);
        void onValueChanged(Context context, T value);
    }
}
