/*
 * Shows a countdown with a title and message taken from the starting intent, and reports the
 * outcome as the activity result. Letting the countdown run out confirms, while tapping the view,
 * which shows a cancel image, cancels. Both paths go through the overridden finish, which returns
 * RESULT_OK or RESULT_CANCELED according to the confirmed flag and copies the caller's EXTRA_TAG
 * back.
 */
package com.draratro.smallwearables.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.DelayedConfirmationView;
import android.view.View;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.common.Constants;

public class DelayedConfirmationActivity extends Activity {

    /***********************************************************************************************
     * Constants
     **********************************************************************************************/

    public static final String EXTRA_TITLE = "com.draratro.smallwearables.wear.activities.DelayedConfirmationActivity.EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "com.draratro.smallwearables.wear.activities.DelayedConfirmationActivity.EXTRA_MESSAGE";
    /**
     * The caller's own value, returned unchanged with the result so the caller can tell which
     * confirmation ended.
     */
    public static final String EXTRA_TAG = "com.draratro.smallwearables.wear.activities.DelayedConfirmationActivity.TAG";

    // endregion

    /***********************************************************************************************
     * Fields
     **********************************************************************************************/

    private boolean confirmed;

    // endregion

    /***********************************************************************************************
     * Events
     **********************************************************************************************/

    /**
     * This event gets called when the instance of the activity first gets created.
     * @param savedInstanceState An instance of the Bundle object representing the
     *                           last saved state of this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delayed_confirmation);

        DelayedConfirmationView confirmationView =
                (DelayedConfirmationView) findViewById(R.id.confirmationView);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) findViewById(R.id.messageTextView);

        // The image shows that tapping cancels the pending action.
        confirmationView.setImageResource(R.drawable.cancel);
        titleTextView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        messageTextView.setText(getIntent().getStringExtra(EXTRA_MESSAGE));

        // The countdown length is the shared default from Constants, in milliseconds as the
        // setter's name says.
        confirmationView.setTotalTimeMs(Constants.Defaults.Ui.ConfirmationDelay);
        confirmationView.setListener(new DelayedConfirmationView.DelayedConfirmationListener() {
            @Override
            public void onTimerFinished(View view) {
                // Inaction counts as consent: reaching the end of the timer reports RESULT_OK.
                confirmed = true;
                finish();
            }

            @Override
            public void onTimerSelected(View view) {
                // Set explicitly so that a tap always reports RESULT_CANCELED.
                confirmed = false;
                finish();
            }
        });
        // Without this call the timer never runs, and neither listener callback fires.
        confirmationView.start();
    }

    /**
     * This event gets raised when the Activity is about to finish.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();

        intent.putExtra(
                DelayedConfirmationActivity.EXTRA_TAG,
                getIntent().getSerializableExtra(DelayedConfirmationActivity.EXTRA_TAG));

        // The flag is read here rather than in the callbacks, so any call to finish, not only the
        // two listener paths, returns a result.
        setResult(confirmed ? RESULT_OK : RESULT_CANCELED, intent);

        super.finish();
    }

    // endregion
}
