/*
 * Builds items from JSON through ItemBuilder and checks what each kind reads, how listing pages
 * are replaced and added, how facets write and revert their values, and that listings and web
 * items survive a Bundle round trip. The listing helper wraps the item fixtures in a listing with
 * two facets, so each test varies only the type, count, has_more flag and items.
 */
package fr.talrira.core.json.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import fr.talrira.core.Bundleable;
import fr.talrira.core.Locations;
import fr.talrira.core.Version;
import fr.talrira.core.formatters.Dates;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.Route;
import fr.talrira.core.types.Search;
import fr.talrira.core.types.Sheet;
import fr.talrira.core.types.Web;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Items built from the one JSON format, paged, filtered and bundled. The builders need no App, so a
 * plain Application keeps the app's start out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemBuilderTest {
    /**
     * A sheet with every overview field set; some flags come as booleans and others as YES/NO
     * strings, and the tests expect NO to read false and YES true.
     */
    private static final String SHEET = "{'type':'sheet','id':'/sheets/castle','name':'Castle','image':'http://x/c.png',"
            + "'start':'2026-12-01','end':'2026-12-31','rating':4,'rating_count':12,"
            + "'label_ratings':[{'char':'A','rating':3}],'deals':true,'location_name':'Old town',"
            + "'latitude':45.89,'longitude':6.12,'can_display_as_menu':'NO','available_offline':'YES'}";
    /**
     * A route with no coordinates, dates, rating or location name, so the tests see the defaults
     * read for missing fields.
     */
    private static final String ROUTE = "{'type':'route','id':'/routes/lake','name':'Lake','catchphrase':'Around',"
            + "'length':5200,'transportations':[{'image':'http://x/walk.png','duration':3600,'difficulty':'HARD'}]}";
    /**
     * The smallest item: a type that is neither sheet nor route, with no coordinates.
     */
    private static final String PEOPLE = "{'type':'people','id':'/account_entries_people','name':'People nearby'}";

    /**
     * Wraps the given item JSON in a listing at id / named Home, showing list and map with map as
     * default, with two facets (category unset, town set to A); no parent id and no request
     * location are passed. The single-quoted JSON parses because org.json reads it leniently.
     */
    private static Listing.Detailed listing(String type, int count, boolean hasMore, String... items) throws Exception {
        return (Listing.Detailed) ItemBuilder.build("talrira", null, new JSONObject("{'type':'" + type
                + "','id':'/','name':'Home','display':['list','map'],'default_display':'map','count':" + count
                + ",'has_more':" + hasMore + ",'facets':[{'id':'category','name':'Category','values':['museum','park'],"
                + "'value':null},{'id':'town','name':'Town','values':['A','B'],'value':'A'}],'items':["
                + String.join(",", items) + "]}"), null);
    }

    @Test
    public void listingReadsOverviewsOfEachKind() throws Exception {
        // Three items, a count of 3 and no more to load make a single page holding all of them in
        // order.
        Listing.Detailed listing = listing("listing", 3, false, SHEET, ROUTE, PEOPLE);
        assertTrue(listing.displayList() && listing.displayMap() && !listing.displayGrid());
        assertEquals(Listing.Detailed.Display.MAP, listing.getDefaultDisplay());
        assertTrue(listing.isSinglePage());
        List<? extends Item.Overview> items = listing.getPages().get(0).getContent();

        Item.Overview sheet = items.get(0);
        assertTrue(sheet instanceof Sheet.Overview);
        // A full id joins the scheme argument, a colon and the JSON id, and an item's parent is
        // its listing's full id.
        assertEquals("talrira:/sheets/castle", sheet.getFullId());
        assertEquals("talrira:/", sheet.getParentId());
        assertEquals(Dates.longValue("2026-12-01"), sheet.getStartTime());
        assertTrue(sheet.getEndTime() > sheet.getStartTime());
        assertEquals(4, sheet.getRating());
        assertEquals(12, sheet.getRatingCount());
        assertEquals('A', sheet.getLabelRatings()[0].getImageChar());
        assertEquals(3, sheet.getLabelRatings()[0].getRating());
        assertTrue(sheet.hasDeals() && sheet.isAvailableOffline() && !sheet.canDisplayAsMenu());
        assertEquals("Old town", sheet.getLocationName());
        assertEquals(45.89f, sheet.getLatitude(), 1e-4);

        Route.Overview route = (Route.Overview) items.get(1);
        // Missing coordinates read as NaN, missing dates and rating as 0, and a missing location
        // name as null.
        assertTrue(Float.isNaN(route.getLatitude()) && Float.isNaN(route.getLongitude()));
        assertEquals(0, route.getStartTime());
        assertEquals(0, route.getRating());
        assertNull(route.getLocationName());
        assertEquals("Around", route.getCatchphrase().toString());
        assertEquals(5200f, route.getLength(), 0);
        Route.Transportation walk = route.getTransportations()[0];
        assertEquals(3600, walk.getDuration());
        assertEquals(Route.Transportation.Difficulty.HARD, walk.getDifficulty());
        assertEquals("http://x/walk.png", walk.getImageUrl());

        Item.Overview people = items.get(2);
        assertFalse(people instanceof Sheet || people instanceof Route);
        assertEquals("people", people.getType());
        // Only items with coordinates enter the map, keyed by full id, so the route and the people
        // item leave a single entry.
        assertEquals(Collections.singletonMap("talrira:/sheets/castle", new Locations.Coordinates(45.89f, 6.12f)),
                listing.getAllCoordinates());
    }

    @Test
    public void replacePagesKeepsEarlierPagesAndBecomesShown() throws Exception {
        // Two items against a count of 5 with more to load; another listing with the same full id
        // is shown first, so the one whose pages get replaced has to take its place.
        Listing.Detailed listing = listing("listing", 5, true, SHEET, ROUTE);
        Listing.Detailed other = listing("listing", 5, true, PEOPLE);
        ((ListingBuilder.Built) other).show();
        assertSame(other, ListingBuilder.Built.shown("talrira:/"));

        // Replacing from index 1 keeps page 0 and puts the given listing's page after it;
        // replacing from index 2 adds a third page, takes count and has_more from the last listing
        // given (6, false) and makes this listing the shown one.
        listing.replacePages(1, listing("listing", 5, true, PEOPLE, PEOPLE));
        listing.replacePages(2, listing("listing", 6, false, SHEET));
        assertEquals(3, listing.getPages().size());
        assertEquals(2, listing.getPages().get(0).getCount());
        assertEquals("Lake", listing.getPages().get(0).getContent().get(1).getName());
        assertEquals(2, listing.getPages().get(1).getCount());
        assertEquals(6, listing.getCount());
        assertFalse(listing.hasMore());
        assertSame(listing, ListingBuilder.Built.shown("talrira:/"));

        // Replacing from index 0 drops every page and keeps only the new one, whose route has no
        // coordinates, so the map empties.
        listing.replacePages(0, listing("listing", 1, false, ROUTE));
        assertEquals(1, listing.getPages().size());
        assertTrue(listing.isSinglePage());
        assertTrue(listing.getAllCoordinates().isEmpty());
    }

    @Test
    public void facetsWriteAndRevertTheirValues() throws Exception {
        // The search type yields a Search, here with no items, carrying the helper's two facets.
        Listing.Detailed listing = listing("search", 0, false);
        assertTrue(listing instanceof Search);
        JSONObject params = new JSONObject();
        for (Listing.Detailed.Facet facet : listing.getFacets()) {
            facet.writeValue(params);
        }
        // Only facets holding a value write it: the unset category is left out and town writes A.
        assertEquals("{\"town\":\"A\"}", params.toString());

        ((ListingBuilder.JsonFacet) listing.getFacets().get(0)).setValue("park");
        ((ListingBuilder.JsonFacet) listing.getFacets().get(1)).setValue(null);
        params = new JSONObject();
        for (Listing.Detailed.Facet facet : listing.getFacets()) {
            facet.writeValue(params);
        }
        // After category is set to park and town cleared, the written keys swap accordingly.
        assertEquals("{\"category\":\"park\"}", params.toString());

        // Reverting restores each facet's value as built from JSON, not the last one set.
        listing.revertFacets();
        assertNull(((ListingBuilder.JsonFacet) listing.getFacets().get(0)).getValue());
        assertEquals("A", ((ListingBuilder.JsonFacet) listing.getFacets().get(1)).getValue());
    }

    @Test
    public void itemsBundleAndRebuild() throws Exception {
        Location here = new Location("test");
        here.setLatitude(45.8992);
        here.setLongitude(6.1294);
        // A search with a parent id, a request location, a facet without a name and one sheet; the
        // page added next comes from a listing built with no parent.
        Listing.Detailed listing = (Listing.Detailed) ItemBuilder.build("talrira", "talrira:/home",
                new JSONObject("{'type':'search','id':'/search','name':'Search','count':3,'has_more':true,"
                        + "'facets':[{'id':'category','values':['museum'],'value':null}],'items':[" + SHEET + "]}"),
                here);
        listing.addPage(listing("listing", 3, true, ROUTE, PEOPLE).getPages().get(0));
        ((ListingBuilder.JsonFacet) listing.getFacets().get(0)).setValue("museum");

        // The Bundle round trip recreates the same subclass and keeps parent, count, has_more,
        // request location, both pages, coordinates and the facet's current value, while revert
        // still returns to the built value; items of the added page now report the search's full
        // id as their parent.
        Listing.Detailed rebuilt = (Listing.Detailed) Bundleable.Extractor.fromBundle(listing.toBundle());
        assertTrue(rebuilt instanceof Search);
        assertEquals(listing.getFullId(), rebuilt.getFullId());
        assertEquals("talrira:/home", rebuilt.getParentId());
        assertEquals(3, rebuilt.getCount());
        assertTrue(rebuilt.hasMore());
        assertEquals(45.8992, rebuilt.getRequestLocation().getLatitude(), 1e-9);
        assertEquals(2, rebuilt.getPages().size());
        Item.Overview route = rebuilt.getPages().get(1).getContent().get(0);
        assertTrue(route instanceof Route.Overview);
        assertEquals("talrira:/search", route.getParentId());
        assertEquals(5200f, ((Route.Overview) route).getLength(), 0);
        assertEquals(listing.getAllCoordinates(), rebuilt.getAllCoordinates());
        assertEquals("museum", ((ListingBuilder.JsonFacet) rebuilt.getFacets().get(0)).getValue());
        rebuilt.revertFacets();
        assertNull(((ListingBuilder.JsonFacet) rebuilt.getFacets().get(0)).getValue());

        // A prebuilt web item from scheme, parent id, id, name and URL; its full id is formed as
        // for JSON items.
        Web.Prebuilt web = Version.CURRENT.createWeb("talrira", "talrira:/", "/map", "Map", "http://x/map", false);
        Web.Prebuilt rebuiltWeb = (Web.Prebuilt) Bundleable.Extractor.fromBundle(web.toBundle());
        assertEquals("http://x/map", rebuiltWeb.getUrl());
        assertEquals("talrira:/map", rebuiltWeb.getFullId());
        assertEquals("talrira:/", rebuiltWeb.getParentId());
        assertEquals("Map", rebuiltWeb.getName());

        // A detailed sheet reads comments as author and text pairs and deals as an array of texts,
        // where the overview fixture gives deals as a boolean.
        Item.Detailed detailed = ItemBuilder.build("talrira", "talrira:/", new JSONObject("{'type':'sheet','id':'/s',"
                + "'name':'S','comments':[{'author':'Ana','text':'Nice'}],'deals':[{'text':'-10 %'}]}"), null);
        assertEquals("Ana", detailed.getComments()[0].getAuthor());
        assertEquals("Nice", detailed.getComments()[0].getText());
        assertEquals("-10 %", detailed.getDeals()[0].getText());
    }
}
