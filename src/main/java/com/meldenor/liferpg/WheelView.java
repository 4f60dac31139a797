/*
 * Keeps a current index for a WheelViewAdapter and lays out exactly VISIBLE_ROWS children around
 * it. Every change of index goes through moveTo, which clamps, rebuilds the rows and notifies
 * listeners. rebuildRows recycles the old children, keeping item views and empty views in separate
 * pools. Touch input arrives through onTouchEvent: the GestureDetector records a fling while drag
 * and tap turn finger positions into calls to moveTo.
 */
package com.meldenor.liferpg;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.meldenor.liferpg.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. It shows VISIBLE_ROWS rows of adapter item views: the current item in
 * the middle (under a translucent highlight) and its neighbours above and below, with empty items
 * past the ends. Every row is ROW_HEIGHT_DP high, so the rows need no layout pass to be known.
 * <p>
 * Dragging moves the current item by one row per row height of finger travel, rounded to the
 * nearest row (finger up gives higher indexes). A fling adds one more row per
 * FLING_ROWS_PER_SECOND rows per second of speed. Tapping a row above or below the middle makes
 * its item current.
 */
public class WheelView extends LinearLayout {

    /** Number of rows shown: two above the current item, the current item, two below */
    private static final int VISIBLE_ROWS = 5;

    /** Height of one row in dp; in pixels it is ROW_HEIGHT_DP * density, rounded */
    private static final int ROW_HEIGHT_DP = 40;

    /** Fling speed, in rows per second, that adds one row to the move */
    private static final int FLING_ROWS_PER_SECOND = 25;

    /** Most rows a fling may add */
    private static final int MAX_FLING_ROWS = 10;

    /** Translucent colour laid over the current row */
    private static final int CENTER_ROW_COLOR = 0x3370A0D0;

    private WheelViewAdapter viewAdapter;
    /**
     * Index of the middle row. Once an adapter is set, clamp keeps it within 0..count-1; before
     * that it only has to be non-negative.
     */
    private int currentItem = 0;

    /**
     * Row height in pixels, at least 1, so the divisions in drag, tap and onFling never divide by
     * zero.
     */
    private final int rowHeight;
    private final int touchSlop;
    private final Paint centerPaint = new Paint();
    private GestureDetector gestureDetector;

    // Touch state
    private float downY;
    /**
     * Current item at ACTION_DOWN. drag measures every move from here, so repeated MOVE events set
     * the position rather than add to it.
     */
    private int downItem;
    private boolean dragging;
    /**
     * Set by onFling while the gesture runs, reset on ACTION_DOWN, and added to the position on
     * ACTION_UP.
     */
    private int flingRows;

    /** Child views that currently show an empty item */
    private final List<View> emptyRows = new ArrayList<View>();

    private final List<OnWheelChangedListener> changingListeners =
            new ArrayList<OnWheelChangedListener>();

