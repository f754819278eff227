/*
 * Handles taps in a listing. A tapped overview that has a detailed view opens in the child pager
 * at the flipper's last child, and a back listener is installed to undo it. Any other overview
 * starts an overview request instead: the top bar spins and taps are switched off until
 * ItemRestoreRunnable restores them. Both helper classes read this listener's fields directly.
 */
package fr.talrira.ui.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.WithDetailedView;
import fr.talrira.ui.activities.MainActivity;
import fr.talrira.ui.fragments.ItemFragment;

class ItemClickListener implements ListAdapterView.OnItemClickListener {
    final ViewPager childPager;
    final ListingView.ChildPagerAdapter childAdapter;
    final ViewFlipper flipper;
    final ListingView.Adapter adapter;
    final ItemFragment fragment;
    final Listing.Detailed listing;
    final TextView tv;
    final ListAdapterView adapterView;
    final ListingView listingView;

    @Override
    public boolean onItemClick(@NotNull final ListAdapterView parent, @NotNull final View view, final int position, final long id) {

        // The hint text is hidden while an item is handled; the back listener shows it again only
        // if it has text.
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }

        final Object item = parent.getAdapter().getItem(position);
        final boolean ret = item instanceof Item.Overview;

        if (ret) {
            if (item instanceof WithDetailedView) {
                // Saved both on the listing view and in the back listener, so back can return to
                // this child.
                final int previous = listingView.mPrevious = flipper.getDisplayedChild();

                final int selected = childAdapter.show(childPager, adapter, (Item.Overview)item);

                // Math.max clamps any negative result, such as -1, to the first page.
                childPager.setCurrentItem(Math.max(0, selected));

                // The child pager is expected to be the flipper's last child;
                // ItemBackPressedListener checks for it by identity.
                flipper.setDisplayedChild(flipper.getChildCount() - 1);

                listingView.onFlipperChildChanged(true);

                fragment.setOptionsLocked(true);

                final MainActivity activity = (MainActivity)fragment.getActivity();
                assert activity != null;

                activity.setOnBackPressedListener(new ItemBackPressedListener(this, activity, previous));
            }
            else {
                final Item.Overview overview = (Item.Overview)item;

                Events.MAIN.post(ListingView.UpdateBarStartEvent.INSTANCE);

                // Restores this listener once the overview request is done
                final Runnable callback = new ItemRestoreRunnable(this, this);

                // Further taps are ignored until the request ends; the same runnable is passed for
                // both callback arguments.
                adapterView.setOnItemClickListener(null);

                Events.MAIN.post(new Item.OverviewEvent(
                        overview, listing, callback, callback));
            }
        }

        // True only when the tapped item was an overview.
        return ret;
    }

    ItemClickListener(ListingView listingView, TextView tv, ViewFlipper flipper, ListingView.ChildPagerAdapter childAdapter,
            ViewPager childPager, ListingView.Adapter adapter, ItemFragment fragment, Listing.Detailed listing,
            ListAdapterView adapterView) {
        this.listingView = listingView;
        this.tv = tv;
        this.flipper = flipper;
        this.childAdapter = childAdapter;
        this.childPager = childPager;
        this.adapter = adapter;
        this.fragment = fragment;
        this.listing = listing;
        this.adapterView = adapterView;
    }
}
