/*
 * Serializable task entry that holds a name.
 */
package com.draratro.smallwearables.common.models;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.StringUtils;

import java.io.Serializable;

public class TaskerTaskDto implements Serializable
{
    private String name;

    public TaskerTaskDto(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        // Passes the full name, a maximum display length from Constants.Defaults.Tasker and a
        // "..." marker to StringUtils.trimToLength; getName still returns the untrimmed name.
        return StringUtils.trimToLength(name, Constants.Defaults.Tasker.MaxTaskNameDisplayLength, "...");
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
