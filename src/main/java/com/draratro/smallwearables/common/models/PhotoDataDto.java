/*
 * Carries a photo's bytes under the url it was asked for, or the flag that none was found; as a
 * Serializable it can be written out and read back as one object.
 */
package com.draratro.smallwearables.common.models;

import java.io.Serializable;

/**
 * The JPEG data of a requested photo, or the note that it was not found.
 */
public class PhotoDataDto implements Serializable
{
    private String url;
    private byte[] photoData;
    private boolean photoNotFound;

    /**
     * The empty form leaves url null, the data null and photoNotFound false.
     */
    public PhotoDataDto()
    {
    }

    public PhotoDataDto(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public byte[] getPhotoData()
    {
        return photoData;
    }

    public void setPhotoData(byte[] photoData)
    {
        this.photoData = photoData;
    }

    public boolean isPhotoNotFound()
    {
        return photoNotFound;
    }

    public void setPhotoNotFound(boolean photoNotFound)
    {
        this.photoNotFound = photoNotFound;
    }
}
