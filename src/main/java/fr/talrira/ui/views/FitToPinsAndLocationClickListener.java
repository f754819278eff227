/*
 * Fits the parent's map, animated, to the listing's pins and the user's location; around me, the
 * area is centered on that location. Auto-centering is turned off first.
 */
package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

class FitToPinsAndLocationClickListener implements View.OnClickListener {
    final MapButtonsDataSetObserver parent;
    @Override
    public void onClick(@NotNull final View v) {
        parent.mapView.setAutoCenterOnMyLocation(false);

        // The icon of the off state, as CenterMapClickListener sets it.
        parent.centerMap.setImageResource(R.drawable.ic_gps_center);
        parent.listingView.zoomMapToFitData(parent.mapView, true, true, parent.aroundMe, true);
    }

    FitToPinsAndLocationClickListener(MapButtonsDataSetObserver parent) {
        this.parent = parent;
    }
}
