/*
 * Lets the user turn watch apps on or off through switches whose tags hold the app titles. All
 * switches start disabled with a progress indicator until the watch answers the app-list request
 * sent on connect. The reply sets each matching switch. A user toggle sends an enable or disable
 * message for that title and reverts the switch if sending fails. The ignoreCheckChanges flag
 * brackets every change made by code, so that only user toggles send messages.
 */
package com.draratro.smallwearables.mobile.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.models.AppManagerAppListDto;
import com.draratro.smallwearables.common.wear.MessageSendCallback;

import java.util.ArrayList;
import java.util.List;

public class AppManagerFragment extends WearFragment {

    /**
     * Set to true around code-made setChecked calls so the shared listener sends no message for
     * them.
     */
    private boolean ignoreCheckChanges;
    private List<Switch> switches;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_app_manager, container, false);

        // Gathers every Switch at any depth of the inflated layout, in child order.
        this.switches = findAllSwitches(null, (ViewGroup)view);

        final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (!ignoreCheckChanges) {

                    // The switch's tag holds the app title. It is used as the map key in replies
                    // and as the suffix of outgoing paths.
                    String appTitle = (String)compoundButton.getTag();

                    sendConfigureAppMessage((Switch)compoundButton, appTitle, isChecked);
                }
            }
        };

        for (Switch appSwitch : this.switches) {
            appSwitch.setOnCheckedChangeListener(switchListener);
            // Kept disabled until the watch reports the app, so the user cannot toggle before the
            // real state is known.
            appSwitch.setEnabled(false);

            showProgressIndicator(appSwitch);
        }

        return view;
    }

    /**
     * Once connected, asks the watch for its app list. The list itself arrives later through
     * onMessageReceivedUi. A failed send shows the error dialog.
     */
    @Override
    public void onConnected() {

        // Request the app list from the watch
        getCommunicationsHandler().sendMessage(Constants.MessagePaths.AppManager.Apps, new MessageSendCallback() {
            @Override
            public void onSuccess() {}

            @Override
            public void onError(String message) {
                showGetAppsError();
            }
        });
    }

    @Override
    public void onConnectionFailed() {
        showGetAppsError();
    }

    @Override
    public void onMessageReceivedUi(String path, Object data) {

        if (Constants.MessagePaths.AppManager.Apps.equals(path)) {

            AppManagerAppListDto dto = (AppManagerAppListDto)data;

            // Update toggle switch values
            this.ignoreCheckChanges = true;

            for (Switch appSwitch : this.switches) {

                // Only switches whose tag is a key in the reply are enabled and set. Others stay
                // disabled with their progress indicator showing.
                if (dto.getApps().containsKey(appSwitch.getTag())) {

                    appSwitch.setEnabled(true);

                    hideProgressIndicator(appSwitch);

                    // The map's Boolean value is unboxed into the checked state while
                    // ignoreCheckChanges is true.
                    appSwitch.setChecked(dto.getApps().get(appSwitch.getTag()));
                }
            }

            this.ignoreCheckChanges = false;
        }
    }

    /**
     * Sends the enable or disable message for one app. If the send fails, or an exception is
     * thrown while preparing it, the switch goes back to its previous state and an error dialog
     * appears.
     */
    private void sendConfigureAppMessage(final Switch appSwitch, final String appTitle, boolean enabled) {

        String path = null;

        try {

            if (enabled) {
                path = Constants.MessagePaths.AppManager.EnableApp;
            }
            else {
                path = Constants.MessagePaths.AppManager.DisableApp;
            }

            // The path is the EnableApp or DisableApp prefix followed directly by the app title.
            path = path + appTitle;

            showProgressIndicator(appSwitch);

            getCommunicationsHandler().sendMessage(path, new MessageSendCallback() {
                @Override
                public void onSuccess() {
                    hideProgressIndicator(appSwitch);
                }

                @Override
                public void onError(String message) {

                    // Reverting with the flag set keeps the revert from sending the opposite
                    // message.
                    ignoreCheckChanges = true;
                    appSwitch.setChecked(!enabled);
                    ignoreCheckChanges = false;

                    hideProgressIndicator(appSwitch);

                    showConfigureAppError();
                }
            });

        }
        catch (Exception ex) {

            ignoreCheckChanges = true;
            appSwitch.setChecked(!enabled);
            ignoreCheckChanges = false;

            hideProgressIndicator(appSwitch);

            showConfigureAppError();

            Logger.error("Error sending enable / disable app message: " + path, ex);
        }
    }

    /**
     * The show and hide helpers log any failure instead of throwing, including the case where the
     * switch has no sibling ProgressBar.
     */
    private void showProgressIndicator(Switch appSwitch) {

        try {
            ProgressBar progressBar = findProgressBar(appSwitch);
            progressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {
            Logger.error("Error showing progress indicator in App Management fragment.", ex);
        }
    }

    private void hideProgressIndicator(Switch appSwitch) {

        try {
            ProgressBar progressBar = findProgressBar(appSwitch);
            progressBar.setVisibility(View.INVISIBLE);
        }
        catch (Exception ex) {
            Logger.error("Error hiding progress indicator.", ex);
        }
    }

    /**
     * Hides the indicator on every switch and shows a dialog that can't be cancelled and has one
     * dismiss button. The switches stay disabled.
     */
    private void showGetAppsError() {

        try {

            if (this.switches != null) {
                for (Switch appSwitch : this.switches) {
                    hideProgressIndicator(appSwitch);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);

            String message = getActivity().getString(R.string.app_manager_get_apps_error);
            builder.setMessage(message);

            builder.setNegativeButton(getActivity().getString(R.string.app_manager_error_ok), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception ex) {
            Logger.error("Error showing get apps error dialog.", ex);
        }
    }

    private void showConfigureAppError() {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);

            String message = getActivity().getString(R.string.app_manager_configure_app_error);
            builder.setMessage(message);

            builder.setNegativeButton(getActivity().getString(R.string.app_manager_error_ok), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception ex) {
            Logger.error("Error showing configure app error dialog.", ex);
        }
    }

    @Override
    public void onShowError(String errorMessage) {
    }

    /**
     * Depth-first walk that adds each Switch to the same list, creating it on the first call.
     * Children of a Switch are not searched.
     */
    private List<Switch> findAllSwitches(List<Switch> switches, ViewGroup viewGroup) {

        if (switches == null) {
            switches = new ArrayList<>();
        }

        for(int i = 0; i < viewGroup.getChildCount(); i++) {

            View view = viewGroup.getChildAt(i);

            if(view instanceof Switch){
                switches.add((Switch)view);
            }
            else if(view instanceof ViewGroup){
                switches = findAllSwitches(switches, (ViewGroup)view);
            }
        }

        return switches;
    }

    /**
     * Returns the first ProgressBar among the switch's siblings under its direct parent, or null
     * when there is none.
     */
    private ProgressBar findProgressBar(Switch appSwitch) {

        ViewGroup viewGroup = (ViewGroup)appSwitch.getParent();

        for(int i = 0; i < viewGroup.getChildCount(); i++) {

            View view = viewGroup.getChildAt(i);

            if(view instanceof ProgressBar){
                return (ProgressBar)view;
            }
        }

        return null;
    }

}
