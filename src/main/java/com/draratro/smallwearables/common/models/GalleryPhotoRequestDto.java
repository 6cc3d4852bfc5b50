/*
 * Extends PhotoRequestDto with a gallery index and a forceRefresh flag that stays false until it
 * is set.
 */
package com.draratro.smallwearables.common.models;

import android.graphics.Point;

public class GalleryPhotoRequestDto extends PhotoRequestDto
{
    private int galleryIndex;
    private boolean forceRefresh;

    /**
     * Relies on PhotoRequestDto's no-argument constructor, so no size is passed.
     */
    public GalleryPhotoRequestDto(int galleryIndex)
    {
        this.galleryIndex = galleryIndex;
    }

    public GalleryPhotoRequestDto(int galleryIndex, Point size)
    {
        // Passes null as the first superclass argument, so only the size reaches PhotoRequestDto.
        super(null, size);

        this.galleryIndex = galleryIndex;
    }

    public int getGalleryIndex()
    {
        return galleryIndex;
    }

    public void setGalleryIndex(int galleryIndex)
    {
        this.galleryIndex = galleryIndex;
    }

    public boolean getForceRefresh()
    {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh)
    {
        this.forceRefresh = forceRefresh;
    }
}
