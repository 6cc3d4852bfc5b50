package com.draratro.smallwearables.wear.activities;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Makes the phone page while this screen is shown. Paging stops on a tap, when the screen pauses,
 * after 30 seconds, or when the phone sends "/Pager/Stop".
 */
public class PhonePagerActivity extends WearActivity {

    /***********************************************************************************************
     * Fields
     **********************************************************************************************/

    private AnimationDrawable pagingAnimation;
    private TextView headingTextView;
    private TextView descriptionTextView;
    private boolean isPaging;
    private Timer stopPagingTimer;

    // endregion

    /***********************************************************************************************
     * Activity Events
     **********************************************************************************************/

    /**
     * This event gets called when initializing the Activity.
     * @param savedInstanceState Object representing this activity's state saved from the prior
     *                           instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);

        ImageView imageView = (ImageView) this.findViewById(R.id.imageView);
        // The layout's image must be an AnimationDrawable, or this cast throws.
        pagingAnimation = (AnimationDrawable) imageView.getDrawable();

        headingTextView = (TextView) findViewById(R.id.headingTextView);
        descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
    }

    /**
     * This callback gets raised when connection of the communications handler has been initialized.
     */
    @Override
    public void onConnected() {
        // Paging starts here rather than in onCreate because startPaging does nothing while
        // disconnected.
        startPaging();
    }

    /**
     * This callback gets raised when a message is received.
     * @param messagePath Path associated with the received message.
     * @param data Data associated with the received message.
     */
    @Override
    public void onMessageReceivedUi(String messagePath, Object data) {
        // finish leads to onPause, which calls stopPaging, so a stop message is also sent back to
        // the phone.
        if (Constants.MessagePaths.Pager.Stop.equals(messagePath))
            finish();
    }

    /**
     * This event gets invoked when the Activity loses its focus.
     */
    @Override
    protected void onPause() {
        // Paging never outlives the visible screen.
        stopPaging();
        super.onPause();
    }

    /**
     * This event gets invoked when the user performs a "tap" for the current activity.
     * @param e The motion event that occurred.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Each tap toggles paging. Returning true consumes the tap.
        if (isPaging)
            stopPaging();
        else
            startPaging();

        return true;
    }

    // endregion

    /***********************************************************************************************
     * Private Members
     **********************************************************************************************/

    private void startPaging() {
        // The isPaging guard keeps repeated starts from sending duplicate start messages or
        // scheduling extra timers.
        if (getCommunicationsHandler().isConnected() && !isPaging) {
            isPaging = true;

            // Tell the phone to start paging

            getCommunicationsHandler().sendMessage(Constants.MessagePaths.Pager.Start);

            if (!pagingAnimation.isRunning())
                pagingAnimation.start();

            headingTextView.setText(R.string.pager_heading_paging);
            descriptionTextView.setText(R.string.pager_description_paging);

            // Stop paging automatically after 30 seconds

            stopPagingTimer = new Timer();

            // TimerTask runs on a background thread, so stopPaging is posted to the UI handler
            // because it updates views.
            stopPagingTimer.schedule( new TimerTask() {
                public void run() {
                    getUiHandler().post(new Runnable() {
                        public void run() {
                            stopPaging();
                        }
                    });
                }
            }, Constants.Defaults.Pager.PageDuration);
        }
    }

    private void stopPaging() {
        // The guard makes stopping repeatable, so a timer firing after a manual stop sends
        // nothing.
        if (isPaging) {
            isPaging = false;
            // A later page gets a timer of its own, so this one must not stop it early.
            stopPagingTimer.cancel();
            getCommunicationsHandler().sendMessage(Constants.MessagePaths.Pager.Stop);
            pagingAnimation.stop();
            // This resets the image to the first frame instead of leaving it on whatever frame was
            // showing.
            pagingAnimation.selectDrawable(0);

            headingTextView.setText(R.string.pager_heading_not_paging);
            descriptionTextView.setText(R.string.pager_description_not_paging);
        }
    }

    // endregion
}
