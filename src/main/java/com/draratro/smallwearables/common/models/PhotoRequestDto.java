package com.draratro.smallwearables.common.models;

import android.graphics.Point;

import java.io.Serializable;

/**
 * A request for a photo scaled to fit the given size.
 */
public class PhotoRequestDto implements Serializable
{
    private String url;
    private int width;
    private int height;

    public PhotoRequestDto()
    {
    }

    /**
     * The size is kept as plain values, so the request stays serializable.
     */
    public PhotoRequestDto(String url, Point size)
    {
        this.url = url;
        this.width = size.x;
        this.height = size.y;
    }

    public String getUrl()
    {
        return url;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
