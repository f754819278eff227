/*
 * Back-button hook installed when a marker opens the detail pager. It undoes that step by
 * unregistering itself, restoring the flipper child shown before, hiding the detail pager,
 * unlocking the fragment's options and posting a navigation event for the listing.
 */
package fr.talrira.ui.views;

import fr.talrira.core.Events;
import fr.talrira.core.types.Item;
import fr.talrira.ui.activities.MainActivity;

class MarkerBackPressedListener implements MainActivity.OnBackPressedListener {
    final MarkerClickListener markerListener;
    final MainActivity activity;
    final int previous;

    MarkerBackPressedListener(MarkerClickListener markerListener, MainActivity activity, int previous) {
        this.markerListener = markerListener;
        this.activity = activity;
        this.previous = previous;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the detail pager is the flipper's current view;
        // otherwise it returns false and changes nothing.
        boolean ret = markerListener.flipper.getCurrentView() == markerListener.childPager;
        if (ret) {
            activity.setOnBackPressedListener(null);
            markerListener.flipper.setDisplayedChild(previous);
            markerListener.listingView.onFlipperChildChanged(false);
            markerListener.childAdapter.hide(markerListener.childPager);
            markerListener.fragment.setOptionsLocked(false);
            Events.MAIN.post(new Item.NavigationEvent(markerListener.listing));
        }
        return ret;
    }
}
