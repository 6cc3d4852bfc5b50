/*
 * ImageView that shows the activity indicator drawable and spins it with the matching animation
 * resource from construction onward, because each constructor runs setup. setVisibility ties the
 * animation to visibility: it stops the rotation when the view is hidden and loads it again when
 * the view is shown with no animation attached.
 */
package com.draratro.smallwearables.wear.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.draratro.smallwearables.R;

public class ActivityIndicator extends ImageView {
    public ActivityIndicator(Context context) {
        super(context);
        setup();
    }

    public ActivityIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ActivityIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setImageResource(R.drawable.activity_indicator);

        // Setup rotation
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.activity_indicator);
        startAnimation(rotate);
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding stops the rotation, and showing it again restarts it.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            clearAnimation();
        } else if (getAnimation() == null) {
            // clearAnimation leaves getAnimation null, so this check restarts the rotation only
            // after a hide, while a VISIBLE call on a view that is already spinning leaves it
            // untouched.
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.activity_indicator));
        }

        super.setVisibility(visibility);
    }
}
