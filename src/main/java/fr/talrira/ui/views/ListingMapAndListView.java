/*
 * Map-and-list container that, after the base class expands or collapses the map, syncs the
 * visibility of a caption text view, the map's filter-bar placeholder and the map pager.
 */
package fr.talrira.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fr.talrira.ui.R;
import fr.talrira.ui.widgets.CenteredViewPager;
import fr.talrira.ui.widgets.MapAndListView;
import fr.talrira.ui.widgets.MapViewV2;

class ListingMapAndListView extends MapAndListView {
    final ListingView listingView;
    final TextView tv;

    ListingMapAndListView(ListingView listingView, Context context, TextView tv) {
        super(context);
        this.listingView = listingView;
        this.tv = tv;
    }

    @Override
    public void setMapExpanded(boolean expanded, boolean animated) {
        super.setMapExpanded(expanded, animated);
        if (tv != null) {
            // An empty caption hides both the text view and the placeholder, so the placeholder
            // always mirrors the caption's visibility.
            int visibility = tv.getText().length() == 0 ? View.GONE : View.VISIBLE;
            tv.setVisibility(visibility);
            // Assumes the child at index 1 is a MapViewV2; any other type there throws
            // ClassCastException.
            MapViewV2 viewV2 = (MapViewV2) getChildAt(1);
            if (viewV2 != null) {
                viewV2.setVisibilityFilterBarPlaceholder(visibility);
            }
        }
        CenteredViewPager mapPager = (CenteredViewPager) findViewById(R.id.map_pager);
        if (mapPager != null) {
            // INVISIBLE rather than GONE keeps the pager's layout space while the map is
            // collapsed.
            mapPager.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
