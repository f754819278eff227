package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

/**
 * Toggles auto-centering on the user's location and swaps the icon to match the new state.
 */
class ListingView$8$1 implements View.OnClickListener {
    final ListingView$8 parent2;

    @Override
    public void onClick(@NotNull final View v) {
        final boolean center;

        parent2.mapView.setAutoCenterOnMyLocation(center = !parent2.mapView.isAutoCenterOnMyLocation());

        parent2.centerMap.setImageResource(center ? R.drawable.ic_gps_centered : R.drawable.ic_gps_center);
    }

    ListingView$8$1(ListingView$8 parent) {
        parent2 = parent;
    }
}
