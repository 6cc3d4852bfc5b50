/*
 * Wraps a timeline's tweets in one Serializable object; the list is kept as passed, not copied.
 */
package com.draratro.smallwearables.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * The tweets of a timeline.
 */
public class TweetsDto implements Serializable
{
    private List<TweetDto> tweets;

    public TweetsDto(List<TweetDto> tweets)
    {
        this.tweets = tweets;
    }

    public List<TweetDto> getTweets()
    {
        return tweets;
    }
}
