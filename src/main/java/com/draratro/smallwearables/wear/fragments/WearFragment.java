/*
 * Adds an on-demand activity indicator to wear fragments. showActivityIndicator inflates a mask
 * layout and adds it on top of the fragment's root view, hideActivityIndicator removes it, and the
 * mask field doubles as the visibility flag.
 */
package com.draratro.smallwearables.wear.fragments;

import android.view.View;
import android.view.ViewGroup;

import com.draratro.smallwearables.R;

public class WearFragment extends com.draratro.smallwearables.common.fragments.WearFragment {

    private View activityIndicatorMask;

    protected void showActivityIndicator() {
        // Repeated show calls are ignored while a mask exists, so hide only ever needs to remove
        // one view.
        if (activityIndicatorMask == null) {
            activityIndicatorMask = getActivity().getLayoutInflater().inflate(R.layout.layout_activity_indicator_mask, null);
            if (getView() != null && getView() instanceof ViewGroup) {
                ((ViewGroup) getView()).addView(activityIndicatorMask);
            }
        }
    }

    protected void hideActivityIndicator() {
        if (activityIndicatorMask != null) {
            if (getView() != null && getView() instanceof ViewGroup) {
                ((ViewGroup) getView()).removeView(activityIndicatorMask);
            }
            activityIndicatorMask = null;
        }
    }

    protected boolean isActivityIndicatorVisible() {
        return activityIndicatorMask != null;
    }
}
