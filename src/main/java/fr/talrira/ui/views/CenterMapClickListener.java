/*
 * Toggles whether the parent's map keeps centering on the user's location, and gives the center
 * button the icon of the new state: ic_gps_centered while on, ic_gps_center while off.
 */
package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

class CenterMapClickListener implements View.OnClickListener {
    final MapButtonsDataSetObserver parent;

    @Override
    public void onClick(@NotNull final View v) {
        final boolean center = !parent.mapView.isAutoCenterOnMyLocation();

        parent.mapView.setAutoCenterOnMyLocation(center);

        parent.centerMap.setImageResource(center ? R.drawable.ic_gps_centered : R.drawable.ic_gps_center);
    }

    CenterMapClickListener(MapButtonsDataSetObserver parent) {
        this.parent = parent;
    }
}
