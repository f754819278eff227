package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

class ListingView$8$3 implements View.OnClickListener {
    final ListingView$8 parent2;
    @Override
    public void onClick(@NotNull final View v) {
        parent2.mapView.setAutoCenterOnMyLocation(false);

        parent2.centerMap.setImageResource(R.drawable.ic_gps_center);
        // Same as the pins-only handler, but passes true so the user's location is part of the
        // fit.
        parent2.listingView.zoomMapToFitData(parent2.mapView, true, true, parent2.aroundMe, true);
    }

    ListingView$8$3(ListingView$8 parent) {
        parent2 = parent;
    }
}
