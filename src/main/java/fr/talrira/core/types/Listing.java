package fr.talrira.core.types;

import android.location.Location;

import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An item made of other items, loaded page by page.
 */
public interface Listing extends Item {

    interface Detailed extends Listing, Item.Detailed {

        /**
         * The location the listing was asked around, or null.
         */
        Location getRequestLocation();

        /**
         * Null when the listing leaves the choice to the screen.
         */
        Listing.Detailed.Display getDefaultDisplay();

        boolean displayList();

        boolean displayGrid();

        boolean displayMap();

        boolean displayAugmentedReality();

        boolean displaySelectionByDefault();

        /**
         * The number of items of the whole listing.
         */
        int getCount();

        boolean isSinglePage();

        /**
         * The pages loaded so far; there is always at least one.
         */
        @NotNull
        List<Listing.Detailed.Page> getPages();

        void addPage(@NotNull Listing.Detailed.Page page);

        /**
         * Replaces the pages from firstPage on with those of the updated listing.
         */
        void replacePages(int firstPage, @NotNull Listing.Detailed updatedListing);

        boolean hasMore();

        @NotNull
        List<Listing.Detailed.Facet> getFacets();

        /**
         * Puts every facet back to the value it had when the listing was loaded.
         */
        void revertFacets();

        /**
         * The pins of the listing, keyed "kind/id" (for example "person/42" or "poi/7").
         */
        @NotNull
        Map<String, Locations.Coordinates> getAllCoordinates();

        /**
         * Asks for fresh data; the answer arrives as events.
         */
        void update();

        /**
         * One page of items.
         */
        interface Page {

            @NotNull
            List<? extends Item.Overview> getContent();

            int getCount();
        }

        /**
         * A filter of the listing.
         */
        interface Facet {

            /**
             * Writes the current value of the facet into the parameters of a request.
             */
            void writeValue(@NotNull JSONObject params);
        }

        /**
         * How a listing is shown first.
         */
        enum Display {
            LIST,
            GRID,
            MAP,
            AUGMENTED_REALITY
        }
    }
}
