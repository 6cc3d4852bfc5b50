/*
 * Reads and changes device settings: Wi-Fi, Bluetooth, ringer mode, ring and media volume, battery
 * level and cellular signal. Volumes, battery level and signal strengths are given as fractions
 * from 0 to 1, converted from the platform's integer scales. Most getters query the platform on
 * every call. Wi-Fi and cell signal data are different: they are loaded on the first call of a
 * related getter and then cached for the life of the instance. The Context passed to the
 * constructor is used for every system service lookup.
 */
package com.draratro.smallwearables.mobile.android;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import com.draratro.smallwearables.common.android.CellSignalType;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.android.RingerMode;

import java.util.List;

public class AndroidSettings {
    private Context context;
    /**
     * Once true, wifiEnabled and wifiStrength are never reloaded for this instance.
     */
    private boolean wifiInitialized;
    private boolean wifiEnabled;
    /**
     * Fraction from 0 to 0.99; stays null when Wi-Fi was off at load time.
     */
    private Double wifiStrength;
    private boolean cellSignalInitialized;
    /**
     * Can be set to LTE inside the loop and then replaced by the final choice; null when no cell
     * matched.
     */
    private CellSignalType cellSignalType;
    /**
     * Null when no cell gave a usable reading.
     */
    private Double cellSignalStrength;

    public AndroidSettings(Context context) {
        this.context = context;
    }

    public boolean getWifiEnabled() {
        if(!wifiInitialized) {
            loadWifiData();
        }

        return wifiEnabled;
    }

    public Double getWifiStrength() {
        if(!wifiInitialized) {
            loadWifiData();
        }

        return wifiStrength;
    }

