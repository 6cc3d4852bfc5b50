package com.draratro.smallwearables;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.draratro.smallwearables.mobile.clients.tasker.TaskerIntent;

import net.dinglisch.android.tasker.TaskerProvider;
import net.dinglisch.android.tasker.TaskerTaskReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/**
 * Installs the Tasker stand-in (stubs/net/dinglisch/android/tasker) the way the host would have
 * Tasker installed: its package (with its launcher activity), the run-tasks permission granted to
 * this app or not, its provider, and its run-task receiver, both in the package manager (so
 * queryBroadcastReceivers finds it) and registered live (so a sent TaskerIntent reaches it).
 *
 * A state is named by the TaskerIntent.Status that TaskerIntent.testStatus should then report:
 * NotInstalled, NoPermission, NotEnabled, AccessBlocked, NoReceiver or OK. setState moves an
 * install from one state to another inside one test.
 *
 * Robolectric resets the package manager, permissions, providers and receivers between tests, so
 * there is nothing to undo at the end of a test.
 */
public final class TaskerInstall {
    /**
     * Package installed by default: the Tasker sold through the store.
     */
    public static final String DEFAULT_PACKAGE = TaskerIntent.TASKER_PACKAGE_MARKET;

    private final Application application;
    private final String taskerPackage;
    private final ContentProviderController<TaskerProvider> providerController;
    private final TaskerProvider provider;
    private final TaskerTaskReceiver receiver = new TaskerTaskReceiver();
    private boolean packageInstalled;
    private boolean providerCreated;
    private boolean providerRegistered;
    private boolean receiverRegistered;

    private TaskerInstall(Application application, String taskerPackage) {
        this.application = application;
        this.taskerPackage = taskerPackage;
        this.providerController = Robolectric.buildContentProvider(TaskerProvider.class);
        this.provider = providerController.get();
    }

    /**
     * Installs the stand-in in the given state into the current Robolectric application, under
     * the store package, with the given task list.
     */
    public static TaskerInstall install(TaskerIntent.Status state, String... taskNames) {
        return install(RuntimeEnvironment.getApplication(), DEFAULT_PACKAGE, state, taskNames);
    }

    /**
     * Installs the stand-in in the given state under the given Tasker package
     * (TaskerIntent.TASKER_PACKAGE or TASKER_PACKAGE_MARKET), with the given task list.
     */
    public static TaskerInstall install(Context context, String taskerPackage, TaskerIntent.Status state,
            String... taskNames) {
        TaskerInstall install = new TaskerInstall((Application)context.getApplicationContext(), taskerPackage);
        install.provider.setTaskNames(taskNames);
        install.setState(state);
        return install;
    }

    /**
     * Moves the install to the given state; the task list and the tasks ran so far are kept.
     */
    public void setState(TaskerIntent.Status state) {
        boolean installed = state != TaskerIntent.Status.NotInstalled;

        // Components come after their package is installed and go before it is removed.
        if (installed) {
            setPackageInstalled(true);
        }

        if (installed && state != TaskerIntent.Status.NoPermission) {
            shadowOf(application).grantPermissions(TaskerIntent.PERMISSION_RUN_TASKS);
        } else {
            shadowOf(application).denyPermissions(TaskerIntent.PERMISSION_RUN_TASKS);
        }

        provider.setEnabled(state != TaskerIntent.Status.NotEnabled);
        provider.setExternalAccess(state != TaskerIntent.Status.AccessBlocked);
        setProviderRegistered(installed);

        setReceiverRegistered(installed && state != TaskerIntent.Status.NoReceiver);

        if (!installed) {
            setPackageInstalled(false);
        }
    }

    /**
     * Names of the tasks the receiver was asked to run, oldest first. Broadcasts are delivered on
     * the main looper, so idle it (shadowOf(Looper.getMainLooper()).idle()) before asking.
     */
    public List<String> getRanTasks() {
        return receiver.getRanTasks();
    }

    private ShadowPackageManager packageManager() {
        return shadowOf(application.getPackageManager());
    }

    private ComponentName launcherComponent() {
        return new ComponentName(taskerPackage, taskerPackage + ".Tasker");
    }

    private ComponentName receiverComponent() {
        return new ComponentName(taskerPackage, TaskerTaskReceiver.class.getName());
    }

    private void setPackageInstalled(boolean installed) {
        if (installed == packageInstalled) {
            return;
        }

        if (installed) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = taskerPackage;
            packageInfo.versionName = "stand-in";
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = taskerPackage;
            packageInfo.applicationInfo.name = "Tasker";

            packageManager().installPackage(packageInfo);

            // The activity the settings screen opens to enable Tasker, which also takes the
            // open-preferences action.
            ComponentName launcher = launcherComponent();
            packageManager().addActivityIfNotPresent(launcher);
            IntentFilter mainFilter = new IntentFilter(Intent.ACTION_MAIN);
            mainFilter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager().addIntentFilterForActivity(launcher, mainFilter);
            IntentFilter prefsFilter = new IntentFilter(TaskerIntent.ACTION_OPEN_PREFS);
            prefsFilter.addCategory(Intent.CATEGORY_DEFAULT);
            packageManager().addIntentFilterForActivity(launcher, prefsFilter);
        } else {
            packageManager().removePackage(taskerPackage);
        }

        packageInstalled = installed;
    }

    private void setProviderRegistered(boolean registered) {
        if (registered == providerRegistered) {
            return;
        }

        if (registered && !providerCreated) {
            ProviderInfo providerInfo = new ProviderInfo();
            providerInfo.authority = TaskerProvider.AUTHORITY;
            providerInfo.packageName = taskerPackage;
            providerInfo.name = TaskerProvider.class.getName();
            providerInfo.exported = true;
            providerInfo.applicationInfo = new ApplicationInfo();
            providerInfo.applicationInfo.packageName = taskerPackage;
            // Attaches the provider and registers it under its authority.
            providerController.create(providerInfo);
            providerCreated = true;
        } else if (registered) {
            ShadowContentResolver.registerProviderInternal(TaskerProvider.AUTHORITY, provider);
        } else {
            ShadowContentResolver.registerProviderInternal(TaskerProvider.AUTHORITY, null);
        }

        providerRegistered = registered;
    }

    private void setReceiverRegistered(boolean registered) {
        if (registered == receiverRegistered) {
            return;
        }

        if (registered) {
            ActivityInfo receiverInfo = new ActivityInfo();
            receiverInfo.packageName = taskerPackage;
            receiverInfo.name = TaskerTaskReceiver.class.getName();
            receiverInfo.exported = true;
            receiverInfo.enabled = true;
            receiverInfo.permission = TaskerIntent.PERMISSION_RUN_TASKS;
            receiverInfo.applicationInfo = new ApplicationInfo();
            receiverInfo.applicationInfo.packageName = taskerPackage;
            receiverInfo.applicationInfo.enabled = true;
            packageManager().addOrUpdateReceiver(receiverInfo);
            packageManager().addIntentFilterForReceiver(receiverComponent(), TaskerTaskReceiver.createIntentFilter());

            // Live instance, so a sent TaskerIntent is delivered to it. Like Tasker's, it only takes
            // broadcasts from senders holding the run-tasks permission.
            application.registerReceiver(receiver, TaskerTaskReceiver.createIntentFilter(),
                    TaskerIntent.PERMISSION_RUN_TASKS, null, Context.RECEIVER_EXPORTED);
        } else {
            packageManager().clearIntentFilterForReceiver(receiverComponent());
            packageManager().removeReceiver(receiverComponent());
            application.unregisterReceiver(receiver);
        }

        receiverRegistered = registered;
    }
}
