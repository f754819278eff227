package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import fr.talrira.core.NotNull;
import fr.talrira.core.types.Item;

/**
 * Pager under the map whose pages are centred; its current item is -1 when it shows no page.
 */
public class CenteredViewPager extends ViewPagerCopy {

    public CenteredViewPager(@NotNull final Context context) {
        super(context);
    }

    public CenteredViewPager(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page at index, which holds the given overview. */
    public void setCurrentItem(final int index, @NotNull final Item.Overview item) {
        throw new UnsupportedOperationException("[map]");
    }
}
