/*
 * Stand-in for the Wear UI support library: WearableListView. A vertical RecyclerView list whose
 * rows stack in the middle of the screen: the list pads itself so the first and last rows can sit
 * at its centre, and after a scroll it snaps the row nearest the centre into it. Rows that
 * implement Item hear when they become the centred row (onScaleUpStart, then their proximity value
 * animated up to getProximityMaxValue) and when they stop being it or first appear elsewhere
 * (onScaleDownStart, value down to getProximityMinValue). A tap on a row reaches the
 * ClickListener's onClick with that row's ViewHolder; a tap on the empty space above the first
 * row reaches onTopEmptyRegionClick. In greedy touch mode the list keeps every gesture that
 * starts on it from its parents.
 */
package android.support.wearable.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class WearableListView extends RecyclerView {

    /** Hears taps on rows, and on the empty space above the first row. */
    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    /** A row view that reacts to being the centred row of the list. */
    public interface Item {
        float getProximityMinValue();

        float getProximityMaxValue();

        float getCurrentProximityValue();

        void setScalingAnimatorValue(float value);

        void onScaleUpStart();

        void onScaleDownStart();
    }

    /** Adapter of a WearableListView: a RecyclerView adapter of WearableListView.ViewHolders. */
    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static final long SCALE_DURATION_MS = 150;

    private ClickListener clickListener;
    private boolean greedyTouchMode;
    private View centreView;
    private boolean padded;
    private final Map<View, ValueAnimator> animators = new HashMap<View, ValueAnimator>();
    private final GestureDetector tapDetector;

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View row) {
            if (clickListener == null || row.getParent() != WearableListView.this) {
                return;
            }
            RecyclerView.ViewHolder holder = getChildViewHolder(row);
            if (holder instanceof ViewHolder) {
                clickListener.onClick((ViewHolder) holder);
            }
        }
    };

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new RowLayoutManager(context));
        setClipToPadding(false);

        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                handleTapOutsideRows(event.getX(), event.getY());
                return false;
            }
        });

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateCentreRow();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    snapToCentre();
                }
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** While on, the list keeps every gesture that starts on it from its parents. */
    public void setGreedyTouchMode(boolean greedy) {
        greedyTouchMode = greedy;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        centreView = null;
        super.setAdapter(adapter);
    }

    // ---- touches ------------------------------------------------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (greedyTouchMode && event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void handleTapOutsideRows(float x, float y) {
        if (clickListener == null || findChildViewUnder(x, y) != null) {
            return;
        }
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        boolean aboveFirstRow = first == null
                || (getChildAdapterPosition(first) == 0 && y < first.getTop());
        if (aboveFirstRow) {
            clickListener.onTopEmptyRegionClick();
        }
    }

    // ---- rows coming and going ----------------------------------------------------------------

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(rowClickListener);
        if (child instanceof Item && child != centreView) {
            cancelAnimation(child);
            Item item = (Item) child;
            item.setScalingAnimatorValue(item.getProximityMinValue());
            item.onScaleDownStart();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        cancelAnimation(child);
        if (child == centreView) {
            centreView = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0 && getHeight() > 0 && getPaddingTop() != wantedPadding()) {
            // A layout asked for inside onLayout would be lost, so the new padding comes next.
            removeCallbacks(paddingUpdate);
            post(paddingUpdate);
        }
        updateCentreRow();
    }

    private final Runnable paddingUpdate = new Runnable() {
        @Override
        public void run() {
            centreFirstAndLastRows();
        }
    };

    /** Padding that lets a row as tall as the first one sit in the middle of the list. */
    private int wantedPadding() {
        int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        return Math.max(0, (getHeight() - rowHeight) / 2);
    }

    /** Pads the list so that the first and the last row can each sit in its centre. */
    private void centreFirstAndLastRows() {
        if (getChildCount() == 0 || getHeight() == 0) {
            return;
        }
        int padding = wantedPadding();
        if (getPaddingTop() != padding || getPaddingBottom() != padding) {
            // The first padding puts the first row in the centre; a later one keeps the centred row.
            int position = padded && centreView != null && centreView.getParent() == this
                    ? getChildAdapterPosition(centreView) : getChildAdapterPosition(getChildAt(0));
            padded = true;
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            if (position != NO_POSITION) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        }
    }

    // ---- the centred row ----------------------------------------------------------------------

    private View findCentreChild() {
        int centre = getHeight() / 2;
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childCentre = (child.getTop() + child.getBottom()) / 2;
            int distance = Math.abs(childCentre - centre);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private void updateCentreRow() {
        View centre = findCentreChild();
        if (centre == centreView) {
            return;
        }
        View previous = centreView;
        centreView = centre;
        if (previous instanceof Item && previous.getParent() == this) {
            Item item = (Item) previous;
            item.onScaleDownStart();
            animateProximity(previous, item.getProximityMinValue());
        }
        if (centre instanceof Item) {
            Item item = (Item) centre;
            item.onScaleUpStart();
            animateProximity(centre, item.getProximityMaxValue());
        }
    }

    private void snapToCentre() {
        View centre = findCentreChild();
        if (centre != null) {
            int delta = (centre.getTop() + centre.getBottom()) / 2 - getHeight() / 2;
            if (delta != 0) {
                smoothScrollBy(0, delta);
            }
        }
    }

    private void animateProximity(final View view, float target) {
        cancelAnimation(view);
        final Item item = (Item) view;
        ValueAnimator animator = ValueAnimator.ofFloat(item.getCurrentProximityValue(), target);
        animator.setDuration(SCALE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.setScalingAnimatorValue((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animators.get(view) == animation) {
                    animators.remove(view);
                }
            }
        });
        animators.put(view, animator);
        animator.start();
    }

    private void cancelAnimation(View view) {
        ValueAnimator running = animators.remove(view);
        if (running != null) {
            running.cancel();
        }
    }

    /** Vertical rows, each as wide as the list unless it says otherwise. */
    private static final class RowLayoutManager extends LinearLayoutManager {
        RowLayoutManager(Context context) {
            super(context, VERTICAL, false);
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
