// A small stand-in for the outside ListAdapterView library, which no registry serves. It keeps
// only what this project uses: rows or grid cells from a ListAdapter, a top and a bottom bar, the
// header space and item clicks.
package com.uncopt.android.widget.listadapterview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.Collections;
import java.util.List;

/**
 * List or grid of the views made by a {@link ListAdapter}, with optional top and bottom bars and a
 * header space above the first row. Subclasses tune it through the protected hooks.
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

    private final int mRowLayoutRes;
    private final int mCellLayoutRes;
    private final int mTopBarLayoutRes;
    private final int mBottomBarLayoutRes;
    private final boolean mSmallerHeadersInList;
    private final int mHeaderHeight;

    /** The top bar, inflated from the top bar layout; null while there is none. */
    protected View mTopBar;

    private OnItemClickListener mOnItemClickListener;

    public ListAdapterView(Context context, int rowLayoutRes, int cellLayoutRes, int topBarLayoutRes,
            int bottomBarLayoutRes, boolean smallerHeadersInList, int headerHeight) {
        super(context);
        mRowLayoutRes = rowLayoutRes;
        mCellLayoutRes = cellLayoutRes;
        mTopBarLayoutRes = topBarLayoutRes;
        mBottomBarLayoutRes = bottomBarLayoutRes;
        mSmallerHeadersInList = smallerHeadersInList;
        mHeaderHeight = headerHeight;
    }

    public ListAdapter getAdapter() {
        throw new UnsupportedOperationException("[screens]");
    }

    /**
     * @param listener the click handler; null disables item clicks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setHeaderHeight(int height) {
        throw new UnsupportedOperationException("[screens]");
    }

    public int getHeaderSize(int max) {
        throw new UnsupportedOperationException("[screens]");
    }

    public void setHeaderSizeZero() {
        throw new UnsupportedOperationException("[screens]");
    }

    public int getHeaderMaxSize() {
        throw new UnsupportedOperationException("[screens]");
    }

    public void setScrollAmount(int amount) {
        throw new UnsupportedOperationException("[screens]");
    }

    /** Whether the item at this position can be checked. */
    protected boolean canCheck(int position) {
        return false;
    }

    /** Whether the adapter's items are shown as grid cells rather than rows. */
    protected boolean isGrid(ListAdapter adapter) {
        return false;
    }

    /** Whether rows and cells are mixed. */
    protected boolean isMixed(ListAdapter adapter) {
        return false;
    }

    protected boolean disableOverscrollGlowWhenHasBar() {
        return false;
    }

    /** Positions of the cells that take the whole width in a grid. */
    protected List<Integer> getFullWidthCellPositions(ListAdapter adapter) {
        return Collections.emptyList();
    }

    protected boolean hasTopBar(ListAdapter adapter) {
        return false;
    }

    protected boolean hasBottomBar(ListAdapter adapter) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        throw new UnsupportedOperationException("[screens]");
    }
}
