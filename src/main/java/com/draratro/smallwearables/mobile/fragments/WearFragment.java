package com.draratro.smallwearables.mobile.fragments;

import android.widget.Toast;

/**
 * Mobile version of the shared fragment that only changes how errors are displayed.
 */
public class WearFragment extends com.draratro.smallwearables.common.fragments.WearFragment {
    /**
     * Show an error.  This will use a mobile optimized version of the method as we're on mobile.
     * @param message Message to display.
     */
    @Override
    public void onShowError(String message)
    {
        // A long Toast needs no user action, unlike a dialog, and fits a phone screen.
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
