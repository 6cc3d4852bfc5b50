/*
 * Maps a phone settings snapshot to drawable resource ids for the watch UI, with one static method
 * per indicator. Each method reads one or two fields of the AndroidSettingsDto and compares a
 * level against fixed thresholds, testing from the highest band down so the first match wins. The
 * methods hold no state and can be called in any order; the adjust activities use the ringer and
 * media methods to pick their toggle button image.
 */
package com.draratro.smallwearables.wear;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.android.RingerMode;
import com.draratro.smallwearables.common.models.AndroidSettingsDto;

public class AndroidSettingsIcons {

    /**
     * Bands are tested from the top, so level 96 fails 97, passes 95 and gives battery_6; any
     * level below 32 gives battery_1.
     */
    public static int getBatteryIcon(AndroidSettingsDto settingsDto) {
        if (settingsDto.getBatteryLevelInt() >= 97) {
            return R.drawable.battery_7;
        } else if (settingsDto.getBatteryLevelInt() >= 95) {
            return R.drawable.battery_6;
        } else if (settingsDto.getBatteryLevelInt() >= 81) {
            return R.drawable.battery_5;
        } else if (settingsDto.getBatteryLevelInt() >= 64) {
            return R.drawable.battery_4;
        } else if (settingsDto.getBatteryLevelInt() >= 48) {
            return R.drawable.battery_3;
        } else if (settingsDto.getBatteryLevelInt() >= 32) {
            return R.drawable.battery_2;
        } else {
            return R.drawable.battery_1;
        }
    }

    /**
     * In normal mode the icon follows the ringtone volume, silent and vibrate modes override the
     * volume, and any other mode value falls through to ringtone_high.
     */
    public static int getRingerIcon(AndroidSettingsDto settingsDto) {
        if (RingerMode.RingerModeNormal.equals(settingsDto.getRingerMode())) {
            // A volume of 0 shows the silent icon even in normal mode; after that, 1 to 33 is low,
            // 34 to 66 is medium (50 gives medium) and anything above 66 is high.
            if (settingsDto.getRingtoneVolumeInt() == 0) {
                return R.drawable.ringtone_silent;
            } else if (settingsDto.getRingtoneVolumeInt() <= 33) {
                return R.drawable.ringtone_low;
            } else if (settingsDto.getRingtoneVolumeInt() <= 66) {
                return R.drawable.ringtone_medium;
            } else {
                return R.drawable.ringtone_high;
            }
        } else if (RingerMode.RingerModeSilent.equals(settingsDto.getRingerMode())) {
            return R.drawable.ringtone_silent;
        } else if (RingerMode.RingerModeVibrate.equals(settingsDto.getRingerMode())) {
            return R.drawable.ringtone_vibrate;
        } else {
            return R.drawable.ringtone_high;
        }
    }

    /**
     * Uses the same bands as the ringer volume: 0 is muted, 33 is low, 66 is medium and 67 is
     * high.
     */
    public static int getMediaVolumeIcon(AndroidSettingsDto settingsDto) {
        if (settingsDto.getMediaVolumeInt() == 0) {
            return R.drawable.media_muted;
        } else if (settingsDto.getMediaVolumeInt() <= 33) {
            return R.drawable.media_low;
        } else if (settingsDto.getMediaVolumeInt() <= 66) {
            return R.drawable.media_medium;
        } else {
            return R.drawable.media_high;
        }
    }

    public static int getWifiIcon(AndroidSettingsDto settingsDto) {
        // Disabled is checked first, so the stored strength is ignored while wifi is off.
        if (!settingsDto.isWifiEnabled()) {
            return R.drawable.wifi_disabled;
        } else {
            // A null strength counts as 0 and so shows wifi_0.
            int wifiSignalInt = settingsDto.getWifiStrengthInt() != null ? settingsDto.getWifiStrengthInt() : 0;
            if (wifiSignalInt >= 95) {
                return R.drawable.wifi_4;
            } else if (wifiSignalInt >= 75) {
                return R.drawable.wifi_3;
            } else if (wifiSignalInt >= 50) {
                return R.drawable.wifi_2;
            } else if (wifiSignalInt < 5) {
                return R.drawable.wifi_0;
            } else {
                return R.drawable.wifi_1;
            }
        }
    }

    /**
     * Uses the same strength bands as wifi, and within each band picks the 3G, LTE or generic
     * image set by signal type; a null strength counts as 0.
     */
    public static int getCellSignalIcon(AndroidSettingsDto settingsDto) {
        int cellSignalInt = settingsDto.getCellSignalStrengthInt() != null ? settingsDto.getCellSignalStrengthInt() : 0;

        // Every band's switch has a default branch, so this initial 0 is always replaced before
        // return.
        int signalResource = 0;
        if (cellSignalInt >= 95) {
            switch (settingsDto.getCellSignalType()) {
                case ThreeG:
                    signalResource = R.drawable.cell_signal_3g_4;
                    break;
                case LTE:
                    signalResource = R.drawable.cell_signal_lte_4;
                    break;
                default:
                    signalResource = R.drawable.cell_signal_4;
            }
        } else if (cellSignalInt >= 75) {
            switch (settingsDto.getCellSignalType()) {
                case ThreeG:
                    signalResource = R.drawable.cell_signal_3g_3;
                    break;
                case LTE:
                    signalResource = R.drawable.cell_signal_lte_3;
                    break;
                default:
                    signalResource = R.drawable.cell_signal_3;
                    break;
            }
        } else if (cellSignalInt >= 50) {
            switch (settingsDto.getCellSignalType()) {
                case ThreeG:
                    signalResource = R.drawable.cell_signal_3g_2;
                    break;
                case LTE:
                    signalResource = R.drawable.cell_signal_lte_2;
                    break;
                default:
                    signalResource = R.drawable.cell_signal_2;
                    break;
            }
        } else if (cellSignalInt < 5) {
            switch (settingsDto.getCellSignalType()) {
                case ThreeG:
                    signalResource = R.drawable.cell_signal_3g_0;
                    break;
                case LTE:
                    signalResource = R.drawable.cell_signal_lte_0;
                    break;
                default:
                    signalResource = R.drawable.cell_signal_0;
                    break;
            }
        } else {
            switch (settingsDto.getCellSignalType()) {
                case ThreeG:
                    signalResource = R.drawable.cell_signal_3g_1;
                    break;
                case LTE:
                    signalResource = R.drawable.cell_signal_lte_1;
                    break;
                default:
                    signalResource = R.drawable.cell_signal_1;
                    break;
            }
        }

        return signalResource;
    }

    public static int getBluetoothIcon(AndroidSettingsDto settingsDto) {
        return settingsDto.isBluetoothEnabled() ? R.drawable.bluetooth : R.drawable.bluetooth_disabled;
    }

    /**
     * Ignores the settings and always returns the same refresh image.
     */
    public static int getRefreshIcon(AndroidSettingsDto settingsDto) {
        return R.drawable.refresh;
    }

}
