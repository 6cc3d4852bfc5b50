/*
 * Hosts the phone app's main screen, a navigation drawer in which each entry swaps a new fragment
 * into the content frame. onCreate builds the entry list, wires up the drawer, toolbar and toggle,
 * shows entry 0, and records the installed version in Preferences. The selected position survives
 * activity recreation through the saved-instance bundle and is replayed through onItemClick.
 * Attached fragments are tracked by weak reference, so directory-chooser callbacks can be
 * forwarded to the visible ones, and every resume checks that Google Play Services is available.
 */
package com.draratro.smallwearables.mobile.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.mobile.NavigationListItem;
import com.draratro.smallwearables.mobile.NavigationListItemAdapter;
import com.draratro.smallwearables.mobile.fragments.AboutFragment;
import com.draratro.smallwearables.mobile.fragments.AndroidSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.AppManagerFragment;
import com.draratro.smallwearables.mobile.fragments.PagerSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.PhotosSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.TaskerSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.TipCalculatorSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.TwitterSettingsFragment;
import com.draratro.smallwearables.mobile.fragments.WelcomeFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class MainActivity extends ActionBarActivity implements ListView.OnItemClickListener, DirectoryChooserFragment.OnFragmentInteractionListener {

    /**
     * Request code passed to the Play Services error dialog; onActivityResult takes results with
     * this code without acting on them.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1000;

    /**
     * Bundle key under which the drawer position is saved and restored.
     */
    private static final String SELECTED_NAVIGATION_ITEM = "selectedNavigationItem";

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Drawer entries in display order. Every position, whether from a drawer tap, from onCreate
     * (0) or from the saved bundle, indexes into this list, so the order also decides what a saved
     * position restores.
     */
    private List<NavigationListItem> navigationItems;
    /**
     * Weak references let the activity remember attached fragments without keeping replaced ones
     * alive. getAttachedFragments creates the list lazily, and entries are never removed.
     */
    private List<WeakReference<Fragment>> fragments;
    /**
     * Updated only after a fragment swap succeeds, so a failed swap keeps the previous index for
     * saving.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        navigationItems = new ArrayList<>();
        navigationItems.add(new NavigationListItem(R.drawable.ic_launcher, R.string.menu_item_home, WelcomeFragment.class));
        navigationItems.add(new NavigationListItem(R.drawable.ic_app_manager, R.string.menu_item_app_manager, AppManagerFragment.class));
        navigationItems.add(new NavigationListItem(R.drawable.ic_android_settings, R.string.app_title_android_settings, AndroidSettingsFragment.class));
        navigationItems.add(new NavigationListItem(R.drawable.ic_phone_pager, R.string.app_title_phone_pager, PagerSettingsFragment.class));
        navigationItems.add(new NavigationListItem(R.drawable.ic_photos, R.string.app_title_photos, PhotosSettingsFragment.class));
        navigationItems.add(new NavigationListItem(R.drawable.ic_tasker, R.string.app_title_tasker, TaskerSettingsFragment.class));
        navigationItems.add(new NavigationListItem(R.drawable.ic_tip_calculator, R.string.app_title_tip_calculator, TipCalculatorSettingsFragment.class));
        navigationItems.add(new NavigationListItem(R.drawable.ic_twitter, R.string.app_title_twitter, TwitterSettingsFragment.class));
        navigationItems.add(new NavigationListItem(R.drawable.ic_about, R.string.menu_item_about, AboutFragment.class));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new NavigationListItemAdapter(this, navigationItems));
        drawerList.setOnItemClickListener(this);

        // Create the toolbar / hamburger menu.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        } catch (Throwable ex) {
            Logger.error("Error initializing toolbar.", ex);
        }
        // Registering the toggle as the drawer listener keeps its indicator in step with whether
        // the drawer is open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Show the first navigation item.
        onItemClick(drawerList, null, 0, 0);

        // Save the installed version.
        Preferences.load(this);
        // The version is written into the freshly loaded preference values and then persisted, so
        // the stored version is overwritten on every onCreate.
        String currentVersion = getString(R.string.app_version_name);
        Preferences.App.setInstalledVersion(currentVersion);
        Preferences.save(this);

        // Update the navigation drawer margin.
        ViewTreeObserver viewTreeObserver = drawerLayout.getViewTreeObserver();
        // Runs on every layout pass and is never removed, so the drawer's top margin keeps
        // following the toolbar height. For example, a 56-pixel toolbar gives a 56-pixel top
        // margin and the drawer opens below it. A null toolbar or layout params of another type
        // throw here, and the error is only logged.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    DrawerLayout.LayoutParams drawerLayoutParams = (DrawerLayout.LayoutParams) drawerList.getLayoutParams();
                    drawerLayoutParams.setMargins(0, toolbar.getHeight(), 0, 0);
                } catch (Exception ex) {
                    Logger.error("Error setting navigation drawer margin.", ex);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check for Play Services.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS shows the library's error dialog, wrapped in a
        // DialogFragment so the fragment manager shows it. The check runs again on every resume.
        if (status != ConnectionResult.SUCCESS) {
            final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
            DialogFragment errorFragment = new DialogFragment() {
                @NonNull
                @Override
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    return errorDialog;
                }
            };
            errorFragment.show(getFragmentManager(), getString(R.string.welcome_play_services));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the drawer position is saved; the fragment is rebuilt from it on restore.
        outState.putInt(SELECTED_NAVIGATION_ITEM, selectedIndex);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after onCreate has already shown entry 0, so replaying the saved position replaces
        // that fragment. The null parent is acceptable because onItemClick reads only position.
        if (savedInstanceState.containsKey(SELECTED_NAVIGATION_ITEM)) {
            int position = savedInstanceState.getInt(SELECTED_NAVIGATION_ITEM);
            onItemClick(null, null, position, -1);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each attach appends a new entry. Entries stay after their fragment is detached or
        // collected, and getVisibleFragments filters them out.
        getAttachedFragments().add(new WeakReference<>(fragment));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Results for the Play Services recovery request stop here and never reach the
            // superclass.
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * View click listener for item menu.
     *
     * @param parent the menu list view.
     * @param view view of item.
     * @param position position of item.
     * @param id id of item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position is read, so callers may pass a null parent and view. Position must be a
        // valid index into navigationItems, because a bad index throws from this lookup, which
        // sits outside the try.
        Class fragmentClass = this.navigationItems.get(position).getFragmentClass();
        try {
            // newInstance needs a public no-argument constructor. If it fails, or the class is not
            // a Fragment, the error is logged and the checked item, title, icon and selectedIndex
            // stay unchanged. Each call builds a new instance, even for the entry already shown.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            // replace removes whatever fragment content_frame holds, so only one drawer fragment
            // is shown at a time.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

            // Update selected item title, then close the drawer.
            drawerList.setItemChecked(position, true);
            setTitle(getString(this.navigationItems.get(position).getTitleResourceId()));

            // Swap the icons.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setIcon(this.navigationItems.get(position).getImageResourceId());
            }

            drawerLayout.closeDrawer(drawerList);
            selectedIndex = position;
        } catch (Exception ex) {
            Logger.error("Could not create fragment from class: " + fragmentClass, ex);
        }
    }

    @Override
    public void onSelectDirectory(@NonNull String path) {
        // Notify the directory chooser fragments that a directory was selected.
        for (Fragment fragment : getVisibleFragments()) {
            // Only fragments that are both visible and implement the listener get the path; hidden
            // or collected fragments are skipped.
            if (fragment instanceof DirectoryChooserFragment.OnFragmentInteractionListener) {
                ((DirectoryChooserFragment.OnFragmentInteractionListener)fragment).onSelectDirectory(path);
            }
        }
    }

    @Override
    public void onCancelChooser() {
        // Forwards the cancel to the same set of fragments that onSelectDirectory reaches.
        for (Fragment fragment : getVisibleFragments()) {
            if (fragment instanceof DirectoryChooserFragment.OnFragmentInteractionListener) {
                ((DirectoryChooserFragment.OnFragmentInteractionListener)fragment).onCancelChooser();
            }
        }
    }

    protected List<WeakReference<Fragment>> getAttachedFragments() {
        // Created on first use, so callers never see null.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        return fragments;
    }

    public List<Fragment> getVisibleFragments() {
        // Walks every recorded reference and keeps the fragments that are still reachable and
        // visible. For example, with three recorded fragments, one collected and one replaced, the
        // result holds one. The backing list is left as it is.
        ArrayList<Fragment> activeFragments = new ArrayList<>();
        for (WeakReference<Fragment> fragmentReference : getAttachedFragments()) {
            Fragment fragment = fragmentReference.get();
            if (fragment != null && fragment.isVisible()) {
                activeFragments.add(fragment);
            }
        }

        return activeFragments;
    }
}
