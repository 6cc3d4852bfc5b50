/*
 * Handles Twitter requests sent from the wearable by dispatching each message on its path to a
 * timeline fetch, a tweet, a retweet, or opening a tweet on the phone. The three Twitter calls go
 * through one lazily created client and answer through Response callbacks. On success a callback
 * sends the result back on a matching completion path. On failure it logs the error and goes
 * through sendCommonError, which checks the stored authorization and clears stored credentials
 * when Twitter rejects them.
 */
package com.draratro.smallwearables.mobile.services;

import android.content.Intent;
import android.net.Uri;

import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.Serializer;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.common.models.TweetDto;
import com.draratro.smallwearables.common.models.TweetsDto;
import com.draratro.smallwearables.common.services.MessageContext;
import com.draratro.smallwearables.common.services.WearService;
import com.draratro.smallwearables.mobile.clients.Response;
import com.draratro.smallwearables.mobile.clients.twitter.TwitterClient;

import java.util.ArrayList;
import java.util.List;

import twitter4j.TwitterException;

public class TwitterService extends WearService {
    private TwitterClient twitterClient;

    @Override
    public String getPath() {
        return Constants.MessagePaths.Twitter.Base;
    }

    @Override
    public void handleMessage(final MessageContext messageContext) {
        String path = messageContext.getPath();

        // The client is created on the first message and kept for the life of this service
        // instance.
        if (this.twitterClient == null) {
            this.twitterClient = new TwitterClient(messageContext.getServiceContext());
        }

        // A path that matches none of the four branches is ignored and gets no reply. For the last
        // three paths the data is cast to TweetDto, so any other payload type throws
        // ClassCastException here.
        if (Constants.MessagePaths.Twitter.GetHomeTimeline.equals(path)) {
            sendHomeTimeline(messageContext);
        } else if (Constants.MessagePaths.Twitter.Tweet.equals(path)) {
            TweetDto request = (TweetDto) messageContext.getData();
            tweet(messageContext, request);
        } else if (Constants.MessagePaths.Twitter.Retweet.equals(path)) {
            TweetDto request = (TweetDto) messageContext.getData();
            retweet(messageContext, request);
        } else if (Constants.MessagePaths.Twitter.OpenTweetOnPhone.equals(path)) {
            TweetDto request = (TweetDto) messageContext.getData();
            openTweetOnPhone(messageContext, request);
        }
    }

    private void sendHomeTimeline(final MessageContext messageContext) {
        // Asks for at most MaxTweets tweets, and the reply is sent from the callback rather than
        // when this method returns.
        twitterClient.getHomeTimeline(messageContext.getServiceContext(), Constants.Defaults.Twitter.MaxTweets, new Response<List<TweetDto>>() {
            @Override
            public void onCompleted(List<TweetDto> result) {
                // The result is added to a new list held by the response, and the loop below
                // removes tweets from that list.
                TweetsDto response = new TweetsDto(new ArrayList<TweetDto>());
                response.getTweets().addAll(result);
                byte[] payload = Serializer.serialize(response);

                // drop tweets from the end until the payload fits within 95000 bytes
                while (payload.length > Constants.Defaults.Twitter.MaxTweetsPayloadSizeBytes) {
                    response.getTweets().remove(response.getTweets().size() - 1);
                    payload = Serializer.serialize(response);
                }

                // The trimmed response object is sent, not the payload bytes computed above.
                sendMessage(messageContext, Constants.MessagePaths.Twitter.GetHomeTimeline, response);
            }

            @Override
            public void onError(Exception ex) {
                Logger.error("Error getting Twitter home timeline.", ex);
                sendCommonError(messageContext, ex);
            }
        });
    }

    private void tweet(final MessageContext messageContext, TweetDto tweet) {
        twitterClient.tweet(messageContext.getServiceContext(), tweet, new Response<TweetDto>() {
            @Override
            public void onCompleted(TweetDto result) {
                sendMessage(messageContext, Constants.MessagePaths.Twitter.TweetCompleted, result);
            }

            @Override
            public void onError(Exception ex) {
                Logger.error("Error tweeting.", ex);
                sendCommonError(messageContext, ex);
            }
        });
    }

    private void retweet(final MessageContext messageContext, final TweetDto tweet) {
        twitterClient.retweet(messageContext.getServiceContext(), tweet, new Response<TweetDto>() {
            @Override
            public void onCompleted(TweetDto result) {
                sendMessage(messageContext, Constants.MessagePaths.Twitter.RetweetCompleted, result);
            }

            @Override
            public void onError(Exception ex) {
                Logger.error("Error retweeting.", ex);
                // A 403 response gets its own error path that carries the original tweet, so the
                // wearable can tell which retweet failed, while every other error uses the common
                // handling.
                if (ex instanceof TwitterException && ((TwitterException) ex).getStatusCode() == TwitterException.FORBIDDEN) {
                    sendMessage(messageContext, Constants.MessagePaths.Twitter.Error.Retweet, tweet);
                } else {
                    sendCommonError(messageContext, ex);
                }
            }
        });
    }

    private void openTweetOnPhone(final MessageContext messageContext, TweetDto request) {
        // The URL is built directly from the tweet's user and id fields.
        String url = "http://twitter.com/" + request.getUser() + "/status/" + request.getId();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No reply is sent to the wearable on this path.
        messageContext.getServiceContext().startActivity(intent);
    }

    @Override
    public void sendCommonError(MessageContext messageContext, Exception ex) {
        // Preferences must be loaded before reading the flag, and an unauthorized user gets only
        // NotAuthorized, skipping the base handler.
        Preferences.load(messageContext.getServiceContext());
        if (!Preferences.Twitter.getUserAuthorized()) {
            sendMessage(messageContext, Constants.MessagePaths.Error.NotAuthorized);
            return;
        }

        // A null exception, or one whose toString is null, goes straight to the base handling.
        if (ex == null) {
            super.sendCommonError(messageContext, ex);
            return;
        }

        String exDetails = ex.toString();
        if (exDetails == null) {
            super.sendCommonError(messageContext, ex);
            return;
        }

        if (ex instanceof TwitterException) {
            TwitterException twitterEx = (TwitterException) ex;
            // A 401 response means the stored token was rejected, so the flag and the token pair
            // are cleared and saved, and later errors stop at the authorization check above.
            if (twitterEx.getStatusCode() == TwitterException.UNAUTHORIZED) {
                sendMessage(messageContext, Constants.MessagePaths.Error.NotAuthorized);
                Preferences.Twitter.setUserAuthorized(false);
                Preferences.Twitter.setAuthToken(null);
                Preferences.Twitter.setAuthTokenSecret(null);
                Preferences.save(messageContext.getServiceContext());
            }
        }

        // This also runs after the 401 branch, so in that case the wearable receives both
        // NotAuthorized and the common error.
        super.sendCommonError(messageContext, ex);
    }
}
