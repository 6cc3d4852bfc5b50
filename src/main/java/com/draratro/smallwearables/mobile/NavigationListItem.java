/*
 * Holds one navigation drawer entry: an image resource id, a title string resource id, and the
 * Fragment class to build when the entry is chosen. None of these change after construction.
 */
package com.draratro.smallwearables.mobile;

public class NavigationListItem {

    private int imageResourceId;
    private int titleResourceId;
    private Class fragmentClass;

    public NavigationListItem(int image, int title, Class fragmentClass) {
        this.imageResourceId = image;
        this.titleResourceId = title;
        this.fragmentClass = fragmentClass;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }
}
