/*
 * Shows the About screen and wires three controls: a button that opens the Google Play URL, a
 * toggle that stores the analytics preference, and a button that writes a support email. The email
 * gets the log file when one exists and device and build details appended to the body. Each of
 * these extras is tried on its own, so a failure is logged and the email is still offered through
 * a chooser.
 */
package com.draratro.smallwearables.mobile.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Logger;

public class AboutFragment extends Fragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragment_about, container, false);

        // If inflation gives no view, nothing is wired and no view is returned.
        if (this.view == null) {
            return null;
        }

        final Button rateButton = this.view.findViewById(R.id.aboutRateButton);
        final ToggleButton enableAnalyticsButton = this.view.findViewById(R.id.aboutCollectAnalyticsToggle);

        final Button emailSupportButton = this.view.findViewById(R.id.aboutEmailSupportButton);

        Preferences.load(this.view.getContext());
        // The toggle's state is set before its listener is attached, so this initial setChecked
        // does not save the preference again.
        enableAnalyticsButton.setChecked(Preferences.App.getAnalyticsEnabled());

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.App.GooglePlayUrl));
                startActivity(intent);
            }
        });

        enableAnalyticsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Preferences are loaded before the change and saved after it, so other stored
                // settings are kept.
                Preferences.load(view.getContext());
                Preferences.App.setAnalyticsEnabled(isChecked);
                Preferences.save(view.getContext());
            }
        });

        emailSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SEND);

                String message = getString(R.string.support_body);
                intent.setType("text/plain");

                Uri uri = null;

                // Attempt to attach log file
                try {

                    // The log file is attached as EXTRA_STREAM only when Logger reports one that
                    // exists on disk. A failure here is logged and the email goes out without it.
                    if (Logger.getLogFile() != null && Logger.getLogFile().exists()) {
                        uri = Uri.fromFile(Logger.getLogFile());
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                }
                catch (Exception ex) {
                    Logger.error("Error attaching log file to support email.", ex);
                }

                // Attempt to add device information to the body
                try {

                    // Device details follow a separator line, each with a label from resources:
                    // manufacturer, model, device and product, then build display, SDK level and
                    // app version. If any step throws, the body stays the plain support text.
                    String line = "\n\n--------------------------------\n";

                    line += getString(R.string.support_device) + " " + Build.MANUFACTURER + " " + Build.MODEL +
                            " (" + Build.DEVICE + " / " + Build.PRODUCT + ")\n";

                    line += getString(R.string.support_system) + " " + Build.DISPLAY + "\n";

                    line += getString(R.string.support_android_version) + " " + Build.VERSION.SDK_INT + "\n";

                    line += getString(R.string.support_small_wearables_version) + " " + getString(R.string.app_version_name);

                    message = message + line;
                }
                catch (Exception ex) {
                    Logger.error("Error attaching device information to support email.", ex);
                }

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.support_email) });
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_subject));
                intent.putExtra(Intent.EXTRA_TEXT, message);

                // A chooser lets the user pick which app sends the email.
                startActivity(Intent.createChooser(intent, getString(R.string.support_chooser)));
            }
        });

        return this.view;
    }

}
