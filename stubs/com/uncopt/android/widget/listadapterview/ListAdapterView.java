// A small stand-in for the outside ListAdapterView library, which no registry serves. It keeps
// only what this project uses: rows or grid cells from a ListAdapter, a top and a bottom bar, the
// header space, vertical scrolling (with pull to refresh) and item clicks.
package com.uncopt.android.widget.listadapterview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List or grid of the views made by a {@link ListAdapter}, with optional top and bottom bars and a
 * header space above them. Rows, cells and bars are direct children, laid out top to bottom:
 * header space, top bar, rows (or cells, as many per line as 150 dp fit), bottom bar. The view
 * scrolls itself; dragging down past the top performs a click on the top bar. Subclasses tune it
 * through the protected hooks.
 */
public class ListAdapterView extends ViewGroup {

    /**
     * Handles a click on an item.
     */
    public interface OnItemClickListener {
        /**
         * @return true when the click was handled.
         */
        boolean onItemClick(ListAdapterView parent, View view, int position, long id);
    }

    private static final int CELL_MIN_WIDTH_DP = 150;
    private static final int PULL_TO_REFRESH_DP = 64;

    private int mHeaderHeight;

    /** The top bar, inflated from the top bar layout; null when there is none. */
    protected View mTopBar;
    /** The bottom bar, inflated from the bottom bar layout; null when there is none. */
    protected View mBottomBar;

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private final List<View> mItemViews = new ArrayList<View>();
    private final List<Integer> mItemTypes = new ArrayList<Integer>();
    private final List<Line> mLines = new ArrayList<Line>();
    private int mColumns = 1;
    /** Height of everything including the header space; -1 before the first layout. */
    private int mContentHeight = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    private final OnClickListener mRowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = mItemViews.indexOf(v);
            final OnItemClickListener listener = mOnItemClickListener;
            if (listener != null && position >= 0 && mAdapter != null) {
                listener.onItemClick(ListAdapterView.this, v, position, mAdapter.getItemId(position));
            }
        }
    };

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private int mPull;

    /**
     * @param rowLayoutRes         unused by this stand-in (rows come from the adapter).
     * @param cellLayoutRes        unused by this stand-in (cells come from the adapter).
     * @param topBarLayoutRes      layout of the top bar, 0 for none.
     * @param bottomBarLayoutRes   layout of the bottom bar, 0 for none.
     * @param smallerHeadersInList unused by this stand-in.
     * @param headerHeight         empty space above the first row, in px.
     */
    public ListAdapterView(Context context, int rowLayoutRes, int cellLayoutRes, int topBarLayoutRes,
            int bottomBarLayoutRes, boolean smallerHeadersInList, int headerHeight) {
        super(context);
        mHeaderHeight = Math.max(0, headerHeight);
        final LayoutInflater inflater = LayoutInflater.from(context);
        mTopBar = topBarLayoutRes == 0 ? null : inflater.inflate(topBarLayoutRes, this, false);
        mBottomBar = bottomBarLayoutRes == 0 ? null : inflater.inflate(bottomBarLayoutRes, this, false);
        mScroller = new OverScroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the adapter's views and follows its changes.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mItemViews.clear();
        mItemTypes.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    /**
     * @param listener the click handler; null disables item clicks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        for (View view : mItemViews) {
            view.setClickable(listener != null);
        }
    }

    public void setHeaderHeight(int height) {
        if (height != mHeaderHeight) {
            mHeaderHeight = Math.max(0, height);
            requestLayout();
        }
    }

    /**
     * @return the part of the header space still showing, within 0..max.
     */
    public int getHeaderSize(int max) {
        return Math.max(0, Math.min(max, mHeaderHeight - getScrollY()));
    }

    /** Scrolls the header space out of view. */
    public void setHeaderSizeZero() {
        if (getScrollY() < mHeaderHeight) {
            scrollToClamped(mHeaderHeight);
        }
    }

    public int getHeaderMaxSize() {
        return mHeaderHeight;
    }

    public void setScrollAmount(int amount) {
        scrollToClamped(amount);
    }

    /** Whether the item at this position can be checked. */
    protected boolean canCheck(int position) {
        return false;
    }

    /** Whether the adapter's items are shown as grid cells rather than rows. */
    protected boolean isGrid(ListAdapter adapter) {
        return false;
    }

    /** Whether a grid mixes cells with full-width items (see getFullWidthCellPositions). */
    protected boolean isMixed(ListAdapter adapter) {
        return false;
    }

    /** Unused by this stand-in, which draws no overscroll glow. */
    protected boolean disableOverscrollGlowWhenHasBar() {
        return false;
    }

    /** Positions of the cells that take the whole width in a mixed grid. */
    protected List<Integer> getFullWidthCellPositions(ListAdapter adapter) {
        return Collections.emptyList();
    }

    protected boolean hasTopBar(ListAdapter adapter) {
        return false;
    }

    protected boolean hasBottomBar(ListAdapter adapter) {
        return false;
    }

    /** Replaces the children with the bars and the adapter's current views. */
    private void rebuild() {
        final List<View> oldViews = new ArrayList<View>(mItemViews);
        final List<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
        mItemViews.clear();
        mItemTypes.clear();
        removeAllViews();
        final ListAdapter adapter = mAdapter;
        if (adapter == null) {
            return;
        }
        if (mTopBar != null && hasTopBar(adapter)) {
            addView(mTopBar);
        }
        final int count = adapter.getCount();
        for (int position = 0; position < count; position++) {
            final int type = adapter.getItemViewType(position);
            final View convert = position < oldViews.size() && oldTypes.get(position) == type
                    ? oldViews.get(position) : null;
            final View view = adapter.getView(position, convert, this);
            final ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view.setOnClickListener(mRowClickListener);
            view.setClickable(mOnItemClickListener != null);
            mItemViews.add(view);
            mItemTypes.add(type);
            addView(view);
        }
        if (mBottomBar != null && hasBottomBar(adapter)) {
            addView(mBottomBar);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final ListAdapter adapter = mAdapter;
        final boolean grid = adapter != null && isGrid(adapter);
        final List<Integer> fullWidth = grid && isMixed(adapter)
                ? getFullWidthCellPositions(adapter) : Collections.<Integer>emptyList();
        final int cellMin = Math.round(CELL_MIN_WIDTH_DP * getResources().getDisplayMetrics().density);
        mColumns = grid ? Math.max(1, width / Math.max(1, cellMin)) : 1;

        mLines.clear();
        addLine(mTopBar, width);
        Line cells = null;
        for (int position = 0; position < mItemViews.size(); position++) {
            final View view = mItemViews.get(position);
            if (view.getVisibility() == GONE) {
                continue;
            }
            if (!grid || (fullWidth != null && fullWidth.contains(position))) {
                cells = null;
                addLine(view, width);
            } else {
                if (cells == null || cells.views.size() == mColumns) {
                    cells = new Line(true);
                    mLines.add(cells);
                }
                cells.views.add(view);
            }
        }
        addLine(mBottomBar, width);

        int total = mHeaderHeight;
        for (Line line : mLines) {
            if (line.cells) {
                measureCells(line, width);
            }
            total += line.height;
        }
        final int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? total : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** Adds a full-width line for the view when it is a visible child of this view. */
    private void addLine(View view, int width) {
        if (view != null && view.getParent() == this && view.getVisibility() != GONE) {
            final Line line = new Line(false);
            line.views.add(view);
            line.height = measureAt(view, width, -1);
            mLines.add(line);
        }
    }

    /** Measures each cell at its column's width and gives every cell of the line its height. */
    private void measureCells(Line line, int width) {
        int height = 0;
        for (int column = 0; column < line.views.size(); column++) {
            height = Math.max(height, measureAt(line.views.get(column), columnWidth(column, width), -1));
        }
        for (int column = 0; column < line.views.size(); column++) {
            final View view = line.views.get(column);
            if (view.getMeasuredHeight() != height) {
                measureAt(view, columnWidth(column, width), height);
            }
        }
        line.height = height;
    }

    private int columnWidth(int column, int width) {
        return (column + 1) * width / mColumns - column * width / mColumns;
    }

    /** Measures at exactly width, and at exactly height (or its own height when height is -1). */
    private static int measureAt(View view, int width, int height) {
        final LayoutParams lp = view.getLayoutParams();
        final int heightSpec = height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        return view.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        int y = mHeaderHeight;
        for (Line line : mLines) {
            for (int column = 0; column < line.views.size(); column++) {
                final View view = line.views.get(column);
                final int left = line.cells ? column * width / mColumns : 0;
                view.layout(left, y, left + view.getMeasuredWidth(), y + line.height);
            }
            y += line.height;
        }
        mContentHeight = y;
        if (getScrollY() > maxScroll()) {
            scrollTo(0, maxScroll());
        }
    }

    /** The content can scroll to its end, and always far enough to hide the header space. */
    private int maxScroll() {
        return Math.max(0, Math.max(mContentHeight - getHeight(), mHeaderHeight));
    }

    private void scrollToClamped(int y) {
        final int max = mContentHeight < 0 ? Integer.MAX_VALUE : maxScroll();
        scrollTo(0, Math.max(0, Math.min(max, y)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The parent places what shows through the header space (the map) on layout.
        final ViewParent parent = getParent();
        if (parent != null && mHeaderHeight > 0 && (t < mHeaderHeight || oldt < mHeaderHeight)) {
            parent.requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev.getY());
                if (mDragging) {
                    final int dy = Math.round(mLastY - ev.getY());
                    mLastY = ev.getY();
                    if (dy < 0 && getScrollY() == 0) {
                        mPull -= dy;
                    } else {
                        scrollToClamped(getScrollY() + dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    final float pullMin = PULL_TO_REFRESH_DP * getResources().getDisplayMetrics().density;
                    if (mPull > pullMin && mTopBar != null && mTopBar.getParent() == this) {
                        mTopBar.performClick();
                    } else if (mVelocityTracker != null) {
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                        final int velocity = (int) mVelocityTracker.getYVelocity();
                        if (Math.abs(velocity) > mMinFling) {
                            mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
                            postInvalidateOnAnimation();
                        }
                    }
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void startGesture(float y) {
        mDownY = mLastY = y;
        mPull = 0;
        mDragging = !mScroller.isFinished();
        mScroller.abortAnimation();
    }

    private void startDragIfMoved(float y) {
        if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
            mDragging = true;
            mLastY = y;
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void endGesture() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollToClamped(mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /** One line of the layout: a row or bar, or up to mColumns grid cells. */
    private static final class Line {
        final boolean cells;
        final List<View> views = new ArrayList<View>(2);
        int height;

        Line(boolean cells) {
            this.cells = cells;
        }
    }
}
