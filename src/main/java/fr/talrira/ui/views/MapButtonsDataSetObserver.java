/*
 * Keeps the map's three buttons in line with the listing each time its data changes: the center
 * button gets a fresh click listener, and the two fit buttons are shown and wired unless there is
 * nothing to fit. Invalidation leaves the buttons as they are.
 */
package fr.talrira.ui.views;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;

import fr.talrira.core.Selection;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.ui.widgets.AbstractFullMapView;

import java.util.List;

class MapButtonsDataSetObserver extends DataSetObserver {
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
        // Only the first page counts, so the listing must have at least one page.
        final List<? extends Item.Overview> overviews = listing.getPages().get(0).getContent();

        centerMap.setOnClickListener(new CenterMapClickListener(this));

        // The fit buttons hide only when the page is empty, the view isn't around me and no route
        // section is selected.
        if (overviews.isEmpty() && !aroundMe && Selection.MANAGER.getRouteSection() == null) {
            fitToPins.setVisibility(View.GONE);
            fitToPinsAndLocation.setVisibility(View.GONE);
        }
        else {
            // Around me leaves only the fit-to-pins-and-location button visible.
            fitToPins.setVisibility(aroundMe ? View.GONE : View.VISIBLE);
            fitToPinsAndLocation.setVisibility(View.VISIBLE);

            fitToPins.setOnClickListener(new FitToPinsClickListener(this));

            fitToPinsAndLocation.setOnClickListener(new FitToPinsAndLocationClickListener(this));
        }
    }

    MapButtonsDataSetObserver(ListingView listingView, Listing.Detailed listing, ImageView centerMap, AbstractFullMapView mapView,
            boolean aroundMe, View fitToPins, View fitToPinsAndLocation) {
        this.listingView = listingView;
        this.listing = listing;
        this.centerMap = centerMap;
        this.mapView = mapView;
        this.aroundMe = aroundMe;
        this.fitToPins = fitToPins;
        this.fitToPinsAndLocation = fitToPinsAndLocation;
    }
}
