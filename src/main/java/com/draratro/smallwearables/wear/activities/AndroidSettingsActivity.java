/*
 * Shows the phone's settings on the watch as a list and lets the user change some of them. Once
 * the communications handler connects, a Refresh message is sent, and each AndroidSettingsDto that
 * arrives on that path replaces settingsDto and rebuilds the list through the inner adapter, which
 * maps list positions to setting ids. Clicking a row opens an adjustment or confirmation screen
 * with startActivityForResult, and onActivityResult then either takes an updated DTO back or sends
 * a toggle message. settingsDto is the state shared by the click handler, the result handler and
 * the adapter, and it must be set before the adapter is built.
 */
package com.draratro.smallwearables.wear.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.android.RingerMode;
import com.draratro.smallwearables.common.models.AndroidSettingsDto;
import com.draratro.smallwearables.common.wear.MessageSendCallback;
import com.draratro.smallwearables.wear.AndroidSettingsIcons;

public class AndroidSettingsActivity extends WearActivity
        implements WearableListView.ClickListener {

    /***********************************************************************************************
     * Constants
     **********************************************************************************************/

    public static final int SETTING_BATTERY = 0;
    /**
     * These are setting ids, not list positions: each row's tag holds one, and the adapter maps
     * positions to them, so the rows after Wi-Fi move up by one when the cell signal row is left
     * out.
     */
    public static final int SETTING_RINGTONE = 1;
    public static final int SETTING_MEDIA = 2;
    public static final int SETTING_WIFI = 3;
    public static final int SETTING_CELL_SIGNAL = 4;
    public static final int SETTING_BLUETOOTH = 5;
    public static final int SETTINGS_REFRESH = 6;

    // endregion

    /***********************************************************************************************
     * Fields
     **********************************************************************************************/

    private AndroidSettingsDto settingsDto;
    /**
     * Stays null until the first Refresh message arrives, because the adapter reads settingsDto
     * while it is being built.
     */
    private AndroidSettingsListAdapter listAdapter;

    // endregion

    /***********************************************************************************************
     * Activity Events
     **********************************************************************************************/

    /**
     * This event gets called when initializing the Activity.
     * @param savedInstanceState Object representing this activity's state saved from the prior
     *                           instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the list is wired up later in onMessageReceivedUi, once
        // there is data to show.
        setContentView(R.layout.activity_list_based);
    }

    /**
     * This callback gets raised when connection of the communications handler has been initialized.
     */
    @Override
    public void onConnected() {
        // Asks the phone for its current settings as soon as messages can be sent;
        // onMessageReceivedUi consumes messages on this same Refresh path.
        refresh();
    }

    // endregion

    /***********************************************************************************************
     * Control Events
     **********************************************************************************************/

    /**
     * This callback gets invoked when an item in the list view is clicked.
     * @param viewHolder View holder for the selected view.
     */
    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Clicks are ignored until the first settings arrive, while a request has the activity
        // indicator showing, and whenever Bluetooth is reported off. In that last state the list
        // has no refresh row either, so nothing on the screen reacts. The battery and cell signal
        // rows have no case below and do nothing when clicked.
        if (settingsDto != null &&
                settingsDto.isBluetoothEnabled() &&
                !isActivityIndicatorVisible()) {
            // The tag is the setting id stored by onBindViewHolder, so it follows the row's
            // content rather than its position.
            Integer setting = (Integer) viewHolder.itemView.getTag();

            switch (setting) {
                case SETTING_RINGTONE:
                    Intent intent = new Intent(this, AdjustAndroidRingerActivity.class);

                    intent.putExtra(AdjustAndroidSettingActivity.EXTRA_ANDROID_SETTINGS_DTO,
                            settingsDto);
                    // Request code 2 is shared by the ringer and media screens, because both hand
                    // back an updated AndroidSettingsDto that onActivityResult handles the same
                    // way.
                    startActivityForResult(intent, 2);

                    break;

                case SETTING_MEDIA:
                    intent = new Intent(this, AdjustAndroidMediaVolumeActivity.class);

                    intent.putExtra(AdjustAndroidSettingActivity.EXTRA_ANDROID_SETTINGS_DTO,
                            settingsDto);
                    startActivityForResult(intent, 2);

                    break;

                case SETTING_WIFI:
                    intent = new Intent(this, ChoiceActivity.class);

                    // Only the dialog wording depends on the current Wi-Fi state; a confirmed
                    // result with code 3 always sends the same toggle message.
                    if (settingsDto.isWifiEnabled()) {
                        intent.putExtra(ChoiceActivity.EXTRA_TITLE,
                                getString(R.string.android_settings_disable_wifi_title));
                        intent.putExtra(ChoiceActivity.EXTRA_MESSAGE,
                                getString(R.string.android_settings_disable_wifi_message));
                    } else {
                        intent.putExtra(ChoiceActivity.EXTRA_TITLE,
                                getString(R.string.android_settings_enable_wifi_title));
                        intent.putExtra(ChoiceActivity.EXTRA_MESSAGE,
                                getString(R.string.android_settings_enable_wifi_message));
                    }

                    startActivityForResult(intent, 3);
                    break;

                // Only disabling is offered, because a click can reach this case only while
                // Bluetooth is reported on.
                case SETTING_BLUETOOTH:
                    intent = new Intent(this, ChoiceActivity.class);

                    intent.putExtra(ChoiceActivity.EXTRA_TITLE,
                            getString(R.string.android_settings_disable_bluetooth_title));
                    intent.putExtra(ChoiceActivity.EXTRA_MESSAGE,
                            getString(R.string.android_settings_disable_bluetooth_message));

                    startActivityForResult(intent, 5);
                    break;

                case SETTINGS_REFRESH:
                    // The reply goes through onMessageReceivedUi, which hides the indicator and
                    // rebinds the rows.
                    refresh();
                    break;
            }
        }
    }

    /**
     * This callback gets raised when clicking on the area of the view that is
     * empty.
     */
    @Override
    public void onTopEmptyRegionClick() { }

    /**
     * This event gets raised when an activity for which you're expecting a result is about to exit.
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing identification of who this result came from.
     * @param resultCode The integer result code returned by the child activity through its
     *                   setResult().
     * @param data An Intent, which can return result data to the caller (various data can be attached
     *             to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results, such as ChoiceActivity closing without its confirm button, are
        // dropped, so nothing is sent or changed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    try {
                        // Replaces the local copy with the DTO the adjustment screen returned and
                        // redraws the list; a result without that extra leaves the current values
                        // on screen. Any exception here is logged and reported through showError
                        // instead of ending the activity.
                        if (data.hasExtra(AdjustAndroidSettingActivity.EXTRA_ANDROID_SETTINGS_DTO)) {
                            settingsDto = (AndroidSettingsDto) data.getSerializableExtra(
                                    AdjustAndroidSettingActivity.EXTRA_ANDROID_SETTINGS_DTO);
                            listAdapter.refresh();
                        }
                    } catch (Exception ex) {
                        Logger.error("Error handling activity result.", ex);
                        showError(R.string.error_unknown);
                    }

                    break;

                case 3:
                    try {
                        // The user confirmed the Wi-Fi dialog, so the toggle is sent; in this
                        // class the indicator shown by sendSettingsMessage is hidden only when a
                        // Refresh message is handled.
                        toggleWifi();
                    } catch (Exception ex) {
                        Logger.error("Error handling activity result.", ex);
                        showError(R.string.error_unknown);
                    }

                    break;

                case 5:
                    try {
                        // Confirmation of the Bluetooth dialog; toggleBluetooth uses the callback
                        // form of sendMessage so that the list can change once the send succeeds.
                        toggleBluetooth();
                    } catch (Exception ex) {
                        Logger.error("Error handling activity result.", ex);
                        showError(R.string.error_unknown);
                    }

                    break;
            }
        }
    }

    /**
     * This callback gets raised when a message is received.
     * @param path Path associated with the received message.
     * @param data Data associated with the received message.
     */
    @Override
    public void onMessageReceivedUi(String path, Object data) {
        // Messages on any other path are ignored here.
        if (Constants.MessagePaths.AndroidSettings.Refresh.equals(path)) {
            hideActivityIndicator();

            // The data for this path must be an AndroidSettingsDto, or the cast throws.
            this.settingsDto = (AndroidSettingsDto) data;

            // The adapter is created only on the first message, because its constructor builds the
            // row map from settingsDto; later messages reuse it and just rebuild the map.
            if (listAdapter == null) {
                WearableListView listView = (WearableListView) findViewById(R.id.listView);

                listView.setGreedyTouchMode(true);
                listView.setClickListener(this);

                listAdapter = new AndroidSettingsListAdapter();
                listView.setAdapter(listAdapter);
            } else {
                listAdapter.refresh();
            }
        }
    }

    // endregion

    /***********************************************************************************************
     * Private Members
     **********************************************************************************************/

    private void toggleWifi() {
        // Unlike toggleBluetooth, this changes no local state, so the list keeps the old Wi-Fi
        // values until the next Refresh message.
        sendSettingsMessage(Constants.MessagePaths.AndroidSettings.WifiToggle);
    }

    private void refresh() {
        sendSettingsMessage(Constants.MessagePaths.AndroidSettings.Refresh);
    }

    private void toggleBluetooth() {
        // The indicator makes onClick ignore clicks until onSuccess hides it; nothing in the error
        // path hides it.
        showActivityIndicator();

        getCommunicationsHandler().sendMessage(Constants.MessagePaths.AndroidSettings.BluetoothToggle, new MessageSendCallback() {
            public void onSuccess() {
                hideActivityIndicator();

                // Assume Bluetooth is now off; the next refresh restores the real state.

                settingsDto.setBluetoothEnabled(false);
                // Rebuilding the map drops the refresh row, because refreshListItemsMap adds it
                // only while Bluetooth is on, and onClick now ignores clicks.
                listAdapter.refresh();
            }

            public void onError(String errorMessage) {
                // The communications handler has already shown the error, which closes this screen.
            }
        });
    }

    private void sendSettingsMessage(String messagePath) {
        // The indicator goes up before the send, which also makes onClick ignore clicks until a
        // Refresh message hides it.
        showActivityIndicator();
        getCommunicationsHandler().sendMessage(messagePath);
    }

    /**
     * Turns settingsDto into rows: listItemsMap maps each position to a setting id, getItemCount
     * is the map's size, and onBindViewHolder draws the row for the id at each position. It reads
     * settingsDto directly, so refresh must be called after that field changes.
     */
    private class AndroidSettingsListAdapter
            extends WearableListView.Adapter {

        private final LayoutInflater inflater;
        /**
         * Keys run 0, 1, 2 and so on without gaps, so every position below getItemCount has an id;
         * a missing key would read as 0, the battery id.
         */
        private SparseIntArray listItemsMap = new SparseIntArray();

        private AndroidSettingsListAdapter() {
            inflater = LayoutInflater.from(AndroidSettingsActivity.this);

            // Builds the rows at once, so settingsDto must already be set when the adapter is
            // created.
            refreshListItemsMap();
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WearableListView.ViewHolder(inflater.inflate(
                    R.layout.layout_android_setting_list_item,
                    null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
            ImageView imageView = (ImageView) viewHolder.itemView.findViewById(R.id.imageView);
            TextView headingTextView = (TextView) viewHolder.itemView.findViewById(R.id.headingTextView);
            TextView descriptionTextView = (TextView) viewHolder.itemView.findViewById(R.id.descriptionTextView);
            ProgressBar progressBar = (ProgressBar) viewHolder.itemView.findViewById(R.id.progressBar);

            // Recycled views may still have these hidden from an earlier row, so both are made
            // visible again before each case hides what it does not need.
            descriptionTextView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // For example, with no cell signal row, position 4 holds SETTING_BLUETOOTH.
            Integer setting = listItemsMap.get(position);

            // Stored on the view so onClick can tell which setting a clicked row shows.
            viewHolder.itemView.setTag(setting);

            switch (setting) {
                case SETTING_BATTERY:
                    imageView.setImageResource(AndroidSettingsIcons.getBatteryIcon(settingsDto));
                    headingTextView.setText(R.string.android_settings_battery);
                    descriptionTextView.setVisibility(View.GONE);
                    progressBar.setProgress(settingsDto.getBatteryLevelInt());
                    break;

                case SETTING_RINGTONE:
                    imageView.setImageResource(AndroidSettingsIcons.getRingerIcon(settingsDto));
                    headingTextView.setText(R.string.android_settings_ringtone);

                    // Normal mode shows the ringtone volume as a bar, while silent and vibrate
                    // show a text label and hide the bar.
                    if (RingerMode.RingerModeNormal.equals(settingsDto.getRingerMode())) {
                        progressBar.setProgress(settingsDto.getRingtoneVolumeInt());
                        descriptionTextView.setVisibility(View.GONE);
                    } else if (RingerMode.RingerModeSilent.equals(settingsDto.getRingerMode())) {
                        descriptionTextView.setText(R.string.android_settings_ringtone_silent);
                        progressBar.setVisibility(View.GONE);
                    } else if (RingerMode.RingerModeVibrate.equals(settingsDto.getRingerMode())) {
                        descriptionTextView.setText(R.string.android_settings_ringtone_vibrate);
                        progressBar.setVisibility(View.GONE);
                    }

                    break;

                case SETTING_MEDIA:
                    imageView.setImageResource(AndroidSettingsIcons.getMediaVolumeIcon(settingsDto));
                    headingTextView.setText(R.string.android_settings_media_volume);
                    descriptionTextView.setVisibility(View.GONE);
                    progressBar.setProgress(settingsDto.getMediaVolumeInt());
                    break;

                case SETTING_WIFI:
                    imageView.setImageResource(AndroidSettingsIcons.getWifiIcon(settingsDto));
                    headingTextView.setText(R.string.android_settings_wifi);

                    // Three outcomes: off shows the disabled label, on with a known strength shows
                    // a bar, and on with no strength value shows the enabled label.
                    if (!settingsDto.isWifiEnabled()) {
                        descriptionTextView.setText(R.string.android_settings_disabled);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (settingsDto.getWifiStrengthInt() != null) {
                            descriptionTextView.setVisibility(View.GONE);
                            progressBar.setProgress(settingsDto.getWifiStrengthInt());
                        } else {
                            descriptionTextView.setText(R.string.android_settings_enabled);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    break;

                case SETTING_CELL_SIGNAL:
                    imageView.setImageResource(AndroidSettingsIcons.getCellSignalIcon(settingsDto));
                    headingTextView.setText(R.string.android_settings_cell_signal);
                    descriptionTextView.setVisibility(View.GONE);
                    // Falls back to 0 when the strength is null, so the bar is empty instead of
                    // the unboxing throwing.
                    progressBar.setProgress(settingsDto.getCellSignalStrengthInt() != null ?
                            settingsDto.getCellSignalStrengthInt() : 0);
                    break;

                case SETTING_BLUETOOTH:
                    imageView.setImageResource(AndroidSettingsIcons.getBluetoothIcon(settingsDto));
                    headingTextView.setText(R.string.android_settings_bluetooth);
                    descriptionTextView.setText(settingsDto.isBluetoothEnabled() ? R.string.android_settings_enabled :
                            R.string.android_settings_disabled);
                    progressBar.setVisibility(View.GONE);
                    break;

                case SETTINGS_REFRESH:
                    imageView.setImageResource(AndroidSettingsIcons.getRefreshIcon(settingsDto));
                    headingTextView.setText(R.string.android_settings_refresh);
                    descriptionTextView.setText(R.string.android_settings_refresh_description);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The count ranges from 5 to 7, depending on whether the optional cell signal and
            // refresh rows are present.
            return listItemsMap.size();
        }

        public void refreshListItemsMap() {
            // Clearing first matters because the list can shrink: without it, a refresh row left
            // at key 5 or 6 would keep the old count after Bluetooth goes off.
            listItemsMap.clear();

            int index = 0;

            listItemsMap.put(index++, SETTING_BATTERY);
            listItemsMap.put(index++, SETTING_RINGTONE);
            listItemsMap.put(index++, SETTING_MEDIA);
            listItemsMap.put(index++, SETTING_WIFI);

            // The cell signal row appears only when the DTO has a cell signal strength; when there
            // is none, Bluetooth moves from position 5 to position 4.
            if (settingsDto.getCellSignalStrength() != null) {
                listItemsMap.put(index++, SETTING_CELL_SIGNAL);
            }

            listItemsMap.put(index++, SETTING_BLUETOOTH);

            // The refresh row comes last and is present only while Bluetooth is on, so index is
            // not advanced after it. For example, with cell signal present and Bluetooth on,
            // positions 0 to 6 give seven rows.
            if (settingsDto.isBluetoothEnabled()) {
                listItemsMap.put(index, SETTINGS_REFRESH);
            }
        }

        /**
         * Rebuilds the map from the current settingsDto and then has the list view rebind every
         * row, so both the row count and the row contents follow the new data.
         */
        public void refresh() {
            refreshListItemsMap();
            notifyDataSetChanged();
        }
    }

    // endregion
}
