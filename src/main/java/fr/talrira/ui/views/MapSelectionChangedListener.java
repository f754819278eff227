/*
 * Reacts to map selection changes. A selected pin hides the stage pager, shows the item pager and
 * scrolls it to the pin's overview. A cleared selection hides the item pager and, when the map has
 * a selected route stage, shows the stage pager at that stage's overview. Both lookups go through
 * mapAdapter.getItemOverview, and the page is found by the overview's position in the pager
 * adapter's mSorted list.
 */
package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.Locations;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Route;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.CenteredViewPager;
import fr.talrira.ui.widgets.MapViewV2;

import java.util.Map;

/**
 * Keeps the pagers under the map in step with the map selection: mapPager follows a selected pin,
 * stagePager follows a selected route stage.
 */
class MapSelectionChangedListener implements MapViewV2.OnSelectionChangedListener<Map.Entry<String, Locations.Coordinates>> {
    final CenteredViewPager stagePager;
    final ListingView.StageMapPagerAdapter stagePagerAdapter;
    final CenteredViewPager mapPager;
    final ListingView.MapAdapter mapAdapter;
    final AbstractFullMapView mapView;
    final ListingView.ItemMapPagerAdapter mapPagerAdapter;
    final ListingView listingView;

    @Override
    public void onSelectionChanged(final Map.Entry<String, Locations.Coordinates> entry) {
        int index;

        if (entry == null) {
            // An INVISIBLE pager keeps that state; only a visible one is set to GONE.
            if (mapPager.getVisibility() != View.INVISIBLE) {
                mapPager.setVisibility(View.GONE);
            }

            final Route.Stage selectedStage = mapView.getSelectedStage();

            if (selectedStage == null) {
                stagePager.setVisibility(View.GONE);
            }
            else {
                stagePager.setVisibility(View.VISIBLE);

                index = stagePager.getCurrentItem();

                // The bounds check keeps getItem within the adapter's pages.
                if (stagePagerAdapter.getCount() > index) {
                    stagePagerAdapter.getItem(index);
                }

                // The stage is wrapped in a StageEntry, keyed "poi/" plus the stage id, so the
                // entry-based lookup can be reused.
                final Item.Overview selectedOverview = mapAdapter.getItemOverview(new StageEntry(this, selectedStage));

                // indexOf gives -1 when the overview isn't in mSorted, and the pager then stays
                // where it is.
                if ((index = stagePagerAdapter.mSorted.indexOf(selectedOverview)) != -1) {
                    stagePager.setCurrentItem(index, selectedOverview);
                }
            }
        }
        else {
            // Only a GONE pager is shown again; an INVISIBLE one is left alone.
            if (mapPager.getVisibility() == View.GONE) {
                mapPager.setVisibility(View.VISIBLE);
            }

            // Whichever branch runs hides the other pager, so pins and stages are not shown
            // together.
            stagePager.setVisibility(View.GONE);

            index = mapPager.getCurrentItem();

            if (mapPagerAdapter.getCount() > index) {
                mapPagerAdapter.getItem(index);
            }

            final Item.Overview selectedOverview = mapAdapter.getItemOverview(entry);

            if ((index = mapPagerAdapter.mSorted.indexOf(selectedOverview)) != -1) {
                mapPager.setCurrentItem(index, selectedOverview);
            }
        }
    }

    MapSelectionChangedListener(ListingView listingView, CenteredViewPager mapPager, AbstractFullMapView mapView,
            CenteredViewPager stagePager, ListingView.StageMapPagerAdapter stagePagerAdapter,
            ListingView.MapAdapter mapAdapter, ListingView.ItemMapPagerAdapter mapPagerAdapter) {
        this.listingView = listingView;
        this.mapPager = mapPager;
        this.mapView = mapView;
        this.stagePager = stagePager;
        this.stagePagerAdapter = stagePagerAdapter;
        this.mapAdapter = mapAdapter;
        this.mapPagerAdapter = mapPagerAdapter;
    }
}
