/*
 * Three ringer modes, each carrying a fixed short code (0, 1, 2) that getValue returns.
 */
package com.draratro.smallwearables.common.android;

public enum RingerMode
{
    RingerModeSilent((short) 0),
    RingerModeVibrate((short) 1),
    RingerModeNormal((short) 2);

    private short _value;

    RingerMode(short value)
    {
        _value = value;
    }

    public short getValue()
    {
        return _value;
    }
}
