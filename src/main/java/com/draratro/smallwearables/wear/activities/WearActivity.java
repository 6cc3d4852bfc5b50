/*
 * Base activity for the watch screens that adds gesture routing, a one-shot error screen and a
 * full-window busy overlay. Every touch is fed to a GestureDetector before normal dispatch; the
 * listener methods here consume nothing, so subclasses override only the gestures they need. An
 * error opens a failure ConfirmationActivity carrying the wrapped message and finishes this
 * activity.
 */
package com.draratro.smallwearables.wear.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.smallwearables.R;

public class WearActivity extends com.draratro.smallwearables.common.activities.WearActivity
implements GestureDetector.OnGestureListener {

    /**
     * Guards showError so later errors after the first are dropped while the confirmation screen
     * is replacing this activity.
     */
    private boolean errorShown;
    private View activityIndicatorMask;

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, this);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent e) {
        // The detector's result is ignored and the event is always dispatched normally as well, so
        // gestures never block the usual touch handling.
        gestureDetector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowError(String error) {
        showError(error);
    }

    protected void showError(int messageRes) {
        showError(getString(messageRes));
    }

    protected void showError(String error) {
        if (!errorShown) {
            errorShown = true;

            StringBuilder builder = new StringBuilder(error);
            int index = 0;
            // Wrapping works by replacing spaces with newlines: the first space at or after
            // position 16 becomes a newline, then each later search starts 16 characters past the
            // previous break, so lines are at least 16 characters long except the last one.
            int lineLength = 14 + 2;
            while ((index = builder.indexOf(" ", index + lineLength)) != -1) {
                builder.replace(index, index+1, "\n");
            }
            String errorWrapped = builder.toString();

            // The flags clear the task so the confirmation screen replaces it, and finish() closes
            // this activity too.
            Intent errorIntent = new Intent(this, ConfirmationActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.FAILURE_ANIMATION)
                    .putExtra(ConfirmationActivity.EXTRA_MESSAGE, errorWrapped);
            startActivity(errorIntent);
            finish();
        }
    }

    protected void showActivityIndicator() {
        if (activityIndicatorMask == null) {
            // Inflated without a parent and added straight to the decor root so the mask covers
            // the whole window; the stored reference also serves as the visibility flag, which
            // makes repeat show and hide calls do nothing.
            activityIndicatorMask = getLayoutInflater().inflate(R.layout.layout_activity_indicator_mask, null);

            ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
            root.addView(activityIndicatorMask);
        }
    }

    protected void hideActivityIndicator() {
        if (activityIndicatorMask != null) {
            ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
            root.removeView(activityIndicatorMask);
            activityIndicatorMask = null;
        }
    }

    protected boolean isActivityIndicatorVisible() {
        return activityIndicatorMask != null;
    }
}
