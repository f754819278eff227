package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

class ListingView$8$2 implements View.OnClickListener {
    final ListingView$8 parent2;
    @Override
    public void onClick(@NotNull final View v) {
        // Fitting switches auto-centering off first and resets the icon to match.
        parent2.mapView.setAutoCenterOnMyLocation(false);

        parent2.centerMap.setImageResource(R.drawable.ic_gps_center);
        // Pins only; the handler for the other button passes true to include the user's location.
        parent2.listingView.zoomMapToFitData(parent2.mapView, false, true, parent2.aroundMe, true);
    }

    ListingView$8$2(ListingView$8 parent) {
        parent2 = parent;
    }
}
