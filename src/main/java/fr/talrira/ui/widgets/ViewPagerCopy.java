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

    /**
     * Replaces the pager's listener by one that forwards to listener (null: none). Being an
     * overload of ViewPager's, a literal null must be cast.
     */
    public void setOnPageChangeListener(final ViewPagerCopy.OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float offset, final int px) {
                listener.onPageScrolled(position, offset, px);
            }

            @Override
            public void onPageSelected(final int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
