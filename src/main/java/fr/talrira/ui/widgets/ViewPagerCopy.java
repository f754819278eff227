package fr.talrira.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import fr.talrira.core.NotNull;

/**
 * ViewPager base of the map pagers, with its own page change listener type.
 */
public class ViewPagerCopy extends ViewPager {

    /** Page changes of a {@link ViewPagerCopy}. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float offset, int px);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPagerCopy(@NotNull final Context context) {
        super(context);
    }

    public ViewPagerCopy(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }
}
