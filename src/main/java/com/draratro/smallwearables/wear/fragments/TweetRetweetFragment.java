/*
 * Runs a delayed-confirmation retweet for one tweet on the watch. The DelayedConfirmationFlowView
 * reports its state through the listener, which updates the label and, on reaching Processing,
 * sends the retweet message. Replies then arrive through onMessageReceivedUi, which either tells
 * the view to complete or swaps it for the error icon. Replies are matched to this fragment by
 * comparing tweet text, so only messages about the same text change its view.
 */
package com.draratro.smallwearables.wear.fragments;

import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.models.TweetDto;
import com.draratro.smallwearables.wear.controls.DelayedConfirmationFlowView;

public class TweetRetweetFragment extends WearFragment {

    private static final String TWEET = "tweet";

    /**
     * Hidden at start and shown only after a retweet error message for this tweet arrives.
     */
    private CircledImageView retweetError;

    private TextView textView;

    private DelayedConfirmationFlowView retweetConfirmation;

    public static TweetRetweetFragment create(TweetDto tweet) {
        TweetRetweetFragment fragment = new TweetRetweetFragment();
        Bundle args = new Bundle();
        args.putSerializable(TWEET, tweet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tweet_retweet, container, false);

        textView = (TextView) rootView.findViewById(R.id.textView);
        textView.setText(R.string.twitter_retweet);

        retweetError = (CircledImageView) rootView.findViewById(R.id.retweetError);
        retweetError.setVisibility(View.GONE);
        retweetError.setImageResource(R.drawable.retweet);

        // The confirmation view starts visible and runs the countdown; init gives it the same
        // retweet icon that the error view uses.
        retweetConfirmation = (DelayedConfirmationFlowView) rootView.findViewById(R.id.retweetConfirmation);
        retweetConfirmation.setVisibility(View.VISIBLE);
        retweetConfirmation.init(R.drawable.retweet);
        retweetConfirmation.setListener(new DelayedConfirmationFlowView.Listener() {
            @Override
            public void onStateChanged(View view, DelayedConfirmationFlowView.State state) {
                switch (state) {
                    case Initial:
                        textView.setText(R.string.twitter_retweet);
                        break;
                    case CountingDown:
                        textView.setText(R.string.twitter_retweeting);
                        break;
                    // Only the Processing state sends the retweet message; Initial, CountingDown
                    // and Completed only change the label.
                    case Processing:
                        textView.setText(R.string.twitter_retweeting);
                        getCommunicationsHandler().sendMessage(Constants.MessagePaths.Twitter.Retweet, getTweet());
                        break;
                    case Completed:
                        textView.setText(R.string.twitter_retweeted);
                        break;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onMessageReceivedUi(String messagePath, Object messageData) {
        if (Constants.MessagePaths.Twitter.RetweetCompleted.equals(messagePath)) {
            TweetDto tweet = (TweetDto) messageData;
            // A reply whose tweet text differs from this fragment's tweet is ignored, so two
            // tweets with identical text would both react to it.
            if (!(getTweet().getText().equals(tweet.getText()))) return;

            retweetConfirmation.completed();
        }

        if (Constants.MessagePaths.Twitter.Error.Retweet.equals(messagePath)) {
            TweetDto tweet = (TweetDto) messageData;
            if (!getTweet().getText().equals(tweet.getText())) return;

            // On error the confirmation view is hidden rather than reset, so from then on the
            // fragment shows only the error icon and error message.
            retweetConfirmation.setVisibility(View.GONE);
            retweetError.setVisibility(View.VISIBLE);
            textView.setText(R.string.twitter_retweet_error);
        }
    }

    private TweetDto getTweet() {
        return (TweetDto) getArguments().getSerializable(TWEET);
    }
}
