/*
 * Undoes the detail view that ItemClickListener opened when back is pressed while its child pager
 * is showing: it restores the hint text, returns the flipper to the child saved before opening,
 * hides the pager, unlocks the fragment's options and posts a navigation event for the listing.
 */
package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.Events;
import fr.talrira.core.types.Item;
import fr.talrira.ui.activities.MainActivity;

class ItemBackPressedListener
        implements MainActivity.OnBackPressedListener {
    final MainActivity activity;
    final int previous;
    final ItemClickListener parent;

    @Override
    public boolean onBackPressed() {
        final boolean backPressed = parent.flipper.getCurrentView() == parent.childPager;
        if (backPressed) {
            if ((parent.tv != null) && (parent.tv.getText().length() > 0)) {
                parent.tv.setVisibility(View.VISIBLE);
            }

            // Unregistered here so this listener handles only one back press.
            activity.setOnBackPressedListener(null);

            parent.flipper.setDisplayedChild(previous);
            parent.listingView.onFlipperChildChanged(false);

            parent.childAdapter.hide(parent.childPager);

            parent.fragment.setOptionsLocked(false);

            Events.MAIN.post(new Item.NavigationEvent(parent.listing));
        }

        // False when details aren't showing, so the activity handles back itself.
        return backPressed;
    }

    ItemBackPressedListener(ItemClickListener parent, MainActivity activity, int previous) {
        this.parent = parent;
        this.activity = activity;
        this.previous = previous;
    }
}
