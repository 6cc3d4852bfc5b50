/*
 * Stand-in for the Wear UI support library: CardScrollView. Holds one card (normally a CardFrame)
 * across its width. The card is offered the view's height (a CardFrame may grow past it as far
 * as its expansion allows); a card that fits is placed by the card gravity (bottom by default),
 * a taller one can be scrolled vertically by dragging, starting at its top when it expands down
 * and at its bottom when it expands up.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class CardScrollView extends FrameLayout {

    private final int touchSlop;
    private int cardGravity = Gravity.BOTTOM;
    private int scrollRange;
    private boolean firstLayoutOfCard = true;

    private float lastY;
    private float downY;
    private boolean dragging;

    public CardScrollView(Context context) {
        this(context, null);
    }

    public CardScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVerticalScrollBarEnabled(true);
    }

    /** Vertical gravity of a card that fits in the view: Gravity.TOP, CENTER(_VERTICAL) or BOTTOM. */
    public void setCardGravity(int gravity) {
        cardGravity = gravity;
        requestLayout();
    }

    private View getCard() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        firstLayoutOfCard = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int viewport = MeasureSpec.getSize(heightMeasureSpec);
        View card = getCard();
        int cardHeight = 0;
        if (card != null && card.getVisibility() != View.GONE) {
            LayoutParams lp = (LayoutParams) card.getLayoutParams();
            int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin);
            int innerHeight = Math.max(0, viewport - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin);
            int cardWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(innerWidth,
                            lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            int cardHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            if (!(card instanceof CardFrame)) {
                // Any other card may be as tall as its content.
                cardHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            card.measure(cardWidthSpec, cardHeightSpec);
            cardHeight = card.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? viewport
                : resolveSize(cardHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View card = getCard();
        if (card == null || card.getVisibility() == View.GONE) {
            scrollRange = 0;
            return;
        }
        LayoutParams lp = (LayoutParams) card.getLayoutParams();
        int viewport = bottom - top - getPaddingTop() - getPaddingBottom();
        int cardHeight = card.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

        int cardTop = getPaddingTop() + lp.topMargin;
        if (cardHeight <= viewport) {
            int vertical = cardGravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == Gravity.CENTER_VERTICAL) {
                cardTop += (viewport - cardHeight) / 2;
            } else if (vertical != Gravity.TOP) {
                cardTop += viewport - cardHeight;
            }
        }
        int cardLeft = getPaddingLeft() + lp.leftMargin;
        int innerWidth = right - left - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
        if (card.getMeasuredWidth() < innerWidth) {
            cardLeft += (innerWidth - card.getMeasuredWidth()) / 2;
        }
        card.layout(cardLeft, cardTop, cardLeft + card.getMeasuredWidth(), cardTop + card.getMeasuredHeight());

        scrollRange = Math.max(0, cardHeight - viewport);
        if (firstLayoutOfCard) {
            firstLayoutOfCard = false;
            boolean up = card instanceof CardFrame
                    && ((CardFrame) card).getExpansionDirection() == CardFrame.EXPAND_UP;
            scrollTo(0, up ? scrollRange : 0);
        } else {
            scrollTo(0, Math.min(getScrollY(), scrollRange));
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, scrollRange)));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return getHeight() - getPaddingTop() - getPaddingBottom() + scrollRange;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollRange <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop && canScrollVertically(downY > event.getY() ? 1 : -1)) {
                    dragging = true;
                    lastY = event.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollRange <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop
                        && canScrollVertically(downY > event.getY() ? 1 : -1)) {
                    dragging = true;
                    lastY = event.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollTo(0, getScrollY() + Math.round(lastY - event.getY()));
                    lastY = event.getY();
                    awakenScrollBars();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
