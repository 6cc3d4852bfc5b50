/*
 * Checks the Twitter feature across both apps against a local Twitter API server that each test
 * starts and stops. The phone signs in through its OAuth page, with the test acting as the
 * browser. The watch's TwitterActivity then asks the phone for the timeline, a tweet, a retweet or
 * opening a tweet on the phone, and the phone calls the server. Because the server answers on real
 * threads, the tests wait with until(), which idles the main looper and also lets real time pass.
 * Sign-in state is read straight from the "preferences" shared preferences to check what is saved
 * and what is cleared.
 */
package com.draratro.smallwearables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.smallwearables.common.Serializer;
import com.draratro.smallwearables.common.models.TweetDto;
import com.draratro.smallwearables.common.models.TweetsDto;
import com.draratro.smallwearables.common.wear.CommunicationHandler;
import com.draratro.smallwearables.common.wear.CommunicationListener;
import com.draratro.smallwearables.mobile.activities.MainActivity;
import com.draratro.smallwearables.mobile.activities.OauthActivity;
import com.draratro.smallwearables.wear.activities.TwitterActivity;
import com.draratro.smallwearables.wear.fragments.PhotoFragment;
import com.draratro.smallwearables.wear.fragments.TweetOpenOnPhoneFragment;
import com.draratro.smallwearables.wear.fragments.TweetRetweetFragment;
import com.draratro.smallwearables.wear.fragments.TweetViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import twitterapi.TwitterApiServer;

