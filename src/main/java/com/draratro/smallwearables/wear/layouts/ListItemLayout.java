/*
 * List row for a WearableListView that reacts to being the centred item. On inflation it walks its
 * own view tree once and sorts image, text and progress-bar children into three lists. The list
 * view then drives scaling through setScalingAnimatorValue, which enlarges only the images, and
 * calls onScaleUpStart or onScaleDownStart to switch every collected child between highlighted and
 * faded looks.
 */
package com.draratro.smallwearables.wear.layouts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.smallwearables.R;

import java.util.ArrayList;
import java.util.List;

public class ListItemLayout extends LinearLayout implements WearableListView.Item {

    /**
     * Holds the last value passed to setScalingAnimatorValue and is reported back as the current
     * proximity; it is 0 until the first call.
     */
    private float scale;

    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<TextView> textViews = new ArrayList<TextView>();
    private List<ProgressBar> progressBars = new ArrayList<ProgressBar>();

    private final float fadedAlpha;
    private final int fadedColor;
    private final int highlightedColor;

    public ListItemLayout(Context context) {
        this(context, null);
    }

    public ListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The alpha resource is a percentage: a value of 40 becomes 0.4 here, and (int)(0.4 * 255)
        // = 102 for progress drawables.
        fadedAlpha = getResources().getInteger(R.integer.fade_alpha) /  100f;
        fadedColor = getResources().getColor(R.color.fade);
        highlightedColor = getResources().getColor(R.color.highlight);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        // Children are gathered only here, so views added to the row after inflation never fade or
        // highlight.
        collectChildControls(this);
    }

    @Override
    public float getProximityMinValue() {
        return 1f;
    }

    @Override
    public float getProximityMaxValue() {
        // Proximity bounds for the list's scaling animation, so images range from normal size at 1
        // up to 1.28 times.
        return 1.28f;
    }

    @Override
    public float getCurrentProximityValue() {
        return scale;
    }

    @Override
    public void setScalingAnimatorValue(float value) {
        scale = value;

        for (ImageView image : imageViews) {
            image.setScaleX(value);
            image.setScaleY(value);
        }
    }

    @Override
    public void onScaleUpStart() {
        for(TextView textView : textViews) {
            textView.setAlpha(1f);
        }

        for (ImageView image : imageViews) {
            // Only backgrounds that are GradientDrawable shapes are recoloured; other backgrounds
            // keep their colour.
            if (image.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable)image.getBackground()).setColor(highlightedColor);
            }
        }

        for (ProgressBar progressBar : progressBars) {
            progressBar.getProgressDrawable().setAlpha(255);
        }
    }

    @Override
    public void onScaleDownStart() {
        for (ImageView image : imageViews) {
            if (image.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable)image.getBackground()).setColor(fadedColor);
            }
        }

        for (TextView textView : textViews) {
            textView.setAlpha(fadedAlpha);
        }

        for (ProgressBar progressBar : progressBars) {
            progressBar.getProgressDrawable().setAlpha((int)(fadedAlpha * 255));
        }
    }

    private void collectChildControls(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);

            // The instanceof chain puts each view in at most one list. It recurses only into
            // containers that are none of the three kinds, so nested groups of any depth are
            // searched.
            if (childView instanceof ImageView) {
                imageViews.add((ImageView)childView);
            } else if (childView instanceof TextView) {
                textViews.add((TextView)childView);
            } else if (childView instanceof ProgressBar) {
                progressBars.add((ProgressBar)childView);
            } else if (childView instanceof ViewGroup) {
                collectChildControls((ViewGroup)childView);
            }
        }
    }
}
