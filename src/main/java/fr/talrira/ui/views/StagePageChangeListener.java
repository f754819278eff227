package fr.talrira.ui.views;

import android.view.View;

import fr.talrira.core.Selection;
import fr.talrira.core.types.Route;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.CenteredViewPager;
import fr.talrira.ui.widgets.ViewPagerCopy;

/**
 * Stage counterpart of MapPageChangeListener. The selected stage follows the stage pager and is
 * scoped to the current route section.
 */
class StagePageChangeListener implements ViewPagerCopy.OnPageChangeListener {
    final ListingView listingView;
    final CenteredViewPager mapPager2;
    final AbstractFullMapView mapView;
    final ListingView.StageMapPagerAdapter shapePagerAdapter;

    StagePageChangeListener(ListingView listingView, CenteredViewPager mapPager2, AbstractFullMapView mapView, ListingView.StageMapPagerAdapter shapePagerAdapter) {
        this.listingView = listingView;
        this.mapPager2 = mapPager2;
        this.mapView = mapView;
        this.shapePagerAdapter = shapePagerAdapter;
    }

    public void onPageScrolled(int position, float offset, int px) {

    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageSelected(int newPage) {
        if (mapPager2.getVisibility() == View.VISIBLE) {
            int previous = mapPager2.getCurrentItem();
            Route.Section section = Selection.MANAGER.getRouteSection();
            if (previous == -1) {
                if (mapView.getSelectedItem() != null) {
                    mapView.selectStage(section, null);
                }
            } else {
                // Items of this adapter are expected to be POI overviews whose poi is a
                // Route.Stage. Any other type fails the casts.
                Route.PointOfInterest.POIOverview poiOverview = (Route.PointOfInterest.POIOverview) shapePagerAdapter.getItem(previous);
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
