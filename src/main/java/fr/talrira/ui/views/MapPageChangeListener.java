/*
 * Pager listener that keeps the map's selected pin in step with the page the user lands on. On
 * each page selection it takes the overview on the current page, maps it to a pin through the map
 * adapter, and then selects, replaces or clears the map selection; scroll callbacks do nothing.
 */
package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.Locations;
import fr.talrira.core.types.Item;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.CenteredViewPager;
import fr.talrira.ui.widgets.ViewPagerCopy;

import java.util.Map;

class MapPageChangeListener implements ViewPagerCopy.OnPageChangeListener {
    final ListingView.ItemMapPagerAdapter mapPagerAdapter;
    final ListingView listingView;
    final CenteredViewPager mapPager;
    final ListingView.MapAdapter mapAdapter;
    final AbstractFullMapView mapView;

    MapPageChangeListener(ListingView listingView, CenteredViewPager mapPager, AbstractFullMapView mapView, ListingView.ItemMapPagerAdapter mapPagerAdapter, ListingView.MapAdapter mapAdapter) {
        this.listingView = listingView;
        this.mapPager = mapPager;
        this.mapView = mapView;
        this.mapPagerAdapter = mapPagerAdapter;
        this.mapAdapter = mapAdapter;
    }

    public void onPageScrolled(int position, float offset, int px) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageSelected(int newPage) {
        // Only a visible pager drives the map; page selections while it is hidden leave the map
        // untouched.
        if (mapPager.getVisibility() == View.VISIBLE) {
            Item.Overview overview;
            // Reads the pager's current item rather than the newPage argument; -1 is treated as no
            // page and clears any map selection.
            int current = mapPager.getCurrentItem();
            if (current == -1) {
                if (mapView.getSelectedItem() != null) {
                    mapView.selectItem(null);
                }
                return;
            }
            overview = this.mapPagerAdapter.getItem(current);
            Map.Entry<String, Locations.Coordinates> pinCoordinates = this.mapAdapter.getItem(overview);
            Map.Entry<String, Locations.Coordinates> currentSelection = (Map.Entry<String, Locations.Coordinates>) mapView.getSelectedItem();
            // selectItem runs only when the target differs: an overview with no pin clears a
            // selection, while a pin that is already selected is left as is.
            if (pinCoordinates == null) {
                if (currentSelection != null)
                    mapView.selectItem(null);
            } else if (currentSelection == null)
                mapView.selectItem(pinCoordinates);
            else if (!currentSelection.equals(pinCoordinates))
                mapView.selectItem(pinCoordinates);
        }
    }
}
