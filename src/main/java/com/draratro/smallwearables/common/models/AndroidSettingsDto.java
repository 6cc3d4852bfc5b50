/*
 * Serializable snapshot of a device's radio, sound and battery state. Levels are stored as
 * doubles, and each Int getter multiplies by 100 and truncates, so 0.759 becomes 75. Wi-Fi and
 * cell strengths are boxed Doubles that may be null, and their Int getters then return null
 * instead of failing.
 */
package com.draratro.smallwearables.common.models;

import com.draratro.smallwearables.common.android.CellSignalType;
import com.draratro.smallwearables.common.android.RingerMode;

import java.io.Serializable;

public class AndroidSettingsDto implements Serializable
{
    private boolean bluetoothEnabled;

    private boolean wifiEnabled;
    /**
     * Null means no reading; getWifiStrengthInt passes that null through unchanged.
     */
    private Double wifiStrength;

    private RingerMode ringerMode;
    private double ringtoneVolume;
    private double mediaVolume;
    /**
     * Primitive doubles default to 0.0, so an unset battery level or volume reads as 0, and so
     * does its Int getter.
     */
    private double batteryLevel;

    private CellSignalType cellSignalType;
    private Double cellSignalStrength;

    public boolean isBluetoothEnabled()
    {
        return bluetoothEnabled;
    }

    public void setBluetoothEnabled(boolean bluetoothEnabled)
    {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    public boolean isWifiEnabled()
    {
        return wifiEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled)
    {
        this.wifiEnabled = wifiEnabled;
    }

    public Double getWifiStrength()
    {
        return wifiStrength;
    }

    /**
     * Checks for null first, because unboxing a null Double in the multiplication would throw
     * NullPointerException.
     */
    public Integer getWifiStrengthInt()
    {
        if (wifiStrength == null)
            return null;

        return (int) (wifiStrength * 100);
    }

    public void setWifiStrength(Double wifiStrength)
    {
        this.wifiStrength = wifiStrength;
    }

    public RingerMode getRingerMode()
    {
        return ringerMode;
    }

    public void setRingerMode(RingerMode ringerMode)
    {
        this.ringerMode = ringerMode;
    }

    public double getRingtoneVolume()
    {
        return ringtoneVolume;
    }

    public int getRingtoneVolumeInt()
    {
        // This truncates rather than rounds: 0.759 times 100 is about 75.9, which is returned as
        // 75.
        return (int) (ringtoneVolume * 100);
    }

    public void setRingtoneVolume(double ringtoneVolume)
    {
        this.ringtoneVolume = ringtoneVolume;
    }

    public double getMediaVolume()
    {
        return mediaVolume;
    }

    public int getMediaVolumeInt()
    {
        return (int) (mediaVolume * 100);
    }

    public void setMediaVolume(double mediaVolume)
    {
        this.mediaVolume = mediaVolume;
    }

    public double getBatteryLevel()
    {
        return batteryLevel;
    }

    public int getBatteryLevelInt()
    {
        return (int) (batteryLevel * 100);
    }

    public void setBatteryLevel(double batteryLevel)
    {
        this.batteryLevel = batteryLevel;
    }

    public CellSignalType getCellSignalType()
    {
        return cellSignalType;
    }

    public void setCellSignalType(CellSignalType cellSignalType)
    {
        this.cellSignalType = cellSignalType;
    }

    public Double getCellSignalStrength()
    {
        return cellSignalStrength;
    }

    public Integer getCellSignalStrengthInt()
    {
        if (cellSignalStrength == null)
            return null;

        return (int) (cellSignalStrength * 100);
    }

    public void setCellSignalStrength(Double cellSignalStrength)
    {
        this.cellSignalStrength = cellSignalStrength;
    }
}
