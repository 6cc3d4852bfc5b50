package com.draratro.smallwearables.wear.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A fragment that feeds the touches on its view to a GestureDetector whose listener is itself.
 * The events carry screen coordinates, so subclasses can test them against views' screen bounds.
 */
public class GestureFragment extends Fragment implements GestureDetector.OnGestureListener {

    private GestureDetector gestureDetector;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gestureDetector = new GestureDetector(getActivity(), this);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MotionEvent screenEvent = MotionEvent.obtain(event);
                screenEvent.setLocation(event.getRawX(), event.getRawY());
                boolean handled = gestureDetector.onTouchEvent(screenEvent);
                screenEvent.recycle();
                return handled;
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claims the gesture, so the detector sees the rest of it.
        return true;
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
}
