/*
 * Shows one button on the watch that, when tapped, asks the phone to open a tweet and then plays
 * the system open-on-phone confirmation animation. The tweet travels as a serializable argument
 * stored by create and read back by getTweet, so the fragment must be built through create for the
 * click to have a tweet to send.
 */
package com.draratro.smallwearables.wear.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.models.TweetDto;
import com.draratro.smallwearables.wear.controls.ImageViewButton;

public class TweetOpenOnPhoneFragment extends WearFragment {

    private static final String TWEET = "tweet";

    /**
     * Stores the tweet in the arguments Bundle rather than a field, because the system keeps
     * arguments when it recreates a fragment.
     */
    public static TweetOpenOnPhoneFragment create(TweetDto tweet) {
        TweetOpenOnPhoneFragment fragment = new TweetOpenOnPhoneFragment();
        Bundle args = new Bundle();
        args.putSerializable(TWEET, tweet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tweet_open_on_phone, container, false);

        ImageViewButton openOnPhoneButton = (ImageViewButton) rootView.findViewById(R.id.openOnPhoneButton);
        openOnPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnPhone();
            }
        });

        return rootView;
    }

    private void openOnPhone() {
        // The message is sent first and the confirmation is shown right after, without waiting for
        // any reply from the phone.
        getCommunicationsHandler().sendMessage(Constants.MessagePaths.Twitter.OpenTweetOnPhone, getTweet());

        Intent intent = new Intent(getActivity(), ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        startActivity(intent);
    }

    private TweetDto getTweet() {
        return (TweetDto) getArguments().getSerializable(TWEET);
    }
}
