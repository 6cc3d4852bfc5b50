/*
 * Extends PhotoDataDto with the photo's position in a gallery and the gallery's total photo count.
 */
package com.draratro.smallwearables.common.models;

public class GalleryPhotoDataDto extends PhotoDataDto
{
    private int galleryIndex;
    /**
     * Stays 0 until setTotalGalleryPhotosCount is called.
     */
    private int totalGalleryPhotosCount;

    /**
     * The Integer argument is unboxed into an int field, so passing null throws
     * NullPointerException.
     */
    public GalleryPhotoDataDto(Integer galleryIndex)
    {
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

    public int getTotalGalleryPhotosCount()
    {
        return totalGalleryPhotosCount;
    }

    public void setTotalGalleryPhotosCount(int totalGalleryPhotosCount)
    {
        this.totalGalleryPhotosCount = totalGalleryPhotosCount;
    }
}
