/*
 * Stand-in for the Wear UI support library: GridViewPager. Shows one page of a
 * FragmentGridPagerAdapter at a time, the page of the current row and column. Besides the current
 * page it keeps the neighbours up to the offscreen page count added (the columns either side in
 * the current row, and column 0 of the rows above and below, the page a vertical move lands on);
 * pages that fall out of that window are detached. The kept neighbours are laid out beside the
 * current page and left invisible. setCurrentItem(row, column) moves; a horizontal drag moves one
 * column, a vertical drag one row (to its column 0). The adapter's background image for the
 * current page is drawn behind it.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GridViewPager extends ViewGroup {

    private static final int DEFAULT_OFFSCREEN_PAGES = 1;

    /** A page kept in the pager: its position and fragment. */
    private static final class Page {
        final int row;
        final int column;
        final Fragment fragment;

        Page(int row, int column, Fragment fragment) {
            this.row = row;
            this.column = column;
            this.fragment = fragment;
        }
    }

    private final List<Page> pages = new ArrayList<Page>();
    private final Drawable layoutBackground;
    private final int touchSlop;

    private FragmentGridPagerAdapter adapter;
    private int currentRow;
    private int currentColumn;
    private int offscreenPageCount = DEFAULT_OFFSCREEN_PAGES;

    private float downX;
    private float downY;
    private boolean dragging;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutBackground = getBackground();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentGridPagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.removeAllPages();
        }
        pages.clear();
        adapter = newAdapter;
        currentRow = 0;
        currentColumn = 0;
        populate();
    }

    public FragmentGridPagerAdapter getAdapter() {
        return adapter;
    }

    /** How many pages either way of the current one stay added (at least 0). */
    public void setOffscreenPageCount(int count) {
        offscreenPageCount = Math.max(0, count);
        populate();
    }

    /** Moves to a page; the row and column are clamped to the adapter's grid. */
    public void setCurrentItem(int row, int column) {
        currentRow = row;
        currentColumn = column;
        populate();
    }

    // ---- pages --------------------------------------------------------------------------------

    private void populate() {
        if (adapter == null) {
            return;
        }
        if (getId() == View.NO_ID) {
            // Fragments are added to a container by id.
            setId(View.generateViewId());
        }

        int rowCount = adapter.getRowCount();
        if (rowCount <= 0) {
            for (Page page : pages) {
                adapter.detachPage(page.row, page.column);
            }
            pages.clear();
            adapter.commitPages();
            updateBackground();
            requestLayout();
            return;
        }
        currentRow = clamp(currentRow, 0, rowCount - 1);
        currentColumn = clamp(currentColumn, 0, Math.max(0, adapter.getColumnCount(currentRow) - 1));

        // The wanted window: the current page first, then its row, then the other rows.
        List<int[]> wanted = new ArrayList<int[]>();
        int columnCount = adapter.getColumnCount(currentRow);
        if (columnCount > 0) {
            wanted.add(new int[] {currentRow, currentColumn});
        }
        for (int c = currentColumn - offscreenPageCount; c <= currentColumn + offscreenPageCount; c++) {
            if (c != currentColumn && c >= 0 && c < columnCount) {
                wanted.add(new int[] {currentRow, c});
            }
        }
        for (int distance = 1; distance <= offscreenPageCount; distance++) {
            int[] rows = {currentRow + distance, currentRow - distance};
            for (int r : rows) {
                if (r >= 0 && r < rowCount && adapter.getColumnCount(r) > 0) {
                    wanted.add(new int[] {r, 0});
                }
            }
        }

        for (Page page : pages) {
            if (!contains(wanted, page.row, page.column)) {
                adapter.detachPage(page.row, page.column);
            }
        }
        pages.clear();
        for (int[] position : wanted) {
            Fragment fragment = adapter.attachPage(this, position[0], position[1]);
            if (fragment != null) {
                pages.add(new Page(position[0], position[1], fragment));
            }
        }
        adapter.commitPages();

        for (int i = 0; i < getChildCount(); i++) {
            applyVisibility(getChildAt(i));
        }
        updateBackground();
        requestLayout();
        invalidate();
    }

    private static boolean contains(List<int[]> positions, int row, int column) {
        for (int[] position : positions) {
            if (position[0] == row && position[1] == column) {
                return true;
            }
        }
        return false;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private Page pageOf(View child) {
        for (Page page : pages) {
            if (page.fragment.getView() == child) {
                return page;
            }
        }
        return null;
    }

    private void applyVisibility(View child) {
        Page page = pageOf(child);
        if (page != null) {
            boolean current = page.row == currentRow && page.column == currentColumn;
            child.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateBackground() {
        Drawable background = null;
        if (adapter != null && adapter.getRowCount() > 0) {
            ImageReference reference = adapter.getBackground(currentRow, currentColumn);
            if (reference != null) {
                background = reference.loadDrawable(getContext());
            }
        }
        setBackground(background != null ? background : layoutBackground);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        applyVisibility(child);
    }

    // ---- measure and layout -------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int pageHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            Page page = pageOf(child);
            int left = getPaddingLeft();
            int top = getPaddingTop();
            if (page != null) {
                left += (page.column - currentColumn) * pageWidth;
                top += (page.row - currentRow) * pageHeight;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    // ---- drags --------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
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
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    finishDrag(event.getX() - downX, event.getY() - downY);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Pages stay still while the finger moves; only on release does this stub jump a whole page,
     * and only once the drag covers at least a sixth of the pager's width or height. The library's
     * GridViewPager instead scrolls its pages along with the finger and settles them with an
     * animation.
     */
    private void finishDrag(float dx, float dy) {
        if (adapter == null) {
            return;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (Math.abs(dx) >= Math.max(touchSlop, getWidth() / 6f)) {
                setCurrentItem(currentRow, currentColumn + (dx < 0 ? 1 : -1));
            }
        } else if (Math.abs(dy) >= Math.max(touchSlop, getHeight() / 6f)) {
            int row = currentRow + (dy < 0 ? 1 : -1);
            if (row >= 0 && row < adapter.getRowCount()) {
                setCurrentItem(row, 0);
            }
        }
    }
}
