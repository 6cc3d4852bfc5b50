package com.draratro.smallwearables.common.android;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts a list of files based on their last modified dates.
 */
public class FileLastModifiedFileComparator implements Comparator<String> {
  /**
   * True to sort ascending, false to sort descending.
   */
  private boolean _ascending;
  
  /**
   * Creates a comparator that sorts by last modified date.
   * @param ascending True if photos should be sorted ascending and false if
   * the photos should be sorted descending.
   */
  public FileLastModifiedFileComparator (boolean ascending) {
    _ascending = ascending;
  }

  @Override
  public int compare(String file1Path, String file2Path) {
    File file1 = new File (file1Path);
    File file2 = new File (file2Path);
    
    long result = file1.lastModified() - file2.lastModified();
    int returnVal = 0;
    
    if (result < 0)
      returnVal = -1;
    else if (result > 0)
      returnVal = 1;
    else
      returnVal = 0;
    
    // Because a lower number should be sorted first, the returnVal must be reversed to sort descending order.
    if (!_ascending)
      returnVal = -returnVal;

    return returnVal;
  }
}