    public void setWifiEnabled(boolean value) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        manager.setWifiEnabled(value);
    }

    public boolean getBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    public void setBluetoothEnabled(boolean value) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Enable or disable is only called when the current state differs, so repeating the same
        // value does nothing.
        if(value && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        else if(!value && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
    }

    public RingerMode getRingerMode() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        // Any platform value other than the three checked below is reported as normal.
        RingerMode mode = RingerMode.RingerModeNormal;
        if(ringerMode == AudioManager.RINGER_MODE_SILENT) {
            mode = RingerMode.RingerModeSilent;
        }
        if(ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            mode = RingerMode.RingerModeVibrate;
        }
        if(ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            mode = RingerMode.RingerModeNormal;
        }

        return mode;
    }

    public void setRingerMode(RingerMode ringerMode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Any RingerMode not matched below, including null, falls back to normal.
        int ringerModeInt = AudioManager.RINGER_MODE_NORMAL;
        if(ringerMode == RingerMode.RingerModeSilent) {
            ringerModeInt = AudioManager.RINGER_MODE_SILENT;
        }
        if(ringerMode == RingerMode.RingerModeVibrate) {
            ringerModeInt = AudioManager.RINGER_MODE_VIBRATE;
        }
        if(ringerMode == RingerMode.RingerModeNormal) {
            ringerModeInt = AudioManager.RINGER_MODE_NORMAL;
        }

        audioManager.setRingerMode(ringerModeInt);
    }

    public double getRingtoneVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Divides the current step by the maximum step; for example, step 5 of 7 gives about
        // 0.714.
        return (double)current / max;
    }

    public void setRingtoneVolume(double value) {
        // Clamps the input to 0..1 and then scales it to the stream's step count; for example, 0.5
        // with a maximum of 7 gives round(3.5) = 4.
        if(value <= 0) {
            value = 0;
        }
        if(value >= 1) {
            value = 1;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Flags 0 sets the volume without showing the volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, (int)Math.round(max * value), 0);
    }

    public void ringtoneVolumeDown() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Moves the stream by one platform step rather than by a fraction.
        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, 0);
    }

    public void ringtoneVolumeUp() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, 0);
    }

    public double getMediaVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        return (double)current / (double)max;
    }

    public void setMediaMuted(boolean muted) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
    }

    /**
     * Clamped and scaled the same way as the ring stream, but applied to the music stream.
     */
    public void setMediaVolume(double value) {
        if(value <= 0) {
            value = 0;
        }
        if(value >= 1) {
            value = 1;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)Math.round(max * value), 0);
    }

    public void mediaVolumeDown() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    public void mediaVolumeUp() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    public double getBatteryLevel() {
        // Registering a null receiver for the sticky battery broadcast returns its last value at
        // once and leaves no receiver registered.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        double level = (double) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        double scale = (double) batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // A missing or zero scale returns -1 instead of dividing; for example, level 45 with scale
        // 100 gives 0.45.
        if(scale > 0) {
            return level / scale;
        }

        return -1;
    }

    /**
     * The first call loads both type and strength; later calls return the cached values.
     */
    public CellSignalType getCellSignalType() {
        if(!cellSignalInitialized) {
            loadCellSignalData();
        }

        return cellSignalType;
    }

    public Double getCellSignalStrength() {
        if(!cellSignalInitialized) {
            loadCellSignalData();
        }

        return cellSignalStrength;
    }

    //region Private methods

    private void loadWifiData() {
        // The flag is set first, so nothing is reloaded later even if the lookup below throws.
        wifiInitialized = true;

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiEnabled = manager.isWifiEnabled();

        if(wifiEnabled) {
            // The RSSI is mapped to levels 0 to 99, so the result runs from 0 to 0.99; for
            // example, level 73 gives 0.73.
            int numberOfLevels = 100;
            int wifiStrengthInt = WifiManager.calculateSignalLevel(manager.getConnectionInfo().getRssi(), numberOfLevels);
            wifiStrength = (float)wifiStrengthInt / (double)numberOfLevels;
        }
    }

    // Requires Android API 17
    @TargetApi(18)
    private void loadCellSignalData() {
        // The flag is set before any work, so an old API level or a failure is never retried on
        // this instance.
        cellSignalInitialized = true;

        // getAllCellInfo needs API 17; below that, type and strength stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Double lteStrength = null;
            Double threeGStrength = null;
            Double standardStrength = null;

            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();

                // For each kind of cell, the last cell with a usable reading wins, and CDMA and
                // GSM share the standardStrength slot.
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        cellSignalType = CellSignalType.LTE;

                        // An ASU of 99 is treated as no reading; LTE ASU is divided by 97, so 48
                        // gives about 0.49.
                        if (cellSignalStrengthLte.getAsuLevel() != 99) {
                            lteStrength = (float) cellSignalStrengthLte.getAsuLevel() / 97.0;
                        }
                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();

                        if (cellSignalStrengthCdma.getAsuLevel() != 99) {
                            standardStrength = (float) cellSignalStrengthCdma.getAsuLevel() / 97.0;
                        }
                    } else if (cellInfo instanceof CellInfoGsm) {
                        CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        if (cellSignalStrengthGsm.getAsuLevel() != 99) {
                            // GSM ASU is divided by 31, so 15 gives about 0.48.
                            standardStrength = (float) cellSignalStrengthGsm.getAsuLevel() / 31.0;
                        }
                    }

                    // WCDMA is checked separately because its cell classes need API 18, while the
                    // outer guard only ensures API 17.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (cellInfo instanceof CellInfoWcdma) {
                            CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                            if (cellSignalStrengthWcdma.getAsuLevel() != 99) {
                                threeGStrength = (float) cellSignalStrengthWcdma.getAsuLevel() / 31.0;
                            }
                        }
                    }
                }

                // Chooses by preference: LTE first, then WCDMA, then CDMA or GSM. If none had a
                // reading, the strength stays null and the type keeps whatever the loop set.
                if (lteStrength != null) {
                    cellSignalType = CellSignalType.LTE;
                    cellSignalStrength = lteStrength;
                } else if (threeGStrength != null) {
                    cellSignalType = CellSignalType.ThreeG;
                    cellSignalStrength = threeGStrength;
                } else if (standardStrength != null) {
                    cellSignalType = CellSignalType.Standard;
                    cellSignalStrength = standardStrength;
                }
            } catch (Exception ex) {
                // The exception is logged, not thrown, and any values assigned before it are kept.
                Logger.error("Could not determine cell signal strength.", ex);
            }
        }
    }

    //endregion

}
