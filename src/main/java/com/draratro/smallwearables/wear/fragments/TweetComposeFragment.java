/*
 * Lets the wearer dictate a tweet and send it through the phone after a delayed confirmation.
 * Tapping the microphone button launches speech recognition. The first recognized phrase becomes
 * composedTweet, the button is swapped for the confirmation view, and its countdown starts. The
 * confirmation's state listener drives the rest: Processing sends the tweet on the Tweet path, a
 * TweetCompleted reply with matching text marks the confirmation completed, and Initial restores
 * the button. composedTweet is the state shared by the click handler, the activity result, the
 * listener and the message callback, and it is cleared when a dictation begins, completes or
 * resets.
 */
package com.draratro.smallwearables.wear.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.models.TweetDto;
import com.draratro.smallwearables.wear.controls.ActivityIndicator;
import com.draratro.smallwearables.wear.controls.DelayedConfirmationFlowView;
import com.draratro.smallwearables.wear.controls.ImageViewButton;

import java.util.List;

/**
 * Provides the ability to compose a tweet.
 */
public class TweetComposeFragment extends WearFragment {

    /**
     * Ties the speech recognizer's result back to onActivityResult; results for any other request
     * code are ignored there.
     */
    private static final int SPEECH_INPUT_REQUEST = 4535;
    private static final String TWEET_LOADING_STATUS = "tweetLoadingStatus";
    private ImageViewButton composeTweetButton;
    private DelayedConfirmationFlowView tweetConfirmation;
    private TextView composeTweetTextView;
    /**
     * The tweet awaiting confirmation. It is null when nothing is pending, and completion replies
     * are matched against its text.
     */
    private TweetDto composedTweet;

    /**
     * Creates a new instance of the tweet compose fragment
     *
     * @param tweetLoadingStatus the tweet loading status
     * @return the tweet compose fragment
     */
    public static TweetComposeFragment create(TweetLoadingStatus tweetLoadingStatus) {
        TweetComposeFragment fragment = new TweetComposeFragment();
        Bundle arguments = new Bundle();
        // onCreateView switches on this value, so create must be given a non-null status or that
        // switch throws.
        arguments.putSerializable(TWEET_LOADING_STATUS, tweetLoadingStatus);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates the tweet compose view
     *
     * @param inflater           The inflater to create the view with
     * @param container          The view container
     * @param savedInstanceState The previously saved fragment state (unused)
     * @return The view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tweet_compose, container, false);
        composeTweetButton = (ImageViewButton) view.findViewById(R.id.composeTweetButton);
        tweetConfirmation = (DelayedConfirmationFlowView) view.findViewById(R.id.tweetConfirmation);
        composeTweetTextView = (TextView) view.findViewById(R.id.composeTweetTextView);

        // Initializing
        composedTweet = null;

