/*
 * Lets the user sign in to or out of Twitter from settings, showing whichever of two buttons fits
 * the current state. Sign-in takes two steps. First, TwitterClient.startLogin returns an
 * authentication URL through a callback, and the fragment opens that URL in OauthActivity for a
 * result. Then onActivityResult passes the returned callback URL to completeLogin, and the buttons
 * are refreshed. Sign-out calls logout and refreshes straight away. Every failure path logs the
 * error and shows the same non-cancelable error dialog.
 */
package com.draratro.smallwearables.mobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.android.Logger;
import com.draratro.smallwearables.mobile.activities.OauthActivity;
import com.draratro.smallwearables.mobile.clients.Response;
import com.draratro.smallwearables.mobile.clients.twitter.TwitterClient;

public class TwitterSettingsFragment extends Fragment {
    /**
     * Tags the OauthActivity launch so that onActivityResult can tell its result apart from
     * others.
     */
    private final int REQUEST_TWITTER_AUTHENTICATION = 655;

    private Button authorizeButton;
    private Button deauthorizeButton;
    private TwitterClient twitterClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_twitter_settings, container, false);

        // Created again on each view creation and kept in a field, because the click handlers and
        // login callbacks all reach it later.
        twitterClient = new TwitterClient(getActivity());

        authorizeButton = (Button)view.findViewById(R.id.twitterAuthorizeButton);
        deauthorizeButton = (Button)view.findViewById(R.id.twitterDeauthorizeButton);

        authorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTwitterLogin();
            }
        });

        deauthorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes straight after logout, so the buttons are redrawn from the client's
                // authorization state as it stands once logout has run.
                twitterClient.logout(getActivity());
                refreshAuthenticationButtons();
            }
        });

        // Sets the initial button visibility before the view is returned, so only the button that
        // fits the current sign-in state shows.
        refreshAuthenticationButtons();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored. For this code, any result other than
        // RESULT_OK shows the error dialog, and that includes the user backing out, which gives
        // RESULT_CANCELED.
        if (requestCode == REQUEST_TWITTER_AUTHENTICATION) {
            if (resultCode == Activity.RESULT_OK) {
                completeTwitterLogin(data.getStringExtra(OauthActivity.CALLBACK_URL));
            }
            else {
                showTwitterError();
            }
        }
    }

    private void startTwitterLogin()
    {
        try {
            // Stored in a final local so that the anonymous callback can build its Intent with it.
            final Context context = getActivity();
            twitterClient.startLogin(getActivity(), new Response<String>() {
                @Override
                public void onCompleted(String authenticationUrl) {
                    Intent intent = new Intent(context, OauthActivity.class);
                    intent.putExtra(OauthActivity.AUTH_URL, authenticationUrl);
                    // Starting the activity from the fragment sends its result back to this
                    // fragment's onActivityResult, tagged with the request code.
                    startActivityForResult(intent, REQUEST_TWITTER_AUTHENTICATION);
                }

                @Override
                public void onError(Exception ex) {
                    Logger.error("Error starting Twitter login.", ex);
                    showTwitterError();
                }
            });
        } catch (Exception ex) {
            Logger.error("Error starting Twitter login.", ex);
            showTwitterError();
        }
    }

    private void completeTwitterLogin(String callbackUrl)
    {
        try {
            twitterClient.completeLogin(getActivity(), callbackUrl, new Response<Boolean>() {
                @Override
                public void onCompleted(Boolean success) {
                    // The Boolean is not checked. The buttons are redrawn from isUserAuthorized,
                    // so the screen matches whatever state the client ended in.
                    refreshAuthenticationButtons();
                }

                @Override
                public void onError(Exception ex) {
                    Logger.error("Error completing Twitter login.", ex);
                    showTwitterError();
                }
            });
        } catch (Exception ex) {
            Logger.error("Error completing Twitter login.", ex);
            showTwitterError();
        }
    }

    private void showTwitterError()
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // A single dismiss button plus setCancelable(false) means the user must acknowledge
            // the error before going on.
            builder.setCancelable(false);
            builder.setMessage(getActivity().getString(R.string.twitter_authorization_error));
            builder.setNegativeButton(getActivity().getString(R.string.twitter_authorization_error_ok), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception ex) {
            Logger.error("Error showing twitter authentication error dialog.", ex);
        }
    }

    /**
     * Exactly one of the two buttons is visible at a time. GONE also removes the hidden button
     * from the layout, so it takes up no space.
     */
    private void refreshAuthenticationButtons()
    {
        // Show a sign in or sign out button depending on if the user is already signed in.
        if (twitterClient.isUserAuthorized(getActivity())) {
            authorizeButton.setVisibility(View.GONE);
            deauthorizeButton.setVisibility(View.VISIBLE);
        } else {
            authorizeButton.setVisibility(View.VISIBLE);
            deauthorizeButton.setVisibility(View.GONE);
        }
    }
}
