// Stand-in for the Tasker app (net.dinglisch.android.tasker), a host app that is absent here: its
// receiver for the run-task broadcast. Not Tasker's code; it runs nothing, it only records the
// name of each task it was asked to run.
package net.dinglisch.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the run-task broadcast (action ACTION_TASK, data Uri "id:<n>", task name in the string
 * extra "task_name") and records the task names in the order they arrived.
 */
public class TaskerTaskReceiver extends BroadcastReceiver {
    public static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
    public static final String EXTRA_TASK_NAME = "task_name";

    /**
     * Each run-task broadcast carries a data Uri of this scheme, so the filter names it.
     */
    public static final String DATA_SCHEME = "id";

    private final List<String> ranTasks = new ArrayList<String>();

    /**
     * The filter the receiver is declared with.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter(ACTION_TASK);
        filter.addDataScheme(DATA_SCHEME);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_TASK.equals(intent.getAction())) {
            synchronized (ranTasks) {
                ranTasks.add(intent.getStringExtra(EXTRA_TASK_NAME));
            }
        }
    }

    /**
     * Names of the tasks this receiver was asked to run, oldest first.
     */
    public List<String> getRanTasks() {
        synchronized (ranTasks) {
            return new ArrayList<String>(ranTasks);
        }
    }
}
