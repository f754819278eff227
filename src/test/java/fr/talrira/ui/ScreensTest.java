/*
 * Checks the app's main screens from the home listing against the stub server. Rows are found as
 * ItemAdapterView descendants of the on-screen ListingView, matched by their title text. The tests
 * then follow clicks to new listings, sheets and web pages, waiting for each screen with
 * TestSupport.await. The shared helper listingView is also used by PoiTest. tearDown starts the
 * server again so the test that stops it does not leave the next test without one.
 */
package fr.talrira.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.TestSupport;
import fr.talrira.core.json.builders.ItemBuilder;
import fr.talrira.core.types.Listing;
import fr.talrira.ui.fragments.ItemFragment;
import fr.talrira.ui.activities.MainActivity;
import fr.talrira.ui.views.ListingView;
import fr.talrira.ui.views.adapterviews.ItemAdapterView;
import fr.talrira.ui.views.adapterviews.RouteAdapterView;
import fr.talrira.ui.widgets.ListingLoadBar;
import fr.talrira.ui.widgets.ListingUpdateBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/** The app's screens from MainActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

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
        // Each test starts from the loaded home listing, header "Home" with at least one row.
        awaitHeader("Home");
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        TestSupport.reset();
        // aFailedRefreshStopsTheBarAndKeepsTheRows stops the server, so it is started again for
        // the next test.
        TestSupport.startServer();
    }

    /** The ListingView on screen, or null. */
    public static ListingView listingView(MainActivity activity) {
        // Null means some other screen, such as a sheet or web page, fills the main container.
        List<ListingView> views = TestSupport.find(activity.findViewById(R.id.main_fragment), ListingView.class);
        return views.isEmpty() ? null : views.get(0);
    }

    private ListAdapterView list() {
        return TestSupport.find(listingView(activity), ListAdapterView.class).get(0);
    }

    private void awaitHeader(String name) throws Exception {
        // The header alone is not enough: rows may still be loading, so the condition also waits
        // for a non-empty title list.
        TestSupport.await("the listing " + name, () -> listingView(activity) != null
                && name.equals(((TextView) listingView(activity).findViewById(R.id.text)).getText().toString())
                && !titles().isEmpty());
    }

    /** The titles of the rows that the list shows, in order. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListingView view = listingView(activity);
        for (ItemAdapterView<?> row : TestSupport.find(view == null ? null : TestSupport.find(view, ListAdapterView.class).get(0),
                ItemAdapterView.class)) {
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        for (ItemAdapterView<?> row : TestSupport.find(list(), ItemAdapterView.class)) {
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        // Failing with the visible titles makes a missing row easy to diagnose.
        throw new AssertionError("No row " + title + " in " + titles());
    }

    private void open(String title, String header) throws Exception {
        row(title).performClick();
        awaitHeader(header);
    }

    @Test
    public void rowsAreDrawnByTheRowViewOfTheirKind() throws Exception {
        ItemAdapterView<?> castle = (ItemAdapterView<?>) row("Castle museum");
        // An exact class check: a subclass of ItemAdapterView, such as the route row, would fail
        // it.
        assertEquals(ItemAdapterView.class, castle.getClass());
        assertNotNull(castle.findViewById(R.id.label_ratings));
        open("Routes", "Routes");
        RouteAdapterView route = (RouteAdapterView) row("Old town walk");
        assertEquals("Canals, castle and cobbles", ((TextView) route.findViewById(R.id.subtitle)).getText().toString());
        // The walk's first transport icon is shown and the second is hidden.
        assertEquals(View.VISIBLE, route.findViewById(R.id.transportation_img1).getVisibility());
        assertEquals(View.GONE, route.findViewById(R.id.transportation_img2).getVisibility());
    }

    @Test
    public void aListingThatDisplaysAGridShowsCellsSideBySide() throws Exception {
        // A two-sheet listing whose display asks for a grid.
        JSONObject json = new JSONObject("{\"type\":\"listing\",\"id\":\"/grid\",\"name\":\"Grid\","
                + "\"display\":[\"grid\"],\"count\":2,\"items\":[{\"type\":\"sheet\",\"id\":\"/a\",\"name\":\"A\"},"
                + "{\"type\":\"sheet\",\"id\":\"/b\",\"name\":\"B\"}]}");
        Listing.Detailed listing = (Listing.Detailed) ItemBuilder.build("talrira", null, json, null);
        // The view is built directly and set as content, bypassing navigation, then the looper is
        // idled so it is laid out.
        ListingView view = new ListingView(activity, listing, new ItemFragment<Listing.Detailed>());
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        List<ItemAdapterView> cells = TestSupport.find(view, ItemAdapterView.class);
        assertEquals(2, cells.size());
        // Equal tops and non-overlapping horizontal edges mean the two cells sit on one row, left
        // to right.
        assertEquals(cells.get(0).getTop(), cells.get(1).getTop());
        assertTrue(cells.get(0).getRight() <= cells.get(1).getLeft());
    }

    @Test
    public void loadMoreAppendsPagesWhileThereAreMoreAndRefreshStartsOver() throws Exception {
        open("Search", "Search");
        // The search listing starts with 10 rows.
        assertEquals(10, titles().size());
        // Each load-bar click adds a page: 10, then 20, then 25. The short last page shows the
        // listing is exhausted.
        for (int expected : new int[] {20, 25}) {
            TestSupport.find(list(), ListingLoadBar.class).get(0).performClick();
            TestSupport.await(expected + " rows", () -> titles().size() == expected);
            // The map's pins follow the listing as it grows.
            assertEquals(expected, TestSupport.find(listingView(activity).findViewById(R.id.map), ImageView.class).size());
        }
        // With no more pages, the load bar disappears.
        TestSupport.await("no load bar", () -> TestSupport.find(list(), ListingLoadBar.class).isEmpty());

        ListingUpdateBar updateBar = TestSupport.find(list(), ListingUpdateBar.class).get(0);
        updateBar.performClick();
        // Refreshing drops the appended pages and shows only the first 10 rows again.
        TestSupport.await("the first page only", () -> titles().size() == 10);
        TestSupport.await("the update bar stopped",
                () -> updateBar.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aFailedRefreshStopsTheBarAndKeepsTheRows() throws Exception {
        // The rows are copied before the server is stopped, so the refresh fails.
        List<String> before = titles();
        TestSupport.stopServer();
        ListingUpdateBar updateBar = TestSupport.find(list(), ListingUpdateBar.class).get(0);
        updateBar.performClick();
        // The progress shows as soon as the bar is clicked, before the request fails.
        assertEquals(View.VISIBLE, updateBar.findViewById(R.id.progress).getVisibility());
        TestSupport.await("the update bar stopped",
                () -> updateBar.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        assertEquals(before, titles());
    }

    @Test
    public void searchReplacesTheRowsWithWhatMatches() throws Exception {
        open("Search", "Search");
        TextView field = (TextView) listingView(activity).findViewById(R.id.search_query_field);
        assertEquals(View.VISIBLE, field.getVisibility());
        // The padded query must still match "market", ignoring case.
        field.setText("  market ");
        listingView(activity).findViewById(R.id.search_query_button).performClick();
        // Fewer than 10 rows means the search results have replaced the first page.
        TestSupport.await("the matches", () -> titles().size() < 10);
        for (String title : titles()) {
            assertTrue(title, title.toLowerCase().contains("market"));
        }
    }

    @Test
    public void openingARowShowsItsItemAndBackReturns() throws Exception {
        row("Castle museum").performClick();
        // Opening a sheet replaces the listing, so its absence marks the new screen.
        TestSupport.await("the sheet", () -> listingView(activity) == null);
        List<TextView> texts = TestSupport.find(activity.findViewById(R.id.main_fragment), TextView.class);
        // The sheet's first TextView holds its title.
        assertEquals("Castle museum", texts.get(0).getText().toString());
        activity.onBackPressed();
        awaitHeader("Home");

        // This row opens a web page inside the app, not a sheet.
        row("Tourist office").performClick();
        TestSupport.await("the web page",
                () -> !TestSupport.find(activity.findViewById(R.id.main_fragment), WebView.class).isEmpty());
        WebView web = TestSupport.find(activity.findViewById(R.id.main_fragment), WebView.class).get(0);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(shadow.getLastLoadedUrl().endsWith("/pages/tourist-office.html"));
        // Back and the web page leave the activity running.
        assertFalse(activity.isFinishing());
    }
}