        // Setup triggering the microphone
        composeTweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops any earlier tweet so a late completion reply cannot match while a new
                // dictation is in progress.
                composedTweet = null;
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // The free-form model suits open dictation rather than short command phrases.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                startActivityForResult(intent, SPEECH_INPUT_REQUEST);
            }
        });

        // Setup the tweet confirmation
        tweetConfirmation.init(R.drawable.compose_tweet);
        tweetConfirmation.setListener(new DelayedConfirmationFlowView.Listener() {
            @Override
            public void onStateChanged(View view, DelayedConfirmationFlowView.State state) {
                switch (state) {
                    case Initial:
                        composedTweet = null;
                        composeTweetButton.setVisibility(View.VISIBLE);
                        tweetConfirmation.setVisibility(View.GONE);
                        composeTweetTextView.setText(R.string.twitter_compose_tweet);
                        break;
                    // Only the label changes during the countdown; nothing has been sent yet.
                    case CountingDown:
                        composeTweetTextView.setText(R.string.twitter_tweeting);
                        break;
                    case Processing:
                        composeTweetTextView.setText(R.string.twitter_tweeting);
                        // The message is sent only here, after the countdown. Completion is
                        // signalled later from onMessageReceivedUi when a reply with the same text
                        // arrives.
                        getCommunicationsHandler().sendMessage(Constants.MessagePaths.Twitter.Tweet, composedTweet);
                        break;
                    case Completed:
                        // Cleared so that a repeated completion reply for the same text is not
                        // matched again.
                        composedTweet = null;
                        composeTweetTextView.setText(R.string.twitter_tweeted);
                        break;
                }
            }
        });

        // Handle the loading status
        TextView tweetLoadingStatusTextView = (TextView) view.findViewById(R.id.tweetLoadingStatusTextView);
        ActivityIndicator tweetLoadingActivityIndicator = (ActivityIndicator) view.findViewById(R.id.tweetLoadingActivityIndicator);
        // LOADING has no case, so the status text and activity indicator keep their inflated state
        // while tweets are still loading.
        switch (getTweetLoadingStatus()) {
            case LOADED_NO_TWEETS:
                tweetLoadingStatusTextView.setText(R.string.twitter_no_tweets);
                tweetLoadingActivityIndicator.setVisibility(View.INVISIBLE);
                break;
            case LOADED_WITH_TWEETS:
                tweetLoadingStatusTextView.setText(R.string.twitter_swipe_for_tweets);
                tweetLoadingActivityIndicator.setVisibility(View.INVISIBLE);
                break;
        }
        return view;
    }

    /**
     * Handles activity results
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data returned
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SPEECH_INPUT_REQUEST: {
                switch (resultCode) {
                    // The user backed out, so the normal microphone icon is restored without an
                    // error.
                    case Activity.RESULT_CANCELED: {
                        this.composeTweetButton.setImageResource(R.drawable.microphone);
                        break;
                    }
                    case Activity.RESULT_OK: {
                        List<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // A successful result with no matches is shown as an error icon. Otherwise
                        // only the first match, at index 0, becomes the tweet text.
                        if (textMatchList == null || textMatchList.size() == 0) {
                            this.composeTweetButton.setImageResource(R.drawable.microphone_error);
                        } else {
                            this.composeTweetButton.setImageResource(R.drawable.microphone);
                            this.composeTweetButton.setVisibility(View.GONE);
                            this.tweetConfirmation.setVisibility(View.VISIBLE);
                            this.composedTweet = new TweetDto();
                            this.composedTweet.setText(textMatchList.get(0));
                            // Started only after composedTweet is set, because the countdown leads
                            // to Processing, which sends composedTweet.
                            this.tweetConfirmation.start();
                        }
                        break;
                    }
                    // Any other result code from the recognizer is treated as a failure.
                    default: {
                        this.composeTweetButton.setImageResource(R.drawable.microphone_error);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Callback for when a message is received from the android app.
     *
     * @param path The path of the message
     * @param data The message data, when available
     */
    @Override
    public void onMessageReceivedUi(String path, Object data) {
        if (Constants.MessagePaths.Twitter.TweetCompleted.equals(path)) {
            TweetDto tweetDto = (TweetDto) data;
            // The null check ignores replies when nothing is pending, such as after a reset.
            // Otherwise a reply counts only if its text equals the pending tweet's text.
            if (composedTweet != null && composedTweet.getText().equals(tweetDto.getText())) {
                tweetConfirmation.completed();
            }
        }
    }

    /**
     * Returns the tweet loading status.
     *
     * @return the tweet loading status
     */
    public TweetLoadingStatus getTweetLoadingStatus() {
        // Returns null when the fragment was built without a status.
        return (TweetLoadingStatus) getArguments().getSerializable(TWEET_LOADING_STATUS);
    }

    /**
     * Defines the tweet loading status.
     */
    public enum TweetLoadingStatus {
        /**
         * This is the only state without a case in onCreateView, so the layout's own loading
         * display stays unchanged.
         */
        LOADING,                    // Still loading
        LOADED_NO_TWEETS,           // Loading completed with no tweets
        LOADED_WITH_TWEETS          // Loading completed with tweets
    }
}
