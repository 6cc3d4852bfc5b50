/*
 * Stand-in for the Wear UI support library: CardFrame. A white rounded card that holds content
 * views. Its height follows the content but is capped by the height it is offered: with expansion
 * disabled the cap is that height, with expansion enabled it is that height times the expansion
 * factor. Content taller than the card is clipped at the bottom when the card expands down
 * (EXPAND_DOWN, the default) or at the top when it expands up (EXPAND_UP).
 */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CardFrame extends FrameLayout {

    public static final int EXPAND_UP = -1;
    public static final int EXPAND_DOWN = 1;

    private static final int CARD_COLOR = 0xFFFFFFFF;
    private static final float CORNER_RADIUS_DP = 6f;
    private static final float CONTENT_PADDING_DP = 12f;

    private boolean expansionEnabled = true;
    private float expansionFactor = 2f;
    private int expansionDirection = EXPAND_DOWN;
    private int contentHeight;

    public CardFrame(Context context) {
        this(context, null);
    }

    public CardFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            GradientDrawable card = new GradientDrawable();
            card.setColor(CARD_COLOR);
            card.setCornerRadius(CORNER_RADIUS_DP * density);
            setBackground(card);
        }
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int padding = Math.round(CONTENT_PADDING_DP * density);
            setPadding(padding, padding, padding, padding);
        }
        setClipToPadding(true);
        setClipChildren(true);
    }

    public void setExpansionEnabled(boolean enabled) {
        expansionEnabled = enabled;
        requestLayout();
    }

    /** How many times the offered height the card may grow to while expansion is enabled. */
    public void setExpansionFactor(float factor) {
        expansionFactor = factor;
        requestLayout();
    }

    /** EXPAND_DOWN or EXPAND_UP. */
    public void setExpansionDirection(int direction) {
        expansionDirection = direction == EXPAND_UP ? EXPAND_UP : EXPAND_DOWN;
        requestLayout();
    }

    public int getExpansionDirection() {
        return expansionDirection;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());

        int childrenHeight = 0;
        int childrenWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(innerWidth,
                            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
                    lp.leftMargin + lp.rightMargin, lp.width);
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            childrenHeight = Math.max(childrenHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            childrenWidth = Math.max(childrenWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Math.max(width, childrenWidth + getPaddingLeft() + getPaddingRight());
        }

        contentHeight = childrenHeight + getPaddingTop() + getPaddingBottom();
        int height;
        int offered = MeasureSpec.getSize(heightMeasureSpec);
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                height = offered;
                break;
            case MeasureSpec.AT_MOST:
                float cap = expansionEnabled ? offered * Math.max(1f, expansionFactor) : offered;
                height = (int) Math.min(contentHeight, cap);
                break;
            default:
                height = contentHeight;
                break;
        }
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        // Content that does not fit is pushed out of the side the card would expand towards.
        int shift = (expansionDirection == EXPAND_UP && contentHeight > height) ? height - contentHeight : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childLeft = getPaddingLeft() + lp.leftMargin;
            int childTop = getPaddingTop() + lp.topMargin + shift;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }
}
