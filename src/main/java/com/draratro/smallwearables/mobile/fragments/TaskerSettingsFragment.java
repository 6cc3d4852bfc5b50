/*
 * Builds the Tasker settings screen, with two yes/no spinners bound to Tasker preferences, and
 * checks the Tasker install each time the fragment resumes. onCreateView inflates the layout and
 * keeps its root in a field. Every later method takes its Context from that field, so onCreateView
 * must run before onResume. On resume, the status from TaskerIntent.testStatus picks at most one
 * non-cancelable AlertDialog that explains the problem, and most of these offer a button that
 * launches an activity to fix it. Failures are caught and logged, not thrown, so a failed check
 * leaves the settings screen usable.
 */
package com.draratro.smallwearables.mobile.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.mobile.clients.tasker.TaskerIntent;

public class TaskerSettingsFragment extends Fragment {

    /**
     * Root of the inflated layout, assigned in onCreateView. The status check and every dialog
     * builder get their Context from it, so it is null until the view exists.
     */
    private View view;

    /**
     * Inflates without attaching to the container, because the framework adds the returned view
     * itself, then wires each spinner to one stored Tasker flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tasker_settings, container, false);

        // Set up our spinners.
        PreferencesFragment.setupBooleanPreferenceSpinner(view,
                R.id.launchToVoiceInputStartSpinner,
                new PreferencesFragment.BooleanPreferenceListener() {
                    @Override
                    public Boolean getValue(Context context) {
                        return Preferences.Tasker.getLaunchToVoiceInput();
                    }

                    @Override
                    public void onValueChanged(Context context, Boolean value) {
                        Preferences.Tasker.setLaunchToVoiceInput(value);
                    }
                });
        // Same pattern as the spinner above, bound to the close-on-task-start flag instead of the
        // launch-to-voice-input flag.
        PreferencesFragment.setupBooleanPreferenceSpinner(view,
                R.id.closeOnTaskStartSpinner,

                new PreferencesFragment.BooleanPreferenceListener() {
                    @Override
                    public Boolean getValue(Context context) {
                        return Preferences.Tasker.getCloseOnTaskStart();
                    }

                    @Override
                    public void onValueChanged(Context context, Boolean value) {
                        Preferences.Tasker.setCloseOnTaskStart(value);
                    }
                });

        // The caller receives the same instance that is stored in the view field, so the dialogs
        // shown later are built against this fragment's own view context.
        return view;
    }

    /**
     * The validation runs here rather than in onCreateView so that it repeats whenever the user
     * comes back from the Tasker app, the store or the settings screen opened by a dialog button.
     * If the problem has been fixed, no dialog appears on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Make sure Tasker is installed and usable.
        validateTaskerInstall();
    }

    /**
     * Make sure Tasker is installed, running, and has the right settings.
     */
    private void validateTaskerInstall() {
        // One try covers both the status test and the dialog dispatch, so an exception from either
        // is logged and this method returns normally.
        try {
            // Get the status of the Tasker install.
            TaskerIntent.Status status = TaskerIntent.testStatus(view.getContext());

            // See if there are any problems to report.
            switch (status) {
                // Only the five listed statuses show a dialog, and only one of them per resume.
                // Any other status matches no case and shows nothing.
                case NotInstalled:
                    showNotInstalledMessage();
                    break;
                case NotEnabled:
                    showNotEnabledMessage();
                    break;
                case AccessBlocked:
                    showAccessBlockedMessage();
                    break;
                case NoReceiver:
                    showNoReceiverMessage();
                    break;
                case NoPermission:
                    showNoPermissionMessage();
                    break;
            }
        } catch (Exception ex) {
            Logger.error("Error validating Tasker install.", ex);
        }
    }

