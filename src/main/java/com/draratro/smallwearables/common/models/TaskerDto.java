/*
 * Serializable list of task entries plus two boolean options, both of which are false until set.
 */
package com.draratro.smallwearables.common.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskerDto implements Serializable
{
    private boolean launchToVoiceInput;
    private boolean closeOnTaskStart;
    /**
     * Starts as an empty list, so getTasks returns a non-null list unless setTasks is given null.
     * getTasks returns this same list, so changes made through it change the DTO.
     */
    private List<TaskerTaskDto> tasks = new ArrayList<TaskerTaskDto>();

    public boolean getLaunchToVoiceInput()
    {
        return launchToVoiceInput;
    }

    public void setLaunchToVoiceInput(boolean launchToVoiceInput)
    {
        this.launchToVoiceInput = launchToVoiceInput;
    }

    public boolean getCloseOnTaskStart()
    {
        return closeOnTaskStart;
    }

    public void setCloseOnTaskStart(boolean closeOnTaskStart)
    {
        this.closeOnTaskStart = closeOnTaskStart;
    }

    public List<TaskerTaskDto> getTasks()
    {
        return tasks;
    }

    public void setTasks(List<TaskerTaskDto> tasks)
    {
        this.tasks = tasks;
    }
}
