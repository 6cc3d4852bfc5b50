/*
 * Shows and edits the list of photo folders and the photo sort order. Folders are added through a
 * DirectoryChooserFragment dialog, whose callbacks land in onSelectDirectory and onCancelChooser,
 * and each folder gets a table row with its own remove button. Each change loads Preferences,
 * edits the folder list, saves, and then asks PhotoGallery to rebuild its image paths from the
 * stored folders and sort type, so the gallery follows the table. Reset clears the stored list
 * after a confirmation dialog and redraws the table.
 */
package com.draratro.smallwearables.mobile.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.android.PhotoGallery;

import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class PhotosSettingsFragment extends Fragment implements DirectoryChooserFragment.OnFragmentInteractionListener {

    private View view;
    /**
     * Built once per onCreateView and reused for each Add click; both chooser callbacks dismiss
     * it.
     */
    private DirectoryChooserFragment folderChooserDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_photos_settings, container, false);
        folderChooserDialog =
                DirectoryChooserFragment.newInstance(DirectoryChooserConfig.builder()
                        .newDirectoryName(getString(R.string.photos_new_folder))
                        .build());

        // The selected position becomes the stored sort type; the helper saves after this
        // callback, and the gallery refresh already sees the new value in memory.
        PreferencesFragment.setupPreferenceSpinner(view, R.id.sortTypeSpinner, R.array.photos_sort_types, new PreferencesFragment.IntegerPreferenceListener() {
            @Override
            public Integer getValue(Context context) {
                return Preferences.Photos.getSortType();
            }

            @Override
            public void onValueChanged(Context context, Integer value) {
                Preferences.Photos.setSortType(value);
                PhotoGallery.refreshImagePaths(Preferences.Photos.getFolders(), Preferences.Photos.getSortType());
            }
        });

        // Rows for saved folders are added before the buttons are wired, so the table matches
        // storage when the screen appears.
        loadFolders();

        Button addFolderButton = (Button) view.findViewById(R.id.addFolderButton);
        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderChooserDialog.show(getActivity().getFragmentManager(), null);
            }
        });

        Button resetFoldersButton = (Button) view.findViewById(R.id.resetFoldersButton);
        resetFoldersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
                    // Not cancelable: the dialog closes only through Cancel, which does nothing,
                    // or Confirm, which calls resetFolders.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage(view.getContext().getString(R.string.photos_reset_folders_confirmation));
                    alertDialogBuilder.setNegativeButton(view.getContext().getString(R.string.photos_reset_folders_confirmation_cancel), null);
                    alertDialogBuilder.setPositiveButton(view.getContext().getString(R.string.photos_reset_folders_confirmation_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetFolders();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (Exception e) {
                    Logger.error("Error showing reset folders dialog.", e);
                }
            }
        });

        return view;
    }

    @Override
    public void onSelectDirectory(@NonNull String path) {
        folderChooserDialog.dismiss();

        Preferences.load(view.getContext());
        // Duplicates are ignored: choosing a folder already in the list adds no second row and
        // saves nothing.
        if (!Preferences.Photos.isFolderSelected(path)) {
            Preferences.Photos.addFolder(path);
            Preferences.save(view.getContext());

            PhotoGallery.refreshImagePaths(Preferences.Photos.getFolders(), Preferences.Photos.getSortType());

            addFolderView(path);
        }
    }

    @Override
    public void onCancelChooser() {
        folderChooserDialog.dismiss();
    }

    private void resetFolders() {
        Preferences.load(view.getContext());
        Preferences.Photos.clearFolders();
        // Clears the initialized flag along with the list; the rows are then rebuilt from whatever
        // getFolders returns afterwards.
        Preferences.Photos.setFoldersInitialized(false);

        Preferences.save(view.getContext());

        TableLayout foldersTable = (TableLayout)view.findViewById(R.id.foldersTable);
        // All rows are removed first so loadFolders does not draw the remaining rows a second
        // time.
        foldersTable.removeAllViews();

        loadFolders();
    }

    private void loadFolders() {
        Preferences.load(view.getContext());
        List<String> folders = Preferences.Photos.getFolders();
        // A null list draws no rows, and empty path strings are skipped.
        if (folders != null) {
            for (String path : folders) {
                if (path.length() != 0) {
                    addFolderView(path);
                }
            }
        }
    }

    /**
     * Each row keeps its path in the remove button's tag, so the click handler removes exactly the
     * path it was created for and only its own row.
     */
    private void addFolderView(String path) {
        final TableLayout foldersTable = (TableLayout)view.findViewById(R.id.foldersTable);

        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        final View folderView = inflater.inflate(R.layout.photos_folder_list_item, null);

        TextView textView = (TextView)folderView.findViewById(R.id.textView);
        textView.setText(path);

        Button removeButton = (Button)folderView.findViewById(R.id.removeButton);
        removeButton.setTag(path);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view here is the clicked button, so its tag holds this row's path.
                String path = (String)view.getTag();
                Preferences.load(view.getContext());
                Preferences.Photos.removeFolder(path);
                Preferences.save(view.getContext());

                PhotoGallery.refreshImagePaths(Preferences.Photos.getFolders(), Preferences.Photos.getSortType());

                // The row leaves the table only after the store is saved and the gallery
                // refreshed.
                foldersTable.removeView(folderView);
            }
        });

        foldersTable.addView(folderView);
    }
}