    /**
     * Show how handle not having Tasker installed.
     */
    private void showNotInstalledMessage() {
        // Every dialog method has its own try, so a failure to build or show a dialog is logged
        // instead of reaching validateTaskerInstall.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            // A non-cancelable dialog ignores the back button and outside touches, so the user has
            // to choose one of its buttons.
            builder.setCancelable(false);
            builder.setMessage(view.getContext().getString(R.string.tasker_error_not_installed));
            // A null listener means the button only dismisses the dialog and takes no other
            // action.
            builder.setNegativeButton(view.getContext().getString(R.string.tasker_error_cancel), null);

            // If Tasker's not installed they can open the Play store so they can install it.
            builder.setPositiveButton(view.getContext().getString(R.string.tasker_error_install),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The click handler runs later, outside the enclosing try, so it needs
                            // its own catch. For example, if no activity can handle the intent,
                            // that exception is logged here instead of crashing the app.
                            try {
                                // Open the Play store.
                                startActivity(TaskerIntent.getTaskerInstallIntent(true));
                            } catch (Exception ex) {
                                Logger.error("Error opening Play store to Tasker.", ex);
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            Logger.error("Error showing Tasker not installed dialog.", ex);
        }
    }

    /**
     * Show how to handle not having Tasker enabled.
     */
    private void showNotEnabledMessage() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setCancelable(false);
            builder.setMessage(view.getContext().getString(R.string.tasker_error_not_enabled));
            builder.setNegativeButton(view.getContext().getString(R.string.tasker_error_cancel), null);

            // If Taker's not enabled they can enable it and Small Wearables will work again.
            builder.setPositiveButton(view.getContext().getString(R.string.tasker_error_fix),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // Builds an explicit launch intent. The package is whatever
                                // getInstalledTaskerPackage reports, and the class is that package
                                // name plus ".Tasker", so a package named a.b gives the component
                                // a.b/a.b.Tasker. The lookup runs twice, once for each argument.
                                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                                ComponentName component = new ComponentName(
                                        TaskerIntent.getInstalledTaskerPackage(view.getContext()),
                                        TaskerIntent.getInstalledTaskerPackage(view.getContext()) + ".Tasker");
                                launchIntent.setComponent(component);
                                startActivity(launchIntent);
                            } catch (Exception ex) {
                                Logger.error("Error launching Tasker.", ex);
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            Logger.error("Error showing Tasker not enabled dialog.", ex);
        }
    }

    /**
     * Show how to handle having Tasker's access blocked from receiving intents.
     */
    private void showAccessBlockedMessage() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setCancelable(false);
            builder.setMessage(view.getContext().getString(R.string.tasker_error_access_blocked));
            builder.setNegativeButton(view.getContext().getString(R.string.tasker_error_cancel), null);

            // Unblock access from external services now.
            builder.setPositiveButton(view.getContext().getString(R.string.tasker_error_fix),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // Opens the external-access settings screen described by the
                                // intent that TaskerIntent supplies, where the user can lift the
                                // block.
                                startActivity(TaskerIntent.getExternalAccessPrefsIntent());
                            } catch (Exception ex) {
                                Logger.error("Error launching Tasker preferences.", ex);
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            Logger.error("Error showing Tasker access blocked dialog.", ex);
        }
    }

    /**
     * Show how to handle Small Wearables not being able to send intends to Tasker for some reason.
     */
    private void showNoReceiverMessage() {
        // This dialog only informs the user: it has a single dismiss button and no fix action.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setCancelable(false);
            builder.setMessage(view.getContext().getString(R.string.tasker_error_no_receiver));
            // Uses the OK label rather than cancel, because dismissing is the only choice offered.
            builder.setNegativeButton(view.getContext().getString(R.string.tasker_error_ok), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            Logger.error("Error showing Tasker no receiver dialog.", ex);
        }
    }

    /**
     * Show how to handle not having permissions to receive intents.
     */
    private void showNoPermissionMessage() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setCancelable(false);
            builder.setMessage(view.getContext().getString(R.string.tasker_error_no_permissions));
            builder.setNegativeButton(view.getContext().getString(R.string.tasker_error_cancel), null);

            // If Small Wearables doesn't have permissions then send them to its Play store page.
            builder.setPositiveButton(view.getContext().getString(R.string.tasker_error_fix),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the app's store URL with ACTION_VIEW, which the system
                            // resolves to whichever installed app handles that URL.
                            try {
                                // Open the Play store.
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(Constants.App.GooglePlayUrl)));
                            } catch (Exception ex) {
                                Logger.error("Error opening Play store to Small Wearables.", ex);
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            Logger.error("Error showing Tasker no permission dialog.", ex);
        }
    }
}
