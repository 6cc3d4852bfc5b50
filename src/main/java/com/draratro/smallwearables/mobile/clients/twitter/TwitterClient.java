/*
 * Wraps a twitter4j client to run the OAuth login flow, read the home timeline and post or
 * retweet, keeping tokens in Preferences. startLogin gets a request token and stores it, and
 * completeLogin swaps it for an access token held in the same two preference slots.
 * getHomeTimeline, tweet and retweet each put the stored access token on the shared Twitter
 * instance before calling it. Login and timeline calls run in an AsyncTask and report through
 * Response in onPostExecute, while tweet and retweet run on the caller's thread.
 */
package com.draratro.smallwearables.mobile.clients.twitter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.StringUtils;
import com.draratro.smallwearables.common.models.TweetDto;
import com.draratro.smallwearables.mobile.clients.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import twitter4j.MediaEntity;
import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterClient {

    /**
     * Compared against the difference of two Date.getTime values, so it is in milliseconds: a
     * timeline fetched 100 ms ago is served from the cache, one fetched 200 ms ago is fetched
     * again.
     */
    private static final long MaxCacheAge = 150L;

    /**
     * Replaced by every reset call, which drops any access token set on the previous instance.
     */
    private Twitter twitter;
    /**
     * Filled only by a successful timeline fetch and read only while younger than MaxCacheAge.
     */
    private List<TweetDto> cachedHomeTimeline;
    private Date cachedHomeTimelineTime;

    public TwitterClient(Context context) {
        reset(context);
    }


    /**
     * Each getter loads Preferences before reading, and each setter loads and then saves, so a
     * change is stored at once. The token and secret slots hold the request token during login and
     * the access token afterwards.
     */
    private String getAuthToken(Context context) {
        Preferences.load(context);
        return Preferences.Twitter.getAuthToken();
    }

    private void setAuthToken(Context context, String value) {
        Preferences.load(context);
        Preferences.Twitter.setAuthToken(value);
        Preferences.save(context);
    }

    private String getAuthTokenSecret(Context context) {
        Preferences.load(context);
        return Preferences.Twitter.getAuthTokenSecret();
    }

    private void setAuthTokenSecret(Context context, String value) {
        Preferences.load(context);
        Preferences.Twitter.setAuthTokenSecret(value);
        Preferences.save(context);
    }

    public boolean isUserAuthorized(Context context) {
        Preferences.load(context);
        return Preferences.Twitter.getUserAuthorized();
    }

    private void setUserAuthorized(Context context, boolean value) {
        Preferences.load(context);
        Preferences.Twitter.setUserAuthorized(value);
        Preferences.save(context);
    }

    /**
     * Builds a fresh instance that has only the consumer key and secret from string resources and
     * no user token.
     */
    private void reset(Context context) {

        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key));
        configurationBuilder.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_key_secret));

        twitter = new TwitterFactory(configurationBuilder.build()).getInstance();
    }

    /**
     * Starts the login flow and, on success, hands the authentication URL the user must open to
     * response.onCompleted.
     */
    public void startLogin(final Context context, final Response<String> response) {

        // Resetting and logging out first means stale tokens and the authorized flag are cleared
        // before the new request token is stored.
        reset(context);
        logout(context);

        AsyncTask<Integer, Integer, RequestToken> asyncTask = new AsyncTask<Integer, Integer, RequestToken>() {

            private Exception exception;

            @Override
            protected RequestToken doInBackground(Integer... integers) {

                RequestToken requestToken = null;

                try {
                    // The network call runs off the UI thread. Any exception is kept for
                    // onPostExecute, which runs on the UI thread.
                    requestToken = twitter.getOAuthRequestToken(context.getString(R.string.twitter_callback_url));
                } catch (Exception ex) {
                    this.exception = ex;
                }

                return requestToken;
            }

            @Override
            protected void onPostExecute(RequestToken requestToken) {

                if (exception != null) {
                    response.onError(this.exception);
                }
                else if (requestToken != null) {

                    // Stored so that completeLogin can rebuild the same request token when the
                    // callback arrives.
                    setAuthToken(context, requestToken.getToken());
                    setAuthTokenSecret(context, requestToken.getTokenSecret());

                    response.onCompleted(requestToken.getAuthenticationURL());
                }
            }
        };

        asyncTask.execute(0);
    }

    /**
     * Finishes login from the callback URL by swapping the stored request token and the URL's
     * verifier for an access token.
     */
    public void completeLogin(final Context context, String callbackUrl, final Response<Boolean> response) {

        final Uri callbackUri = Uri.parse(callbackUrl);

        final String authToken = getAuthToken(context);
        final String authTokenSecret = getAuthTokenSecret(context);

        if (authToken != null && authTokenSecret != null) {

            final RequestToken requestToken = new RequestToken(authToken, authTokenSecret);

            // Cleared before the exchange, so each request token is used once: calling again
            // without a new startLogin reaches the no-request-token error.
            setAuthToken(context, null);
            setAuthTokenSecret(context, null);

            AsyncTask<Integer, Integer, AccessToken> asyncTask = new AsyncTask<Integer, Integer, AccessToken>() {

                private Exception exception;

                @Override
                protected AccessToken doInBackground(Integer... integers) {

                    AccessToken accessToken = null;

                    try {
                        // The verifier comes from the oauth_verifier query parameter of the
                        // callback URL.
                        String verifierToken = callbackUri.getQueryParameter("oauth_verifier");
                        accessToken = twitter.getOAuthAccessToken(requestToken, verifierToken);
                    } catch (Exception ex) {
                        this.exception = ex;
                    }

                    return accessToken;
                }

                @Override
                protected void onPostExecute(AccessToken accessToken) {

                    if (this.exception != null) {
                        response.onError(this.exception);
                    }
                    else {

                        // The authorized flag is set only when an access token came back. The
                        // response is true whenever no exception was caught.
                        if (accessToken != null) {
                            setAuthToken(context, accessToken.getToken());
                            setAuthTokenSecret(context, accessToken.getTokenSecret());
                            setUserAuthorized(context, true);
                        }

                        response.onCompleted(true);
                    }
                }
            };

            asyncTask.execute(0);
        }
        else {
            response.onError(new Exception("Error completing Twitter login (no request token)."));
        }
    }

    /**
     * Clears the stored token pair and the authorized flag. The access token already set on the
     * Twitter instance is not touched.
     */
    public void logout(Context context) {
        setAuthToken(context, null);
        setAuthTokenSecret(context, null);
        setUserAuthorized(context, false);
    }

    /**
     * Gets up to limit tweets from the first page of the home timeline as TweetDtos, or returns
     * the cached list when it is younger than MaxCacheAge.
     */
    public void getHomeTimeline(final Context context, int limit, final Response<List<TweetDto>> response) {

        if (this.cachedHomeTimeline != null && this.cachedHomeTimelineTime != null && new Date().getTime() - this.cachedHomeTimelineTime.getTime() < MaxCacheAge) {
            response.onCompleted(this.cachedHomeTimeline);
        }
        else {

            // Prepare token information
            AccessToken accessToken = new AccessToken(getAuthToken(context), getAuthTokenSecret(context));
            // Sets the stored access token on the shared instance, as tweet and retweet do.
            twitter.setOAuthAccessToken(accessToken);

            // Start task
            AsyncTask<Integer, Integer, AccessToken> asyncTask = new AsyncTask<Integer, Integer, AccessToken>() {

                private Exception exception;
                private List<twitter4j.Status> statuses;

                @Override
                protected AccessToken doInBackground(Integer... integers) {

                    try {

                        int page = 1;
                        // Only page 1 is requested, with a page size of limit.
                        Paging paging = new Paging();
                        paging.setPage(page);
                        paging.setCount(limit);

                        statuses = twitter.getHomeTimeline(paging);
                    }
                    catch (Exception ex) {
                        this.exception = ex;
                    }

                    // The result travels through the statuses and exception fields, so the
                    // returned value is always null and onPostExecute ignores its parameter.
                    return null;
                }

                @Override
                protected void onPostExecute(AccessToken accessToken) {

                    if (this.exception != null) {
                        response.onError(this.exception);
                    }
                    else {

                        List<TweetDto> tweetDtos = new ArrayList<>();

                        for (twitter4j.Status status : this.statuses) {

                            TweetDto tweetDto = createTweetDto(context, status);

                            tweetDtos.add(tweetDto);
                        }

                        // The list and its time are set together in onPostExecute on the UI
                        // thread, after the conversion.
                        cachedHomeTimeline = tweetDtos;
                        cachedHomeTimelineTime = new Date();

                        response.onCompleted(tweetDtos);
                    }
                }
            };

            asyncTask.execute(0);
        }
    }

    /**
     * Posts synchronously on the calling thread. On success the response gets the TweetDto that
     * was passed in, not the status the server returns.
     */
    public void tweet(final Context context, final TweetDto tweet, final Response<TweetDto> response) {

        try {

            // The text goes through StringUtils.trimToLength with a limit of 140 and an empty
            // third argument before it is posted.
            String text = StringUtils.trimToLength(tweet.getText(), 140, "");

            twitter.setOAuthAccessToken(new AccessToken(getAuthToken(context), getAuthTokenSecret(context)));

            twitter.updateStatus(text);

            response.onCompleted(tweet);
        } catch (Exception ex) {
            response.onError(ex);
        }

    }

    /**
     * Retweets by the DTO's id, synchronously on the calling thread. Any exception goes to
     * response.onError.
     */
    public void retweet(final Context context, final TweetDto tweet, final Response<TweetDto> response) {

        try {
            this.twitter.setOAuthAccessToken(new AccessToken(getAuthToken(context), getAuthTokenSecret(context)));
            this.twitter.retweetStatus(tweet.getId());
            response.onCompleted(tweet);
        } catch (Exception ex) {
            response.onError(ex);
        }
    }

    /**
     * A missing user or screen name, or a missing creation date, leaves that field null.
     */
    private TweetDto createTweetDto(Context context, twitter4j.Status status) {

        TweetDto tweetDto = new TweetDto();
        tweetDto.setId(status.getId());
        tweetDto.setUser(status.getUser() != null && status.getUser().getScreenName() != null  ? status.getUser().getScreenName() : null);

        String timestamp = null;

        if (status.getCreatedAt() != null) {
            // Locale.US keeps month and day names fixed whatever the device locale is. The pattern
            // comes from a string resource.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.twitter_date_format_display), Locale.US);
            timestamp = simpleDateFormat.format(status.getCreatedAt());
        }

        tweetDto.setTimestamp(timestamp);

        if (status.getMediaEntities() != null) {
            for (MediaEntity mediaEntity : status.getMediaEntities()) {
                // Only the first media entity of type photo is used. A status with no photo leaves
                // pictureUrl unset.
                if (mediaEntity.getType() != null && mediaEntity.getType().equals("photo")) {
                    tweetDto.setPictureUrl(mediaEntity.getMediaURL());
                    break;
                }
            }
        }

        tweetDto.setText(status.getText());

        return tweetDto;
    }

}
