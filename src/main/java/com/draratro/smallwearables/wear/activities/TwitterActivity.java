/*
 * Shows a home timeline as a two-dimensional pager of fragments. Row 0 is a compose page whose
 * status reflects whether tweets have loaded, and each later row holds one tweet with a view page,
 * an optional photo page, a retweet page and an open-on-phone page. The activity starts with an
 * adapter holding a null list, which shows the loading state. It asks for the timeline once a
 * connection is up, then swaps in a new adapter built from the reply.
 */
package com.draratro.smallwearables.wear.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.ImageReference;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;
import com.draratro.smallwearables.common.StringUtils;
import com.draratro.smallwearables.common.models.TweetDto;
import com.draratro.smallwearables.common.models.TweetsDto;
import com.draratro.smallwearables.wear.fragments.PhotoFragment;
import com.draratro.smallwearables.wear.fragments.TweetComposeFragment;
import com.draratro.smallwearables.wear.fragments.TweetOpenOnPhoneFragment;
import com.draratro.smallwearables.wear.fragments.TweetRetweetFragment;
import com.draratro.smallwearables.wear.fragments.TweetViewFragment;

import java.util.List;

public class TwitterActivity extends WearActivity {

    private GridViewPager gridViewPager;
    /**
     * Set on the first onConnected call and never cleared, so the timeline message is sent at most
     * once per activity instance.
     */
    private boolean timelineRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        gridViewPager = (GridViewPager) findViewById(R.id.gridViewPager);
        // A null list gives one row with a LOADING compose page until the timeline reply arrives.
        gridViewPager.setAdapter(new TweetsPagerAdapter(getFragmentManager(), null));
    }

    @Override
    public void onConnected() {
        // The timeline is requested on the first connection only, and the reply comes back through
        // onMessageReceivedUi. A reconnect after another screen covered this one keeps the pages.
        if (!timelineRequested) {
            timelineRequested = true;
            getCommunicationsHandler().sendMessage(Constants.MessagePaths.Twitter.GetHomeTimeline);
        }
    }

    @Override
    public void onMessageReceivedUi(String path, Object dto) {
        if (Constants.MessagePaths.Twitter.GetHomeTimeline.equals(path)) {
            TweetsDto tweets = (TweetsDto) dto;
            // A fresh adapter replaces the old one rather than changing its list, so the pager
            // rebuilds every page from the new data; the cast relies on this path always carrying
            // a TweetsDto.
            gridViewPager.setAdapter(new TweetsPagerAdapter(getFragmentManager(), tweets.getTweets()));
        }
    }

    public class TweetsPagerAdapter extends FragmentGridPagerAdapter {

        private List<TweetDto> tweets;

        public TweetsPagerAdapter(FragmentManager fm, List<TweetDto> tweets) {
            super(fm);
            this.tweets = tweets;
        }

        @Override
        public Fragment getFragment(int row, int column) {
            Fragment fragment = null;

            if (row == 0) {
                TweetComposeFragment.TweetLoadingStatus status = TweetComposeFragment.TweetLoadingStatus.LOADING;
                if (tweets != null) {
                    if (tweets.size() > 0) {
                        status = TweetComposeFragment.TweetLoadingStatus.LOADED_WITH_TWEETS;
                    } else {
                        status = TweetComposeFragment.TweetLoadingStatus.LOADED_NO_TWEETS;
                    }
                }

                fragment = TweetComposeFragment.create(status);
            } else {
                TweetDto tweet = getTweet(row);
                if (tweet != null) {
                    if (column == 0) {
                        fragment = TweetViewFragment.create(tweet);
                    } else {
                        if (!StringUtils.isNullOrWhiteSpace(tweet.getPictureUrl())) {
                            if (column == 1) {
                                return PhotoFragment.create(tweet.getPictureUrl());
                            }

                            // Shifting the index lets both layouts share the checks below: with a
                            // picture, column 3 becomes 2 and opens the tweet on the phone, while
                            // column 2 becomes 1 and retweets.
                            column--; // Account for picture view
                        }

                        if (column == 1) {
                            fragment = TweetRetweetFragment.create(tweet);
                        } else if (column == 2) {
                            fragment = TweetOpenOnPhoneFragment.create(tweet);
                        }
                    }
                }
            }

            return fragment;
        }

        @Override
        public ImageReference getBackground(int row, int column) {
            return null;
        }

        @Override
        public int getRowCount() {
            // One extra row for the compose page, so 5 tweets give 6 rows and an empty list gives
            // 1.
            return tweets != null ? tweets.size() + 1 : 1;
        }

        @Override
        public int getColumnCount(int row) {
            if (row == 0) {
                return 1; // Compose
            } else {
                TweetDto tweet = getTweet(row);
                if (tweet != null) {
                    // These counts must agree with the column mapping in getFragment, or the pager
                    // would ask for cells that return null.
                    return StringUtils.isNullOrWhiteSpace(tweet.getPictureUrl())
                            ? 3 : 4;
                }
            }

            return 1;
        }

        /**
         * Rows are offset by one for the compose page, so row 1 reads tweets.get(0); row 0, rows
         * past the end and a null list all give null.
         */
        private TweetDto getTweet(int row) {
            return (tweets != null && row >= 1 && row <= tweets.size())
                    ? tweets.get(row - 1) : null;
        }
    }
}
