/*
 * Drives the home screen's map through a full MainActivity lifecycle against a server that is
 * started once for the whole class, and checks pins, selection, the pagers, fitting and the expand
 * and fullscreen buttons. setUp builds the activity and waits until the listing view exists and
 * shows at least one pin. It then keeps the first MapViewV2 in that listing, together with its
 * MapAndListView parent, for the tests to use. pins() scans the view tree again on every call, so
 * it reflects the current layout rather than a snapshot. tearDown destroys the activity and calls
 * TestSupport.reset before the next test.
 */
package fr.talrira.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.talrira.TestSupport;
import fr.talrira.core.Locations;
import fr.talrira.core.types.Route;
import fr.talrira.ui.activities.MainActivity;
import fr.talrira.ui.R;
import fr.talrira.ui.ScreensTest;
import fr.talrira.ui.views.adapterviews.ItemAdapterView;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.CenteredViewPager;
import fr.talrira.ui.widgets.MapAndListView;
import fr.talrira.ui.widgets.MapViewV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The map over the home listing, from MainActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Kept so that tearDown can walk the same activity down its lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MapViewV2 map;
    private MapAndListView mapAndList;

    /**
     * One server serves every test in the class; it is stopped only after the last one.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The null check comes first because pins() searches inside the listing view, so the wait
        // covers both the screen and its first pins.
        TestSupport.await("the home map", () -> ScreensTest.listingView(activity) != null && !pins().isEmpty());
        // Takes the first MapViewV2 found; the cast assumes the map's direct parent is a
        // MapAndListView and throws ClassCastException if it is not.
        map = TestSupport.find(ScreensTest.listingView(activity), MapViewV2.class).get(0);
        mapAndList = (MapAndListView) map.getParent();
    }

    @After
    public void tearDown() throws Exception {
        // Steps down in lifecycle order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
        TestSupport.reset();
    }

    /** The pin views, by their key. */
    private List<View> pins() {
        List<View> pins = new ArrayList<>();
        for (View view : TestSupport.find(ScreensTest.listingView(activity), ImageView.class)) {
            if (view.getTag() instanceof String && view.getParent() instanceof View
                    && ((View) view.getParent()).getId() == R.id.map) {
                pins.add(view);
            }
        }
        return pins;
    }

    /**
     * Matches tags with equals; a missing key throws AssertionError instead of returning null, so
     * the test fails at the lookup.
     */
    private View pin(String key) {
        for (View pin : pins()) {
            if (key.equals(pin.getTag())) {
                return pin;
            }
        }
        throw new AssertionError("No pin " + key);
    }

    private String pagerTitle(CenteredViewPager pager) {
        // Indexes the found ItemAdapterViews by getCurrentItem, which assumes they are found in
        // page order.
        View page = TestSupport.find(pager, ItemAdapterView.class).get(pager.getCurrentItem());
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    /**
     * True when the point is within half the span of the centre on both axes, edges included; for
     * example, centre 45.0 with a latitude span of 0.2 accepts 44.9 to 45.1.
     */
    private static boolean inside(AbstractFullMapView map, double lat, double lng) {
        return Math.abs(lat - map.getCenterLatitude()) <= map.getLatitudeSpan() / 2
                && Math.abs(lng - map.getCenterLongitude()) <= map.getLongitudeSpan() / 2;
    }

    @Test
    public void thePinsAreTheListingsCoordinates() throws Exception {
        // The listing served to the home screen yields six pins.
        assertEquals(6, pins().size());
        assertNotNull(pin("talrira:/sheets/castle"));
        // The collapsed map keeps within a third of the height, above the list.
        assertTrue(map.getHeight() > 0 && map.getHeight() <= mapAndList.getHeight() / 3);
    }

    @Test
    public void aFirstTapSelectsAndTheSecondOpens() throws Exception {
        // Tapping the collapsed map expands it, and the await confirms the expansion before any
        // pin is tapped.
        map.performClick();
        TestSupport.await("the expanded map", mapAndList::isMapExpanded);
        CenteredViewPager pager = (CenteredViewPager) map.findViewById(R.id.map_pager);
        pin("talrira:/sheets/castle").performClick();
        // Selection is confirmed by waiting, and the selected item is a Map.Entry keyed by the pin
        // key.
        TestSupport.await("the selection", () -> map.getSelectedItem() != null);
        assertEquals("talrira:/sheets/castle", ((Map.Entry<?, ?>) map.getSelectedItem()).getKey());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals("Castle museum", pagerTitle(pager));
        assertEquals(View.VISIBLE, map.findViewById(R.id.selection).getVisibility());

        // Swiping the pager selects the pin of the page.
        pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
        TestSupport.await("the swiped pin", () -> !"talrira:/sheets/castle".equals(
                ((Map.Entry<?, ?>) map.getSelectedItem()).getKey()));
        // The selection button clears the selection and hides the pager.
        map.findViewById(R.id.selection).performClick();
        assertNull(map.getSelectedItem());
        assertEquals(View.GONE, pager.getVisibility());

        // The first tap selects the pin and the second tap, on the pin already selected, opens its
        // sheet. The sheet replaces the listing, so listingView returns null.
        pin("talrira:/sheets/castle").performClick();
        pin("talrira:/sheets/castle").performClick();
        TestSupport.await("the sheet", () -> ScreensTest.listingView(activity) == null);
        // The first TextView in the main fragment holds the sheet's title.
        assertEquals("Castle museum", TestSupport.find(activity.findViewById(R.id.main_fragment), TextView.class)
                .get(0).getText().toString());
    }

    @Test
    public void fittingHoldsThePinsAndTheLocationWhenAsked() throws Exception {
        // This is the location that the fit with location must include.
        Location me = Locations.LISTENER.getLocationOrOverride();
        // Moves the map away from the pins, so only the fit can make the following checks pass.
        map.setCenter(0, 0, false);
        map.findViewById(R.id.map_fit_to_pins).performClick();
        for (Locations.Coordinates c : ScreensTest.listingView(activity).mListing.getAllCoordinates().values()) {
            assertTrue(inside(map, c.latitude, c.longitude));
        }
        // Moves away again so the second fit has to move the map as well.
        map.setCenter(45.0, 5.0, false);
        map.findViewById(R.id.map_fit_to_pins_and_location).performClick();
        assertTrue(inside(map, me.getLatitude(), me.getLongitude()));

        ImageView center = (ImageView) map.findViewById(R.id.map_center);
        // The centre button turns on auto-centring and swaps its icon, which the test checks
        // through the drawable's source resource id.
        center.performClick();
        assertTrue(map.isAutoCenterOnMyLocation());
        assertEquals(R.drawable.ic_gps_centered, shadowOf(center.getDrawable()).getCreatedFromResId());
        // Fitting to the pins turns auto-centring back off.
        map.findViewById(R.id.map_fit_to_pins).performClick();
        assertFalse(map.isAutoCenterOnMyLocation());
    }

    /**
     * Clicks every row whose title matches, then waits until the listing's R.id.text shows that
     * title, which confirms that the new screen is showing.
     */
    private void openRow(String title) throws Exception {
        for (ItemAdapterView<?> row : TestSupport.find(ScreensTest.listingView(activity), ItemAdapterView.class)) {
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.performClick();
            }
        }
        TestSupport.await(title, () -> title.equals(((TextView) ScreensTest.listingView(activity)
                .findViewById(R.id.text)).getText().toString()));
    }

    @Test
    public void theStagePagerOfARouteSectionSelectsAndCentresItsStages() throws Exception {
        openRow("Routes");
        openRow("Old town walk");
        // After both navigations the listing belongs to the route, so its first MapViewV2 is the
        // route map.
        MapViewV2 routeMap = TestSupport.find(ScreensTest.listingView(activity), MapViewV2.class).get(0);
        CenteredViewPager stages = (CenteredViewPager) routeMap.findViewById(R.id.map_pager2);
        // Opening the route selects stage A; the stage pager shows three stages.
        Route.Stage first = routeMap.getSelectedStage();
        assertEquals("A", first.getLabel().toString());
        assertEquals(View.VISIBLE, stages.getVisibility());
        assertEquals(3, stages.getAdapter().getCount());

        // Choosing page 1 selects stage B and centres the map on it, to within 1e-6 degrees.
        stages.setCurrentItem(1);
        Route.Stage second = routeMap.getSelectedStage();
        assertEquals("B", second.getLabel().toString());
        assertEquals(second.getLatitude(), routeMap.getCenterLatitude(), 1e-6);
        assertEquals(second.getLongitude(), routeMap.getCenterLongitude(), 1e-6);
    }

    @Test
    public void expandingAndClosingKeepTheButtonsAsTheyWere() throws Exception {
        // The fullscreen button stays hidden while the map is collapsed.
        View fullscreen = map.findViewById(R.id.fullscreen);
        assertEquals(View.GONE, fullscreen.getVisibility());
        map.performClick();
        TestSupport.await("the expanded map", mapAndList::isMapExpanded);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_bottom_bar).getVisibility());
        fullscreen.performClick();
        assertTrue(map.isFullscreen());
        assertEquals(View.VISIBLE, map.findViewById(R.id.close).getVisibility());

        // Close undoes fullscreen and expansion together; the fullscreen button goes GONE and
        // map_pager goes INVISIBLE, not GONE. A new tap shows the fullscreen button again.
        map.findViewById(R.id.close).performClick();
        assertFalse(mapAndList.isMapExpanded());
        assertFalse(map.isFullscreen());
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.map_pager).getVisibility());
        map.performClick();
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
    }
}
