package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import fr.talrira.core.NotNull;
import fr.talrira.core.types.Item;

/**
 * Pager under the map whose pages are centred (its layout pads it and lets the neighbours show
 * in the padding); its current item is -1 when it shows no page.
 */
public class CenteredViewPager extends ViewPagerCopy {
    private Item.Overview mCurrentOverview;

    public CenteredViewPager(@NotNull final Context context) {
        super(context);
    }

    public CenteredViewPager(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    /** @return the current page, or -1 without an adapter or pages. */
    @Override
    public int getCurrentItem() {
        return getAdapter() == null || getAdapter().getCount() == 0 ? -1 : super.getCurrentItem();
    }

    /** Shows the page at index, which holds the given overview, without animation. */
    public void setCurrentItem(final int index, @NotNull final Item.Overview item) {
        mCurrentOverview = item;
        setCurrentItem(index, false);
    }

    /** @return the overview of the last {@link #setCurrentItem(int, Item.Overview)}, or null. */
    public Item.Overview getCurrentOverview() {
        return mCurrentOverview;
    }
}
