/*
 * Bridges wearable requests to Tasker. Each message first checks Tasker's status. Any status other
 * than OK is answered on a matching error path, and the request goes no further. When the status
 * is OK, RefreshTasks replies with the task names read from Tasker's content provider along with
 * two Tasker preferences, and RunTask broadcasts a TaskerIntent for the named task without sending
 * a reply.
 */
package com.draratro.smallwearables.mobile.services;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.StringUtils;
import com.draratro.smallwearables.common.models.TaskerDto;
import com.draratro.smallwearables.common.models.TaskerTaskDto;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;
import com.draratro.smallwearables.mobile.clients.tasker.TaskerIntent;

public class TaskerService extends WearService {
    /**
     * Content provider queried for the task list; each row's name column holds one task name.
     */
    private static final String TASKS_CONTENT_URL = "content://net.dinglisch.android.tasker/tasks";
    private static final String TASK_NAME_COLUMN = "name";
    
    @Override
    public String getPath() {
        return Constants.MessagePaths.Tasker.Base;
    }
    
    @Override
    public void handleMessage(MessageContext messageContext) {
        final String path = messageContext.getPath();
        
        // The status check runs before the path is examined, so even an unknown sub-path triggers
        // an error reply when Tasker is unavailable.
        if (validateTaskerInstall(messageContext)) {
            if (Constants.MessagePaths.Tasker.RefreshTasks.equals(path)) {
                sendTasks(messageContext);
            } else if (Constants.MessagePaths.Tasker.RunTask.equals(path)) {
                TaskerTaskDto task = (TaskerTaskDto)messageContext.getData();
                runTask(messageContext.getServiceContext(), task);
            }
        }
    }

    private boolean validateTaskerInstall(MessageContext messageContext) {                
        TaskerIntent.Status status = TaskerIntent.testStatus(messageContext.getServiceContext());
        
        // Each known failure status sends its own error path with no data and then falls through
        // to return false; a status not listed here gets the generic unknown-error path instead.
        switch (status) {
            case NotInstalled:
                sendMessage(messageContext, Constants.MessagePaths.Tasker.Error.NotInstalled);
                break;
            case NoPermission:
                sendMessage(messageContext, Constants.MessagePaths.Tasker.Error.NoPermission);
                break;
            case NotEnabled:
                sendMessage(messageContext, Constants.MessagePaths.Tasker.Error.NotEnabled);
                break;
            case AccessBlocked:
                sendMessage(messageContext, Constants.MessagePaths.Tasker.Error.AccessBlocked);
                break;
            case NoReceiver:
                sendMessage(messageContext, Constants.MessagePaths.Tasker.Error.NoReceiver);
                break;
            case OK:
                return true;
            default:
                sendMessage(messageContext, Constants.MessagePaths.Error.Unknown);                
                break;
        }

        return false;
    }
    
    private TaskerDto getTaskerDto(Context context) {
        TaskerDto taskerDto = new TaskerDto();
        Preferences.load(context);
        taskerDto.setLaunchToVoiceInput(Preferences.Tasker.getLaunchToVoiceInput());
        taskerDto.setCloseOnTaskStart(Preferences.Tasker.getCloseOnTaskStart());
        // If the query returns null, the DTO still carries both preferences but has an empty task
        // list.
        Cursor taskCursor = context.getContentResolver().query(Uri.parse(TASKS_CONTENT_URL), null, null, null, null);        
        
        if (taskCursor != null) {
            int nameColumnIndex = taskCursor.getColumnIndex(TASK_NAME_COLUMN);
            
            while (taskCursor.moveToNext()) {                
                String taskName = taskCursor.getString(nameColumnIndex);
                
                // Null or blank names are skipped, so the wearable never receives an empty task
                // entry.
                if (!StringUtils.isNullOrWhiteSpace(taskName)) {                    
                    taskerDto.getTasks().add(new TaskerTaskDto(taskName));
                }
            }
            
            taskCursor.close();
        }
        
        return taskerDto;
    }
    
    private void runTask(Context context, TaskerTaskDto taskerTask) {
        // Fire-and-forget: Tasker's result is not awaited, and nothing is sent back to the
        // wearable.
        context.sendBroadcast(new TaskerIntent(taskerTask.getName()));
    }
    
    private void sendTasks(MessageContext messageContext) {
        sendTasks(messageContext, getTaskerDto(messageContext.getServiceContext()));
    }
    
    private void sendTasks(MessageContext messageContext, TaskerDto taskerDto) {
        sendMessage(messageContext, Constants.MessagePaths.Tasker.RefreshTasks, taskerDto);
    }
}
