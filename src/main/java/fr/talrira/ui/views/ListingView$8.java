package fr.talrira.ui.views;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;

import fr.talrira.core.Selection;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.ui.widgets.AbstractFullMapView;

import java.util.List;

/**
 * Refreshes the map controls each time the listing data changes. Invalidation is ignored.
 */
class ListingView$8 extends DataSetObserver {
    final Listing.Detailed listing;
    final ImageView centerMap;
    final AbstractFullMapView mapView;
    final boolean aroundMe;
    final View fitToPins;
    final View fitToPinsAndLocation;
    final ListingView listingView;

    @Override
    public void onInvalidated() {
        // Do nothing
    }

    @Override
    public void onChanged() {
        // Only the first page is read, so the listing must hold at least one page.
        final List<? extends Item.Overview> overviews = listing.getPages().get(0).getContent();

        // Reattached on every change. The listener keeps no state of its own.
        centerMap.setOnClickListener(new ListingView$8$1(this));

        // Both fit buttons hide only when there are no items, the view is not in around-me mode,
        // and no route section is selected.
        if (overviews.isEmpty() && !aroundMe && Selection.MANAGER.getRouteSection() == null) {
            fitToPins.setVisibility(View.GONE);
            fitToPinsAndLocation.setVisibility(View.GONE);
        }
        else {
            // In around-me mode, only the pins-and-location fit is offered.
            fitToPins.setVisibility(aroundMe ? View.GONE : View.VISIBLE);
            fitToPinsAndLocation.setVisibility(View.VISIBLE);

            fitToPins.setOnClickListener(new ListingView$8$2(this));

            fitToPinsAndLocation.setOnClickListener(new ListingView$8$3(this));
        }
    }

    ListingView$8(ListingView listingView, Listing.Detailed detailed, ImageView imageView, AbstractFullMapView fullMapView,
            boolean flag, View view, View view1) {
        this.listingView = listingView;
        listing = detailed;
        centerMap = imageView;
        mapView = fullMapView;
        aroundMe = flag;
        fitToPins = view;
        fitToPinsAndLocation = view1;
    }
}
