package com.draratro.smallwearables.mobile.clients.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.draratro.smallwearables.common.android.Logger;

import java.util.List;

/**
 * The broadcast that asks Tasker to run a task by name, plus checks that Tasker is installed and
 * willing to take it.
 *
 * Tasker's side of this (package, action, extra, permission and provider names) is its published
 * intent protocol; the names below are those facts.
 */
public class TaskerIntent extends Intent {

    /**
     * The state of the Tasker install, as found by testStatus. The checks run in this order and
     * the first one that fails gives the status.
     */
    public enum Status {
        NotInstalled,
        NoPermission,
        NotEnabled,
        AccessBlocked,
        NoReceiver,
        OK
    }

    /**
     * Package of the Tasker sold through the Play store.
     */
    public static final String TASKER_PACKAGE_MARKET = "net.dinglisch.android.taskerm";

    /**
     * Package of the Tasker sold directly by its author (and of the older versions).
     */
    public static final String TASKER_PACKAGE = "net.dinglisch.android.tasker";

    /**
     * Broadcast action that asks Tasker to run a task.
     */
    public static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";

    /**
     * String extra holding the name of the task to run.
     */
    public static final String EXTRA_TASK_NAME = "task_name";

    /**
     * Permission Tasker requires of apps that ask it to run tasks.
     */
    public static final String PERMISSION_RUN_TASKS = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";

    /**
     * Tasker's preferences provider. Its one row has the int columns "enabled" and "ext_access",
     * 1 for yes and 0 for no.
     */
    public static final String PREFS_CONTENT_URL = "content://net.dinglisch.android.tasker/prefs";
    public static final String PREFS_ENABLED_COLUMN = "enabled";
    public static final String PREFS_EXTERNAL_ACCESS_COLUMN = "ext_access";

    /**
     * Activity action that opens Tasker's preferences, on the tab given by the int extra "tno".
     */
    public static final String ACTION_OPEN_PREFS = "net.dinglisch.android.tasker.ACTION_OPEN_PREFS";
    public static final String EXTRA_OPEN_PREFS_TAB = "tno";

    /**
     * The preferences tab that holds the "allow external access" setting.
     */
    public static final int MISC_PREFS_TAB = 3;

    /**
     * Each intent gets the data Uri "id:" + a number from this counter, so no two task broadcasts
     * are equal (Intent.filterEquals) and none is merged with another.
     */
    private static final String ID_SCHEME = "id";
    private static int lastId = 0;

    /**
     * Creates the broadcast that asks Tasker to run the named task. Send it with
     * Context.sendBroadcast.
     * @param taskName Name of the Tasker task to run.
     */
    public TaskerIntent(String taskName) {
        super(ACTION_TASK);
        setData(Uri.parse(ID_SCHEME + ":" + nextId()));
        putExtra(EXTRA_TASK_NAME, taskName);
    }

    private static synchronized int nextId() {
        lastId++;
        return lastId;
    }

    /**
     * Checks, in order, that Tasker is installed, that this app holds Tasker's run-tasks permission,
     * that Tasker reports itself enabled and external access allowed, and that a Tasker receiver
     * takes the task broadcast.
     * @param context Context used for the package manager, the permission and the provider.
     * @return The first check that fails, or OK when all pass.
     */
    public static Status testStatus(Context context) {
        String taskerPackage = getInstalledTaskerPackage(context);

        if (taskerPackage == null) {
            return Status.NotInstalled;
        }

        if (!havePermission(context)) {
            return Status.NoPermission;
        }

        Cursor prefsCursor = queryPrefs(context);

        // Without an answer from the provider, Tasker has not said that it is enabled.
        if (prefsCursor == null) {
            return Status.NotEnabled;
        }

        boolean enabled = false;
        boolean externalAccess = false;

        try {
            if (prefsCursor.moveToFirst()) {
                enabled = isColumnSet(prefsCursor, PREFS_ENABLED_COLUMN);
                externalAccess = isColumnSet(prefsCursor, PREFS_EXTERNAL_ACCESS_COLUMN);
            }
        } finally {
            prefsCursor.close();
        }

        if (!enabled) {
            return Status.NotEnabled;
        }

        if (!externalAccess) {
            return Status.AccessBlocked;
        }

        if (!haveReceiver(context, taskerPackage)) {
            return Status.NoReceiver;
        }

        return Status.OK;
    }

    /**
     * Gets the package name of the installed Tasker. The Play store package is looked for first.
     * @param context Context used for the package manager.
     * @return Package name of the installed Tasker, or null if neither package is installed.
     */
    public static String getInstalledTaskerPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String[] packages = new String[] { TASKER_PACKAGE_MARKET, TASKER_PACKAGE };

        for (String taskerPackage : packages) {
            try {
                packageManager.getPackageInfo(taskerPackage, 0);
                return taskerPackage;
            } catch (PackageManager.NameNotFoundException ex) {
                // Not this one; try the next.
            }
        }

        return null;
    }

    /**
     * Gets the intent that opens Tasker's page in the store, to install it.
     * @param marketFlag True for the store app's "market:" page, false for the store's web page.
     * @return Intent to start as an activity.
     */
    public static Intent getTaskerInstallIntent(boolean marketFlag) {
        String url;

        if (marketFlag) {
            url = "market://details?id=" + TASKER_PACKAGE_MARKET;
        } else {
            url = "http://play.google.com/store/apps/details?id=" + TASKER_PACKAGE_MARKET;
        }

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Gets the intent that opens Tasker's preferences on the tab where external access is allowed.
     * @return Intent to start as an activity.
     */
    public static Intent getExternalAccessPrefsIntent() {
        Intent intent = new Intent(ACTION_OPEN_PREFS);
        intent.putExtra(EXTRA_OPEN_PREFS_TAB, MISC_PREFS_TAB);
        return intent;
    }

    private static boolean havePermission(Context context) {
        return context.checkPermission(PERMISSION_RUN_TASKS, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Queries Tasker's preferences provider.
     * @return Cursor over its row, or null if the provider did not answer.
     */
    private static Cursor queryPrefs(Context context) {
        try {
            return context.getContentResolver().query(Uri.parse(PREFS_CONTENT_URL), null, null, null, null);
        } catch (Exception ex) {
            Logger.error("Error reading Tasker preferences.", ex);
            return null;
        }
    }

    private static boolean isColumnSet(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);

        if (columnIndex < 0 || cursor.isNull(columnIndex)) {
            return false;
        }

        return cursor.getInt(columnIndex) == 1;
    }

    /**
     * Checks that a receiver in the installed Tasker package takes the task broadcast.
     */
    private static boolean haveReceiver(Context context, String taskerPackage) {
        Intent probe = new TaskerIntent("");
        probe.setPackage(taskerPackage);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(probe, 0);

        return receivers != null && !receivers.isEmpty();
    }
}
