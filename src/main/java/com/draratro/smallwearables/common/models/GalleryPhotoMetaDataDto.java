/*
 * Extends PhotoMetaDataDto with the photo's gallery index, which is set at construction and can be
 * changed through setGalleryIndex.
 */
package com.draratro.smallwearables.common.models;

public class GalleryPhotoMetaDataDto extends PhotoMetaDataDto
{
    private int galleryIndex;

    public GalleryPhotoMetaDataDto(int galleryIndex)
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
}
