package com.draratro.smallwearables.common.models;

import java.io.Serializable;

/**
 * One app setting, by key, sent to the other device.
 */
public class AppSettingDto implements Serializable
{
    private String key;
    private Serializable value;

    public AppSettingDto(String key, Serializable value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public boolean getBooleanValue()
    {
        return (Boolean) value;
    }
}