/**
 * Twitter: sign in on the phone; timeline, tweet, retweet and open on phone from the watch, each
 * through both apps, the data-layer bus and the Twitter API stand-in (on the port pom.xml points
 * twitter4j at).
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterJobTest {

    private TwitterApiServer server;

    @Before
    public void startServer() throws Exception {
        // The server listens on the port of the REST base URL that twitter4j is configured with,
        // so the app's requests reach it.
        server = TwitterApiServer.start(URI.create(System.getProperty("twitter4j.restBaseURL")).getPort());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Idles the main looper (and lets real time pass) until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 10 seconds. Each round advances the main looper clock by 100 ms
        // and sleeps 20 ms of real time, so that background network threads can post their
        // results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static SharedPreferences stored() {
        // The sign-in keys asserted below (TwitterUserAuthorized, TwitterAuthToken,
        // TwitterAuthTokenSecret) are stored in this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    static View twitterSettings(MainActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer position 7 opens the Twitter settings page. The view of the fragment now in the
        // content frame is returned.
        drawer.performItemClick(null, 7, 7);
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Signs in on the phone's Twitter page; the test plays the browser on the OAuth page. */
    static MainActivity signInOnThePhone() throws Exception {
        // The test waits until the phone has started the OAuth activity for a result, which
        // happens only after the request token comes back from the server.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View page = twitterSettings(activity);
        page.findViewById(R.id.twitterAuthorizeButton).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        Intent oauth = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OauthActivity.class.getName(), oauth.getComponent().getClassName());
        // The OAuth activity is built from the intent the phone sent, and its WebView is taken as
        // the first child of the content view.
        OauthActivity browser = Robolectric.buildActivity(OauthActivity.class, oauth).setup().get();
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page that was loaded must be the authentication URL carrying the request token.
        assertTrue(url, url.startsWith(System.getProperty("twitter4j.oauth.authenticationURL") + "?oauth_token="));
        // The test acts as the browser. It requests the page without following redirects and takes
        // the Location header, which is the callback the server sends back.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        // The callback is handed to the WebViewClient, which must take it over and finish the
        // OAuth activity with a result.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        assertTrue(browser.isFinishing());
        // That result is delivered to the phone activity as if the OAuth activity had returned.
        // The final wait lasts until the access token is exchanged and the sign-out button is
        // shown.
        shadowOf(activity).receiveResult(oauth, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        until(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.twitterDeauthorizeButton).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    @Test
    public void phoneSignsInThroughTheOauthPageSignsOutAndShowsTheErrorWhenSignInCannotStart() throws Exception {
        MainActivity activity = signInOnThePhone();
        View page = activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(View.GONE, page.findViewById(R.id.twitterAuthorizeButton).getVisibility());
        assertTrue(stored().getBoolean("TwitterUserAuthorized", false));
        assertNotNull(stored().getString("TwitterAuthToken", null));
        assertNotNull(stored().getString("TwitterAuthTokenSecret", null));

        page.findViewById(R.id.twitterDeauthorizeButton).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.twitterAuthorizeButton).getVisibility());
        assertFalse(stored().getBoolean("TwitterUserAuthorized", true));
        assertNull(stored().getString("TwitterAuthToken", null));

        // With the server down, the sign-in cannot get a request token, and the phone shows its
        // authorization error dialog.
        server.stop();
        server = null;
        page.findViewById(R.id.twitterAuthorizeButton).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals(activity.getString(R.string.twitter_authorization_error),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    static TwitterActivity openOnTheWatch() throws Exception {
        return watchScreen().get();
    }

    /** Opens Twitter on the watch and waits until the phone's answer has been handled. */
    static ActivityController<TwitterActivity> watchScreen() throws Exception {
        RuntimeEnvironment.setQualifiers("watch");
        // Only create() runs at first, so the loading text can be checked before start triggers
        // the request to the phone. The rest of the lifecycle follows, and the wait ends once the
        // status text has changed or the activity is finishing on an error.
        ActivityController<TwitterActivity> controller = Robolectric.buildActivity(TwitterActivity.class).create();
        final TwitterActivity activity = controller.get();
        final GridViewPager pager = (GridViewPager) activity.findViewById(R.id.gridViewPager);
        assertEquals(activity.getString(R.string.wear_twitter_loading_tweets), loadingStatus(pager));
        controller.start().postCreate(null).resume().visible();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing() || !loadingStatus(pager).equals(activity.getString(R.string.wear_twitter_loading_tweets));
            }
        });
        return controller;
    }

    static GridViewPager pager(Activity activity) {
        return (GridViewPager) activity.findViewById(R.id.gridViewPager);
    }

    static String loadingStatus(GridViewPager pager) {
        // The status text lives on the page at row 0, column 0.
        return text(pager.getAdapter().findExistingFragment(0, 0).getView(), R.id.tweetLoadingStatusTextView);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Moves the pager to a page and gives its fragment. */
    static Fragment page(GridViewPager pager, int row, int column) {
        // The looper is idled after the move so that the fragment for the target page has been
        // created before it is looked up.
        pager.setCurrentItem(row, column);
        ShadowLooper.idleMainLooper();
        return pager.getAdapter().findExistingFragment(row, column);
    }

    /** A finger on a view of a pager page. */
    static void touch(View target) {
        // The target's ancestors are walked up to the page root that is a direct child of the
        // pager, and the touch is dispatched through that root. This way the page's own touch
        // handling, such as a confirmation, sees the press.
        View root = target;
        while (!(root.getParent() instanceof GridViewPager)) {
            root = (View) root.getParent();
        }
        Touch.press(root, target, false);
    }

    static void untilText(final View view, final int id, final String expected) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return text(view, id).equals(expected);
            }
        });
    }

    /** The message of the error screen the watch started. */
    static String errorShown(final Activity activity) throws Exception {
        // On an error the watch finishes and starts ConfirmationActivity with the message. Line
        // breaks are turned into spaces so the message can be compared with the single-line string
        // resources.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), error.getComponent().getClassName());
        return error.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE).replace('\n', ' ');
    }

    @Test
    public void watchShowsOneRowPerTweetWithPhotoRetweetAndOpenOnPhonePages() throws Exception {
        // Rows come newest first after the status row. Bob's tweet, added later, is row 1 and
        // Alice's is row 2, giving 3 rows.
        server.addTweet("alice", "Hello from Alice", false);
        server.addTweet("bob", "Look at this", true);
        signInOnThePhone();
        TwitterActivity activity = openOnTheWatch();
        GridViewPager pager = pager(activity);
        assertEquals(activity.getString(R.string.twitter_swipe_for_tweets), loadingStatus(pager));
        FragmentGridPagerAdapter adapter = pager.getAdapter();
        assertEquals(3, adapter.getRowCount());

        View bob = page(pager, 1, 0).getView();
        assertEquals("@bob", text(bob, R.id.userTextView));
        // The timestamp is a month abbreviation, the day, the year, then the hour and minutes with
        // AM or PM.
        assertTrue(text(bob, R.id.timestampTextView).matches("[A-Z][a-z]{2} \\d+, \\d{4} \\d+:\\d\\d [AP]M"));
        assertEquals("Look at this", text(bob, R.id.tweetTextView));
        // Bob's tweet has a photo (the last argument was true), so it has four pages: the tweet,
        // the photo, retweet and open on phone. Alice's has three.
        assertEquals(4, adapter.getColumnCount(1));
        assertTrue(page(pager, 1, 2) instanceof TweetRetweetFragment);
        assertTrue(page(pager, 1, 3) instanceof TweetOpenOnPhoneFragment);
        assertTrue(page(pager, 1, 1) instanceof PhotoFragment);
        final ImageView photo = (ImageView) page(pager, 1, 1).getView().findViewById(R.id.imageView);
        // The photo is fetched separately, so the page shows a bitmap only once it has arrived.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() instanceof BitmapDrawable;
            }
        });

        View alice = page(pager, 2, 0).getView();
        assertEquals("@alice", text(alice, R.id.userTextView));
        assertEquals("Hello from Alice", text(alice, R.id.tweetTextView));
        assertEquals(3, adapter.getColumnCount(2));
        assertTrue(page(pager, 2, 1) instanceof TweetRetweetFragment);
        assertTrue(page(pager, 2, 2) instanceof TweetOpenOnPhoneFragment);
    }

    @Test
    public void composeBySpeechTweetsTheTextTrimmedTo140AfterTheConfirmation() throws Exception {
        signInOnThePhone();
        ActivityController<TwitterActivity> screen = watchScreen();
        TwitterActivity activity = screen.get();
        GridViewPager pager = pager(activity);
        assertEquals(activity.getString(R.string.twitter_no_tweets), loadingStatus(pager));

        View compose = page(pager, 0, 0).getView();
        touch(compose.findViewById(R.id.composeTweetButton));
        // Touching the compose button starts speech recognition on top of the screen, and the
        // recognition result is then returned to the screen.
        Covered recogniser = Covered.by(screen);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recogniser.request().getAction());
        String spoken = "";
        // Each repeat adds 26 characters, so 6 repeats give 156, which is more than the 140 a
        // tweet may hold.
        while (spoken.length() < 150) {
            spoken += "words spoken to the watch ";
        }
        ArrayList<String> results = new ArrayList<String>();
        results.add(spoken);
        recogniser.finish(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        // The status switches to "tweeting" at once and changes to "tweeted" only after the phone
        // reports that the tweet was posted.
        assertEquals(activity.getString(R.string.twitter_tweeting), text(compose, R.id.composeTweetTextView));
        untilText(compose, R.id.composeTweetTextView, activity.getString(R.string.twitter_tweeted));

        // A second watch screen loads the timeline again. The new tweet is the newest, so it is
        // row 1, and its text is the first 140 characters that were spoken.
        View tweet = page(pager(openOnTheWatch()), 1, 0).getView();
        assertEquals("@" + TwitterApiServer.SIGN_IN_USER, text(tweet, R.id.userTextView));
        assertEquals(spoken.substring(0, 140), text(tweet, R.id.tweetTextView));
    }

    @Test
    public void aTweetBeforeAnyTimelineRequestIsTweeted() throws Exception {
        signInOnThePhone();
        RuntimeEnvironment.setQualifiers("watch");
        final List<String> replies = new ArrayList<String>();
        // This handler talks to the phone directly, without any timeline request first. Errors are
        // recorded next to reply paths, so a failure would show up in the final comparison.
        CommunicationHandler watch = new CommunicationHandler(Robolectric.buildActivity(TwitterActivity.class).create().get(), new CommunicationListener() {
            public void onConnected() { }
            public void onConnectionFailed() { }
            public void onMessageReceived(String path, Object data) { replies.add(path); }
            public void onShowError(String message) { replies.add(message); }
        });
        watch.start();
        ShadowLooper.idleMainLooper();
        TweetDto tweet = new TweetDto();
        tweet.setText("First words");
        watch.sendMessage("/Twitter/Tweet/Compose", tweet);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !replies.isEmpty();
            }
        });
        // Exactly one reply, the completion path, may arrive.
        assertEquals("[/Twitter/Tweet/Compose/Completed]", replies.toString());
    }

    @Test
    public void retweetAfterTheConfirmationAndASecondRetweetShowsTheRetweetError() throws Exception {
        server.addTweet("alice", "Worth sharing", false);
        signInOnThePhone();
        TwitterActivity activity = openOnTheWatch();
        // Alice's tweet has no photo, so its retweet page is column 1.
        View retweet = page(pager(activity), 1, 1).getView();
        touch(retweet.findViewById(R.id.retweetConfirmation));
        assertEquals(activity.getString(R.string.twitter_retweeting), text(retweet, R.id.textView));
        untilText(retweet, R.id.textView, activity.getString(R.string.twitter_retweeted));

        // After the retweet, the timeline holds the retweet as row 1 and the original tweet as row
        // 2. Retweeting the original again must fail with the retweet error shown on the page.
        GridViewPager again = pager(openOnTheWatch());
        assertEquals("Worth sharing", text(page(again, 2, 0).getView(), R.id.tweetTextView));
        retweet = page(again, 2, 1).getView();
        touch(retweet.findViewById(R.id.retweetConfirmation));
        untilText(retweet, R.id.textView, activity.getString(R.string.twitter_retweet_error));
        assertEquals(View.VISIBLE, retweet.findViewById(R.id.retweetError).getVisibility());
    }

    @Test
    public void openOnPhoneStartsTheTweetPageOnThePhone() throws Exception {
        final long id = server.addTweet("alice", "Read more", false);
        signInOnThePhone();
        View open = page(pager(openOnTheWatch()), 1, 2).getView();
        touch(open.findViewById(R.id.openOnPhoneButton));
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes the next started activity off the application's queue. The wait
                // ends when a view intent for the tweet's status URL is found.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started != null && Intent.ACTION_VIEW.equals(started.getAction())
                        && ("http://twitter.com/alice/status/" + id).equals(started.getDataString());
            }
        });
    }

    @Test
    public void notSignedInShowsNotAuthorizedAndA401ClearsTheSavedSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no stored sign-in, the watch shows the not-authorized error.
        assertEquals(context.getString(R.string.error_not_authorized), errorShown(openOnTheWatch()));

        // A token the server never issued makes the timeline request fail as unauthorized. That
        // must show the same error and remove all three stored sign-in keys.
        stored().edit().putBoolean("TwitterUserAuthorized", true).putString("TwitterAuthToken", "never-issued")
                .putString("TwitterAuthTokenSecret", "secret").commit();
        assertEquals(context.getString(R.string.error_not_authorized), errorShown(openOnTheWatch()));
        assertFalse(stored().getBoolean("TwitterUserAuthorized", true));
        assertNull(stored().getString("TwitterAuthToken", null));
        assertNull(stored().getString("TwitterAuthTokenSecret", null));
    }

    @Test
    public void timelinePayloadKeepsTheNewestTweetsThatFitIn95000Bytes() throws Exception {
        // Each text is 2400 spaces followed by its index. With 60 tweets of that size, only some
        // dozens fit under the 95000-byte limit, so the phone has to drop the oldest.
        String text = String.format("%2400s", "");
        for (int i = 0; i < 60; i++) {
            server.addTweet("user" + i, text + i, false);
        }
        signInOnThePhone();
        FragmentGridPagerAdapter adapter = pager(openOnTheWatch()).getAdapter();
        ArrayList<TweetDto> shown = new ArrayList<TweetDto>();
        for (int row = 1; row < adapter.getRowCount(); row++) {
            shown.add(((TweetViewFragment) adapter.getFragment(row, 0)).getTweet());
        }
        // The kept tweets are the newest and run without gaps. For example, if 38 fit, they go
        // from text+59 down to text+22.
        assertTrue(shown.size() > 30 && shown.size() < 50);
        assertEquals(text + 59, shown.get(0).getText());
        assertEquals(text + (60 - shown.size()), shown.get(shown.size() - 1).getText());
        // Serializing the tweets that were shown must also fit in 95000 bytes.
        assertTrue(Serializer.serialize(new TweetsDto(shown)).length <= 95000);
    }

    @Test
    public void retweetFailureOtherThan403ShowsTheCommonErrorAndKeepsTheSignIn() throws Exception {
        server.addTweet("alice", "Worth sharing", false);
        signInOnThePhone();
        TwitterActivity activity = openOnTheWatch();
        View retweet = page(pager(activity), 1, 1).getView();
        // The server is stopped after the timeline has loaded, so the retweet fails with a
        // connection error rather than a 403. The watch must then show the common unknown error,
        // leave the page on "retweeting" and keep the stored sign-in.
        server.stop();
        server = null;
        touch(retweet.findViewById(R.id.retweetConfirmation));
        assertEquals(activity.getString(R.string.error_unknown), errorShown(activity));
        assertEquals(activity.getString(R.string.twitter_retweeting), text(retweet, R.id.textView));
        assertTrue(stored().getBoolean("TwitterUserAuthorized", false));
        assertNotNull(stored().getString("TwitterAuthToken", null));
    }
}
