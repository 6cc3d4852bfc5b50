/*
 * Displays one tweet on the watch as three text fields: the user name prefixed with @, the
 * timestamp and the body text. The tweet comes from the arguments Bundle filled by create. Unlike
 * the other tweet fragments, it extends the plain Fragment and sends no messages.
 */
package com.draratro.smallwearables.wear.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.models.TweetDto;

public class TweetViewFragment extends Fragment {

    private static final String TWEET = "tweet";

    public static TweetViewFragment create(TweetDto tweet) {
        TweetViewFragment fragment = new TweetViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(TWEET, tweet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tweet_view, container, false);

        TextView userTextView = (TextView) rootView.findViewById(R.id.userTextView);
        TextView timestampTextView =  (TextView) rootView.findViewById(R.id.timestampTextView);
        TextView tweetTextView = (TextView) rootView.findViewById(R.id.tweetTextView);

        TweetDto tweet = getTweet();
        // When no tweet is stored under the key, the three views keep whatever text the layout
        // gives them.
        if (tweet != null) {
            userTextView.setText("@" + tweet.getUser());
            timestampTextView.setText(tweet.getTimestamp());
            tweetTextView.setText(tweet.getText());
        }

        return rootView;
    }

    public TweetDto getTweet() {
        return (TweetDto) getArguments().getSerializable(TWEET);
    }
}
