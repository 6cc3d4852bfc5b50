/*
 * Holds one tweet's fields for display, filled through setters after the default constructor; only
 * the id is a number, and any text field that is never set stays null.
 */
package com.draratro.smallwearables.common.models;

import java.io.Serializable;

/**
 * A tweet as the watch shows it.
 */
public class TweetDto implements Serializable
{
    /**
     * A long, so the id can hold values beyond the int range.
     */
    private long id;
    private String user;
    private String timestamp;
    private String text;
    private String pictureUrl;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getPictureUrl()
    {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl)
    {
        this.pictureUrl = pictureUrl;
    }
}
