/*
 * Pager listener that keeps the map's selected route stage in step with the stage pager, using the
 * route section held by the selection manager. On each page selection it clears the stage when
 * there is no page or no overview. Otherwise it selects the page's stage and recenters the map on
 * it.
 */
package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.Selection;
import fr.talrira.core.types.Route;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.CenteredViewPager;
import fr.talrira.ui.widgets.ViewPagerCopy;

class StagePageChangeListener implements ViewPagerCopy.OnPageChangeListener {
    final ListingView listingView;
    final CenteredViewPager stagePager;
    final AbstractFullMapView mapView;
    final ListingView.StageMapPagerAdapter stagePagerAdapter;

    StagePageChangeListener(ListingView listingView, CenteredViewPager stagePager, AbstractFullMapView mapView, ListingView.StageMapPagerAdapter stagePagerAdapter) {
        this.listingView = listingView;
        this.stagePager = stagePager;
        this.mapView = mapView;
        this.stagePagerAdapter = stagePagerAdapter;
    }

    public void onPageScrolled(int position, float offset, int px) {

    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageSelected(int newPage) {
        if (stagePager.getVisibility() == View.VISIBLE) {
            int current = stagePager.getCurrentItem();
            Route.Section section = Selection.MANAGER.getRouteSection();
            // -1 means no current page; the stage is cleared only when the map reports a selected
            // item.
            if (current == -1) {
                if (mapView.getSelectedItem() != null) {
                    mapView.selectStage(section, null);
                }
            } else {
                // Unchecked cast: each stage pager item is assumed to be a point-of-interest
                // overview whose poi is a Route.Stage.
                Route.PointOfInterest.POIOverview poiOverview = (Route.PointOfInterest.POIOverview) stagePagerAdapter.getItem(current);
                if (poiOverview == null) {
                    if (mapView.getSelectedStage() != null)
                        mapView.selectStage(section, null);
                } else if (poiOverview.poi != mapView.getSelectedStage()) {
                    mapView.selectStage(section, (Route.Stage) poiOverview.poi);
                    mapView.setCenter(poiOverview.poi.getLatitude(), poiOverview.poi.getLongitude(), true);
                }
            }
        }
    }
}
