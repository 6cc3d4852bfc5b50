/*
 * Holds five facts about a photo, each already turned into display text, filled through setters
 * after the default constructor; any field not set stays null.
 */
package com.draratro.smallwearables.common.models;

import java.io.Serializable;

/**
 * Facts about a photo, each as display text.
 */
public class PhotoMetaDataDto implements Serializable
{
    private String fileName;
    /**
     * The date is kept as text, so nothing here parses it or applies a time zone; it is shown as
     * given.
     */
    private String date;
    private String dimensions;
    private String location;
    /**
     * The size is text as well, so any unit is part of the string.
     */
    private String fileSize;

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getDimensions()
    {
        return dimensions;
    }

    public void setDimensions(String dimensions)
    {
        this.dimensions = dimensions;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }
}
