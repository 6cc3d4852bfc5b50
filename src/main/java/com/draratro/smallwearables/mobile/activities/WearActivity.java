/*
 * Mobile version of the shared wear activity base that shows each message passed to onShowError as
 * a long toast.
 */
package com.draratro.smallwearables.mobile.activities;

import android.widget.Toast;

public class WearActivity extends com.draratro.smallwearables.common.activities.WearActivity {

    @Override
    public void onShowError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
}
