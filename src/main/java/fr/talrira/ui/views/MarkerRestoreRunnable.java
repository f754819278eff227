/*
 * Callback that ends an overview load: it posts the bar-done event and sets the given listener
 * back on the marker listener's map view, which re-enables marker clicks.
 */
package fr.talrira.ui.views;

import fr.talrira.core.Events;
import fr.talrira.ui.widgets.MapViewV2;

class MarkerRestoreRunnable implements Runnable {
    final MarkerClickListener markerListener;
    final MapViewV2.OnMarkerClickListener listener;

    MarkerRestoreRunnable(MarkerClickListener markerListener, MapViewV2.OnMarkerClickListener listener) {
        this.markerListener = markerListener;
        this.listener = listener;
    }

    @Override
    public void run() {
        Events.MAIN.post(ListingView.UpdateBarDoneEvent.INSTANCE);
        markerListener.mapView.setOnMarkerClickListener(listener);
    }
}
