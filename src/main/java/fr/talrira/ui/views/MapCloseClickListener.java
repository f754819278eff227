/*
 * Collapses a listing's map on tap, acting on the layout and map view it was built with: first the
 * map-and-list layout, then the map view's fullscreen state.
 */
package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.NotNull;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.MapAndListView;

/**
 * Closes the expanded map: it collapses within the map-and-list layout and leaves fullscreen.
 */
class MapCloseClickListener implements View.OnClickListener {
    final MapAndListView mapAndListView;
    final AbstractFullMapView mapView;
    final ListingView listingView;

    @Override
    public void onClick(@NotNull View v) {
        mapAndListView.setMapExpanded(false, true);
        // Clears the fullscreen flag and triggers onMapStateChanged(false), so the map redraws
        // with its pins unchanged.
        mapView.setFullscreen(false);
    }

    MapCloseClickListener(ListingView listingView, MapAndListView mapAndListView, AbstractFullMapView mapView) {
        this.listingView = listingView;
        this.mapAndListView = mapAndListView;
        this.mapView = mapView;
    }
}
