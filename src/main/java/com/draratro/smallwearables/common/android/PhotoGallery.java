package com.draratro.smallwearables.common.android;

import android.os.Environment;

import com.draratro.smallwearables.common.Constants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Obtains a list of images that should show in the gallery.
 */
public class PhotoGallery {
  private static final long REFRESH_INTERVAL = 300000;
  private static long _lastRefreshTime;
  private static List<String> _imageFolders;
  private static List<String> _imagePaths = new ArrayList<String>();
  private static int _currentSort;

  /**
   * Gets a list of image paths that should be shown in the gallery.
   * @param imageFolders Location to a list of photo paths to be shown in the gallery.
   * @param sort 0 if the gallery should be sorted ascending, otherwise the
   * gallery is sorted descending by date.
   * @param forceRefresh If true, the images will be refreshed from the
   * media paths.
   * @return List of image paths that should be shown in the gallery.
   */
  public static List<String> getImagePaths(List<String> imageFolders, int sort, boolean forceRefresh) {
    setImageFolders(imageFolders);
    refresh(forceRefresh, sort);
    
    return _imagePaths;
  }

  /**
   * Refreshes the image paths list.
   * @param imageFolders Location to a list of photo paths to be shown in the gallery.
   * @param sort 0 if the gallery should be sorted ascending, otherwise the
   * gallery is sorted descending by date.
   */
  public static void refreshImagePaths(List<String> imageFolders, int sort) {
    setImageFolders(imageFolders);
    refresh(true, sort);
  }

  /**
   * Gets the path to the device's DCIM folder.
   * @return Path to the user's public DCIM Folder.
   */
  public static String getDcimPath() {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
  }

  /**
   * Gets the path to the device's public Pictures folder.
   * @return Path to the user's public Pictures Folder.
   */
  public static String getGalleryPath() {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
  }

  /**
   * Creates a new picture or video in the DCIM folder.
   * @param extension file extension for the file - do not include the dot
   * @return file path to the new picture or video empty file.
   * @throws IOException Thrown when the DCIM sub directory can't be created.
   */
  public static String createEmptyDcimFile(String extension)
    throws IOException {
    String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    File dcimFolder = new File(dcimPath + "/PebbleRocker");
    if (!dcimFolder.exists()) {
      if (!dcimFolder.mkdir()) {
        throw new IOException("Could not create DCIM sub directory.");
      }
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    File newFile = new File(dcimFolder + "/" + dateFormat.format(new Date()) + "." + extension);

    int count = 1;
    while(newFile.exists()) {
      newFile = new File(dcimFolder + "/" + dateFormat.format(new Date()) + "_" + count + "." + extension);
      count++;
    }

    return newFile.getPath();
  }

  /**
   * Sets the image folders that should be used when reloading the media
   * file list.
   * @param imageFolders List of image paths to be shown in the gallery.
   */
  private static void setImageFolders(List<String> imageFolders) {
    boolean matches = true;
    
    if (_imageFolders == null && imageFolders != null || 
        _imageFolders != null && imageFolders == null) {
      matches = false;
    }
    
    if (matches && _imageFolders != null && _imageFolders.size() != imageFolders.size()) {
      matches = false;
    }
    
    if (matches && _imageFolders != null) {
      for (int x = 0; x < _imageFolders.size(); x++) {
        if (!_imageFolders.get(x).equals(imageFolders.get(x))) {
          matches = false;
          break;
        }
      }
    }
    
    // Paths found under another folder list are dropped, so that the next refresh rebuilds them.
    if (!matches) {
      _imagePaths.clear();
    }

    // The folder list is always replaced with the given one.
    _imageFolders = imageFolders;
  }

  /**
   * Refreshes the image paths that should be shown in the gallery.
   * @param forceRefresh If true, the images will be refreshed from the
   * media paths.
   * @param sort 0 if the gallery should be sorted ascending, otherwise the
   * gallery is sorted descending by date.
   */
  private static void refresh(boolean forceRefresh, int sort) {
    // If the image paths need to be refreshed, empty the list so that the next block rebuilds it.
    if (forceRefresh || _currentSort != sort || new Date().getTime() - _lastRefreshTime > REFRESH_INTERVAL) {
      _imagePaths.clear();
    }

    if (_imagePaths.size() == 0) {
      _currentSort = sort;
      _lastRefreshTime = new Date().getTime();

      if (_imageFolders != null) {
        // Load the image paths.
        for (String mediaPath : _imageFolders) {
          loadImagePaths(mediaPath);
        }

        // Sort the image paths.
        Comparator<String> comparator;
        if (sort == Constants.Defaults.Photos.DateAscending) {
          comparator = new FileLastModifiedFileComparator(true);
        } else {
          comparator = new FileLastModifiedFileComparator(false);
        }

        Collections.sort(_imagePaths, comparator);
      }
    }
  }

  /**
   * Adds the image paths found under the given path to the gallery list.
   * @param path Path to the file or folder that should be searched.  This is
   * used in a recursive function so that you can search sub-folders.
   */
  private static void loadImagePaths(String path) {
    File dirFile = new File(path);
    
    File[] files = dirFile.listFiles();
    if (files != null) {
      for (File file : files) {
        if (!file.isHidden()) {
          if (file.isDirectory()) {
            loadImagePaths(file.getPath());
          } else {
            String filePath = file.getPath();
            if (filePath.toLowerCase().endsWith(".png") ||
                filePath.toLowerCase().endsWith(".jpg")) {
              _imagePaths.add(filePath);
            }
          }
        }
      }
    }
  }
}
