/*
 * Shows a yes-or-no prompt whose title and message come from the starting intent's extras, and
 * reports the answer as the activity result. Both the cancel and the confirm button end in finish,
 * which is overridden so that every close through it returns a result: RESULT_OK only when the
 * confirm button set confirmed first, RESULT_CANCELED otherwise, always with the caller's
 * EXTRA_TAG value copied back.
 */
package com.draratro.smallwearables.wear.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draratro.smallwearables.R;
import com.draratro.smallwearables.wear.controls.ImageViewButton;

public class ChoiceActivity extends Activity {

    /***********************************************************************************************
     * Constants
     **********************************************************************************************/

    public static final String EXTRA_TITLE = "com.draratro.smallwearables.wear.activities.ChoiceActivity.EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "com.draratro.smallwearables.wear.activities.ChoiceActivity.EXTRA_MESSAGE";
    /**
     * An opaque value the caller may attach to match the result to its request; it is read as a
     * Serializable and returned unchanged.
     */
    public static final String EXTRA_TAG = "com.draratro.smallwearables.wear.activities.ChoiceActivity.TAG";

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
        setContentView(R.layout.activity_choice);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) findViewById(R.id.messageTextView);

        titleTextView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        messageTextView.setText(getIntent().getStringExtra(EXTRA_MESSAGE));

        ImageViewButton cancelButton = (ImageViewButton) findViewById(R.id.cancelButton);
        ImageViewButton confirmButton = (ImageViewButton) findViewById(R.id.confirmButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves confirmed false, so finish reports RESULT_CANCELED.
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before finish, because finish reads it to choose the result code.
                confirmed = true;
                finish();
            }
        });
    }

    /**
     * This event gets raised when the Activity is about to finish.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();

        // Echoed back even when the caller sent no tag, in which case the extra carries null.
        intent.putExtra(
                ChoiceActivity.EXTRA_TAG,
                getIntent().getSerializableExtra(ChoiceActivity.EXTRA_TAG));

        // The result has to be set before super.finish so the caller receives it.
        setResult(confirmed ? RESULT_OK : RESULT_CANCELED, intent);

        super.finish();
    }

    // endregion
}