    /**
     * Example: the count drops from 10 to 4 while item 7 is current; clamp gives 3, the rows are
     * rebuilt and listeners hear 7 to 3. If the index is unchanged, the rows are still rebuilt but
     * no listener is told.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int old = currentItem;
            currentItem = clamp(currentItem);
            rebuildRows();
            if (old != currentItem) {
                notifyChangingListeners(old, currentItem);
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. At density 1.5 this gives 60 + 0.5, so 60; at density 0.75
        // it gives 30.5, truncated to 30.
        rowHeight = Math.max(1, (int) (ROW_HEIGHT_DP * density + 0.5f));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        centerPaint.setColor(CENTER_ROW_COLOR);
        centerPaint.setStyle(Paint.Style.FILL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector tracking the gesture, so it can
                // report a fling when the finger lifts.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Finger moving up (negative velocity) goes to higher indexes.
                int rows = (int) (-velocityY / (FLING_ROWS_PER_SECOND * rowHeight));
                // With rowHeight 60 one row needs 1500 px/s. A velocityY of -3000 gives 2 rows
                // forward, and -20000 gives 13, limited to 10. The cast truncates toward zero, so
                // anything slower than 1500 px/s adds nothing.
                flingRows = Math.max(-MAX_FLING_ROWS, Math.min(MAX_FLING_ROWS, rows));
                return true;
            }
        });
        // With long press off, holding the finger still never turns the gesture into a long press.
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Sets the adapter and shows its items around the current one.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The old adapter is detached so that its later data changes no longer rebuild this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        // The old adapter's views are dropped here so that rebuildRows cannot hand them to the new
        // adapter as views to reuse.
        removeAllViews();
        emptyRows.clear();
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // The index is re-clamped against the new count, which also applies an index stored by
        // setCurrentItem while there was no adapter.
        currentItem = clamp(currentItem);
        rebuildRows();
    }

    /**
     * @return the index of the current item
     */
    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item, clamped to 0..count-1. Changing listeners hear of a change.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null) {
            // Without an adapter the index is only stored; nothing is redrawn and no listener is
            // told until an adapter arrives.
            currentItem = Math.max(0, index);
            return;
        }
        moveTo(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    /**
     * @return index limited to 0..count-1 (0 when there are no items)
     */
    private int clamp(int index) {
        // With 5 items, -3 becomes 0, 9 becomes 4 and 2 stays 2. Without an adapter only negatives
        // are lifted to 0.
        int count = getItemsCount();
        if (viewAdapter == null) {
            return Math.max(0, index);
        }
        if (count <= 0 || index < 0) {
            return 0;
        }
        return Math.min(index, count - 1);
    }

    /**
     * Moves to index (clamped), redraws the rows and tells the changing listeners.
     */
    private void moveTo(int index) {
        int newItem = clamp(index);
        // drag calls this on every MOVE event, so an unchanged target costs nothing and causes no
        // repeated notification.
        if (newItem == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = newItem;
        rebuildRows();
        notifyChangingListeners(old, newItem);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // Iterating over a copy lets a listener add listeners while being notified without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener
                : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /**
     * Refills the rows from the adapter, reusing the old item and empty views.
     */
    private void rebuildRows() {
        // Children are sorted by kind so that a view that showed an empty row is only reused as an
        // empty row, and an item view only as an item.
        List<View> itemPool = new ArrayList<View>();
        List<View> emptyPool = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (emptyRows.contains(child)) {
                emptyPool.add(child);
            } else {
                itemPool.add(child);
            }
        }
        removeAllViews();
        emptyRows.clear();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Example with 3 items and item 0 current: the indexes run -2..2, so the top two rows are
        // empty and items 0, 1 and 2 fill the rest. With item 2 current they run 0..4, and the
        // last two rows are empty.
        int first = currentItem - VISIBLE_ROWS / 2;
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int index = first + i;
            View view = null;
            if (index >= 0 && index < count) {
                // A null from the adapter, such as for an index out of range, makes the row an
                // empty one.
                view = viewAdapter.getItem(index, take(itemPool), this);
            }
            boolean empty = view == null;
            if (empty) {
                view = viewAdapter.getEmptyItem(take(emptyPool), this);
            }
            // The fallback view keeps exactly VISIBLE_ROWS children, so the middle row is always
            // child 2, which getCenterRowTop depends on.
            if (view == null) {
                view = new View(getContext());
            }
            // addView throws if the view still has a parent, so a view the adapter returns already
            // attached elsewhere is detached first.
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            // The adapter's width is kept, but the height is always forced to rowHeight so rows
            // line up with the drag and tap arithmetic.
            int width = view.getLayoutParams() != null
                    ? view.getLayoutParams().width : LayoutParams.WRAP_CONTENT;
            LayoutParams params = new LayoutParams(width, rowHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(view, params);
            if (empty) {
                emptyRows.add(view);
            }
        }
    }

    private static View take(List<View> pool) {
        // Taking from the end avoids shifting the rest of the list.
        return pool.isEmpty() ? null : pool.remove(pool.size() - 1);
    }

    /**
     * @return the top of the current row: the laid-out middle child, or where it will be
     */
    private int getCenterRowTop() {
        // Child 2 is the middle row only because rebuildRows always adds VISIBLE_ROWS children.
        View center = getChildCount() > VISIBLE_ROWS / 2 ? getChildAt(VISIBLE_ROWS / 2) : null;
        if (center != null && center.getHeight() > 0) {
            return center.getTop();
        }
        // Before layout the position is computed instead: with top padding 0 and rowHeight 60 the
        // middle row starts at 2 * 60 = 120.
        return getPaddingTop() + (VISIBLE_ROWS / 2) * rowHeight;
    }

    /**
     * Draws the current-row highlight over the rows, whose item views have solid backgrounds.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The highlight is drawn after the children so it lies over them.
        super.dispatchDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        int top = getCenterRowTop();
        canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + rowHeight,
                centerPaint);
    }

    /**
     * Intercepting from the first event sends the whole gesture to onTouchEvent, so item views get
     * no touches while the wheel is enabled and has an adapter.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The wheel handles every touch on its rows itself.
        return isEnabled() && viewAdapter != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The reset happens before the detector sees the down event, so a fling from an
            // earlier gesture cannot be applied to this one.
            flingRows = 0;
        }
        // The detector is fed before the switch, so on ACTION_UP onFling has already set flingRows
        // by the time it is read below.
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                dragging = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                drag(event.getY());
                return true;

            case MotionEvent.ACTION_UP:
                // The last finger position is applied before the fling, so the fling adds to where
                // the drag really ended.
                drag(event.getY());
                if (dragging) {
                    if (flingRows != 0) {
                        // Example: a drag ends on item 7 with flingRows 2, so the wheel moves to
                        // 9, clamped to the last item.
                        moveTo(currentItem + flingRows);
                    }
                    dragging = false;
                } else {
                    // A gesture that never left the touch slop counts as a click. performClick
                    // lets click listeners and accessibility see it, and tap then picks the row.
                    performClick();
                    tap(event.getY());
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves the item where the drag put it and applies no fling.
                dragging = false;
                return true;

            default:
                return true;
        }
    }

    /**
     * Follows the finger: one row per row height of travel from the down point, rounded.
     */
    private void drag(float y) {
        float dy = y - downY;
        if (!dragging) {
            // The wheel does not move until the finger travels more than touchSlop, so small
            // jitters during a tap do not drag it.
            if (Math.abs(dy) <= touchSlop) {
                return;
            }
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                // From this point the parent may not take the gesture back, even if the finger
                // then drifts sideways.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        float rows = -dy / rowHeight;
        // Rounds half away from zero. With rowHeight 60, dy -100 gives 1.67 rows, so 2; dy 80
        // gives -1.33 rows, so -1; dy -30 gives 0.5, so 1.
        int steps = (int) (rows >= 0 ? Math.floor(rows + 0.5f) : Math.ceil(rows - 0.5f));
        moveTo(downItem + steps);
    }

    /**
     * A tap on a row makes its item current.
     */
    private void tap(float y) {
        // Example with the middle row at 120 and rowHeight 60: y 50 gives floor(-70 / 60) = -2,
        // the top row; y 150 gives 0, the current row, where moveTo does nothing.
        int offset = (int) Math.floor((y - getCenterRowTop()) / rowHeight);
        // Touches in the padding beyond the five rows are ignored.
        if (Math.abs(offset) > VISIBLE_ROWS / 2) {
            return;
        }
        int index = currentItem + offset;
        // Tapping one of the empty rows past either end does nothing.
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        moveTo(index);
    }
}
