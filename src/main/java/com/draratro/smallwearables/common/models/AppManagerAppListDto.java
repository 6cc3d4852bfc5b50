package com.draratro.smallwearables.common.models;

import java.io.Serializable;
import java.util.Map;

/**
 * The watch's apps, by title, and whether each is enabled.
 */
public class AppManagerAppListDto implements Serializable
{
    private Map<String, Boolean> apps;

    public AppManagerAppListDto(Map<String, Boolean> apps)
    {
        this.apps = apps;
    }

    public Map<String, Boolean> getApps()
    {
        return apps;
    }
}
