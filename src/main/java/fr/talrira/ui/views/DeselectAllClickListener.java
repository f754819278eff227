/*
 * Click handler that clears the map's selection on any click, whichever view fired it.
 */
package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.NotNull;
import fr.talrira.ui.widgets.AbstractFullMapView;

class DeselectAllClickListener implements View.OnClickListener {
    final ListingView listingView;
    final AbstractFullMapView mapView;

    DeselectAllClickListener(ListingView listingView, AbstractFullMapView mapView) {
        this.listingView = listingView;
        this.mapView = mapView;
    }

    @Override
    public void onClick(@NotNull View v) {
        // Delegates entirely to the map, so what counts as selected is decided there.
        mapView.deselectAll();
    }
}
