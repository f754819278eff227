/*
 * Handles clicks on map markers for a listing. A click on an unselected pin returns false and does
 * nothing here; a click on the already selected pin acts on the overview behind it. A
 * point-of-interest opens a dialog fragment for the current route section. An item with a detailed
 * view opens the detail pager in the flipper and installs a back-press handler to undo that.
 * Anything else posts an overview event, and marker clicks stay detached until a restore callback
 * attaches this listener again.
 */
package fr.talrira.ui.views;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ViewFlipper;

import fr.talrira.core.Events;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.Selection;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.Route;
import fr.talrira.core.types.WithDetailedView;
import fr.talrira.ui.activities.MainActivity;
import fr.talrira.ui.fragments.ItemFragment;
import fr.talrira.ui.fragments.PointOfInterestFragment;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.MapViewV2;

import java.util.Map;

class MarkerClickListener implements MapViewV2.OnMarkerClickListener<Map.Entry<String, Locations.Coordinates>> {
    final ListingView.MapAdapter mapAdapter;
    final AbstractFullMapView mapView;
    final ViewFlipper flipper;
    final ListingView.ChildPagerAdapter childAdapter;
    final Listing.Detailed listing;
    final ViewPager childPager;
    final ItemFragment fragment;
    final ListingView.ItemMapPagerAdapter mapPagerAdapter;
    final ListingView listingView;

    MarkerClickListener(ListingView listingView, ListingView.MapAdapter mapAdapter, ViewFlipper flipper, ListingView.ChildPagerAdapter childAdapter, ViewPager childPager, ListingView.ItemMapPagerAdapter mapPagerAdapter, ItemFragment fragment, Listing.Detailed listing, AbstractFullMapView mapView) {
        this.listingView = listingView;
        this.mapAdapter = mapAdapter;
        this.flipper = flipper;
        this.childAdapter = childAdapter;
        this.childPager = childPager;
        this.mapPagerAdapter = mapPagerAdapter;
        this.fragment = fragment;
        this.listing = listing;
        this.mapView = mapView;
    }

    @Override
    public boolean onMarkerItemClick(@NotNull Map.Entry<String, Locations.Coordinates> item, boolean alreadySelected) {
        Item.Overview load = this.mapAdapter.getItemOverview(item);
        // The return value equals alreadySelected, so only a repeat click on the selected pin is
        // reported as handled.
        boolean ret = alreadySelected;
        if (ret) {
            if (load instanceof Route.PointOfInterest.POIOverview) {
                Route.PointOfInterest poi = ((Route.PointOfInterest.POIOverview) load).poi;
                Route.Section section = Selection.MANAGER.getRouteSection();
                // Without a current route section, the point-of-interest click is still reported
                // as handled but opens nothing.
                if (section != null) {
                    Bundle args = new Bundle();
                    PointOfInterestFragment.saveToBundle(args, section, poi.getId());
                    FragmentManager fm = listingView.mFragment.getChildFragmentManager();
                    PointOfInterestFragment fragmentDialog = new PointOfInterestFragment();
                    fragmentDialog.setArguments(args);
                    fragmentDialog.show(fm, "POI_DIALOG");
                }
            } else if (load instanceof WithDetailedView) {
                // The flipper child shown before the switch is saved so the back-press handler can
                // return to it.
                listingView.mPrevious = flipper.getDisplayedChild();
                int index = childAdapter.show(childPager, mapPagerAdapter, load);
                // A negative index from show is clamped to the first page, e.g. -1 becomes 0.
                childPager.setCurrentItem(Math.max(0, index));
                // The detail pager is taken to be the flipper's last child.
                flipper.setDisplayedChild(flipper.getChildCount() - 1);
                listingView.onFlipperChildChanged(true);
                fragment.setOptionsLocked(true);
                MainActivity activity = (MainActivity) fragment.getActivity();
                assert activity != null;
                activity.setOnBackPressedListener(new MarkerBackPressedListener(this, activity, listingView.mPrevious));
            } else {
                Events.MAIN.post(ListingView.UpdateBarStartEvent.INSTANCE);
                Runnable restore = new MarkerRestoreRunnable(this, this);
                // Marker clicks are detached while the overview event is handled. The same restore
                // runnable is passed as both of the event's callbacks, so whichever one runs
                // attaches this listener again and posts the done event.
                this.mapView.setOnMarkerClickListener(null);
                Events.MAIN.post(new Item.OverviewEvent(load, this.listing, restore, restore));
            }
        }
        return ret;
    }
}
