// Stand-in for the Tasker app (net.dinglisch.android.tasker), a host app that is absent here: its
// content provider for the task list and the preferences other apps may read. Not Tasker's code;
// only the provider contract the phone app uses (authority, paths, column names).
package net.dinglisch.android.tasker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers content://net.dinglisch.android.tasker/tasks (one row per task, column "name") and
 * content://net.dinglisch.android.tasker/prefs (one row, int columns "enabled" and "ext_access",
 * 1 or 0) from state the test or run sets. Other Uris answer null. Nothing can be written.
 */
public class TaskerProvider extends ContentProvider {
    public static final String AUTHORITY = "net.dinglisch.android.tasker";
    public static final String TASKS_PATH = "tasks";
    public static final String PREFS_PATH = "prefs";
    public static final String TASK_NAME_COLUMN = "name";
    public static final String ENABLED_COLUMN = "enabled";
    public static final String EXTERNAL_ACCESS_COLUMN = "ext_access";

    private final List<String> taskNames = new ArrayList<String>();
    private boolean enabled = true;
    private boolean externalAccess = true;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Replaces the task list; the rows of /tasks come in this order. A null name is kept as a
     * null row, as a provider may answer one.
     */
    public synchronized void setTaskNames(String... names) {
        taskNames.clear();

        if (names != null) {
            taskNames.addAll(Arrays.asList(names));
        }
    }

    /**
     * Whether Tasker is enabled (the "enabled" preference).
     */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Whether Tasker allows external access (the "ext_access" preference).
     */
    public synchronized void setExternalAccess(boolean externalAccess) {
        this.externalAccess = externalAccess;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String path = getPath(uri);

        if (TASKS_PATH.equals(path)) {
            MatrixCursor cursor = new MatrixCursor(new String[] { TASK_NAME_COLUMN });

            for (String name : taskNames) {
                cursor.addRow(new Object[] { name });
            }

            return cursor;
        } else if (PREFS_PATH.equals(path)) {
            MatrixCursor cursor = new MatrixCursor(new String[] { ENABLED_COLUMN, EXTERNAL_ACCESS_COLUMN });
            cursor.addRow(new Object[] { enabled ? 1 : 0, externalAccess ? 1 : 0 });
            return cursor;
        }

        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The Tasker stand-in is read-only.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The Tasker stand-in is read-only.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The Tasker stand-in is read-only.");
    }

    private static String getPath(Uri uri) {
        if (uri == null || !AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }

        List<String> segments = uri.getPathSegments();
        return segments.size() == 1 ? segments.get(0) : null;
    }
}
