/*
 * Observer that, on each data change, shows the map pager only while the map's selected pin
 * resolves to an overview present in the pager adapter's sorted list. It reads the map selection,
 * converts it through the map adapter and checks membership in the pager adapter, hiding the pager
 * in every other case.
 */
package fr.talrira.ui.views;

import android.database.DataSetObserver;
import android.view.View;

import fr.talrira.core.Locations;
import fr.talrira.core.types.Item;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.CenteredViewPager;

import java.util.Map;

class MapDataSetObserver extends DataSetObserver {
    final ListingView.ItemMapPagerAdapter mapPagerAdapter;
    final CenteredViewPager mapPager;
    final ListingView.MapAdapter mapAdapter;
    final AbstractFullMapView mapView;
    final ListingView listingView;

    MapDataSetObserver(ListingView listingView, AbstractFullMapView mapView, CenteredViewPager mapPager, ListingView.MapAdapter mapAdapter, ListingView.ItemMapPagerAdapter mapPagerAdapter) {
        super();
        this.listingView = listingView;
        this.mapView = mapView;
        this.mapPager = mapPager;
        this.mapAdapter = mapAdapter;
        this.mapPagerAdapter = mapPagerAdapter;
    }

    @Override
    public void onChanged() {
        // Unchecked cast: the map's selected item is assumed to be a name-to-coordinates entry.
        Map.Entry<String, Locations.Coordinates> current = (Map.Entry<String, Locations.Coordinates>) mapView.getSelectedItem();
        if (current == null) {
            mapPager.setVisibility(View.GONE);
        } else {
            Item.Overview selectedOverview = this.mapAdapter.getItemOverview(current);
            // GONE covers both a pin with no overview and a pin whose overview is absent from the
            // sorted pager list, so no page is shown for it.
            if (selectedOverview == null || !this.mapPagerAdapter.mSorted.contains(selectedOverview))
                mapPager.setVisibility(View.GONE);
            else
                mapPager.setVisibility(View.VISIBLE);
        }
    }
}
