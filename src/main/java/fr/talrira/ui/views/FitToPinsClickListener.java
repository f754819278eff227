/*
 * Fits the parent's map, animated, to the listing's pins only. Around me, zoomMapToFitData still
 * adds the location and centers on it. Auto-centering is turned off first.
 */
package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

class FitToPinsClickListener implements View.OnClickListener {
    final MapButtonsDataSetObserver parent;
    @Override
    public void onClick(@NotNull final View v) {
        parent.mapView.setAutoCenterOnMyLocation(false);

        // The icon of the off state, matching the line above.
        parent.centerMap.setImageResource(R.drawable.ic_gps_center);
        parent.listingView.zoomMapToFitData(parent.mapView, false, true, parent.aroundMe, true);
    }

    FitToPinsClickListener(MapButtonsDataSetObserver parent) {
        this.parent = parent;
    }
}
