package fr.talrira.core.types;

import android.location.Location;

import fr.talrira.core.Bundleable;
import fr.talrira.core.Events;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;

import java.util.Comparator;

/**
 * Anything the guide shows: a place, a route, a person, a listing of them. Its full id has the
 * form "source:path".
 */
public interface Item extends Bundleable {

    @NotNull
    String getType();

    String getName();

    /**
     * Null only for parts that are not items of their own (Route.PointOfInterest.POIOverview).
     */
    String getSource();

    /**
     * Null only for parts that are not items of their own (Route.PointOfInterest.POIOverview).
     */
    String getFullId();

    /**
     * Null for an item that has no parent.
     */
    String getParentId();

    /**
     * The short form of an item, as shown in a row, a cell or a map pager.
     */
    interface Overview extends Item {

        boolean canDisplayAsMenu();

        String getImageUrl();

        int getRatingCount();

        /**
         * 0 for none, else 1 to 5.
         */
        int getRating();

        @NotNull
        Item.LabelRating[] getLabelRatings();

        boolean isAvailableOffline();

        boolean hasDeals();

        /**
         * Null for none.
         */
        String getLocationName();

        /**
         * 0 or less for none.
         */
        long getStartTime();

        /**
         * 0 or less for none.
         */
        long getEndTime();

        /**
         * 0 for none.
         */
        int getStickerImageResourceId();

        /**
         * NaN when unknown.
         */
        float getLatitude();

        /**
         * NaN when unknown.
         */
        float getLongitude();
    }

    /**
     * The full form of an item, as a screen shows it.
     */
    interface Detailed extends Item {

        @NotNull
        Item.Comment[] getComments();

        @NotNull
        Item.Deal[] getDeals();

        String getPlaylistId();
    }

    /**
     * A rating of one aspect, drawn with the character of an icon font.
     */
    interface LabelRating {

        char getImageChar();

        int getRating();
    }

    /**
     * A comment on an item, sent with Requests.submitComment.
     */
    interface Comment {

        String getAuthor();

        String getText();
    }

    /**
     * A deal offered with an item.
     */
    interface Deal {

        String getText();
    }

    /**
     * Sorts overviews by their distance from the location known when the comparator is made,
     * nearest first. Overviews with NaN coordinates come last.
     */
    final class DistanceComparator implements Comparator<Item.Overview> {

        private final double mLatitude;
        private final double mLongitude;
        private final float[] mResult = new float[1];

        public DistanceComparator() {
            final Location location = Locations.LISTENER.getLocationOrOverride();
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        }

        @Override
        public int compare(@NotNull Item.Overview lhs, @NotNull Item.Overview rhs) {
            return Float.compare(distanceTo(lhs), distanceTo(rhs));
        }

        /**
         * Metres, or +infinity when a coordinate is NaN.
         */
        private float distanceTo(@NotNull Item.Overview overview) {
            final float latitude = overview.getLatitude();
            final float longitude = overview.getLongitude();
            if (Float.isNaN(latitude) || Float.isNaN(longitude)
                    || Double.isNaN(mLatitude) || Double.isNaN(mLongitude)) {
                return Float.POSITIVE_INFINITY;
            }
            Location.distanceBetween(mLatitude, mLongitude, latitude, longitude, mResult);
            final float distance = mResult[0];
            return Float.isNaN(distance) ? Float.POSITIVE_INFINITY : distance;
        }
    }

    /**
     * Posted on MAIN when the detail pager of a listing closes, so that the screen shows the
     * listing again (its title).
     */
    final class NavigationEvent implements Events.Event {

        @NotNull
        public final Listing.Detailed listing;

        public NavigationEvent(@NotNull Listing.Detailed listing) {
            this.listing = listing;
        }
    }

    /**
     * Asks for the item of an overview that does not open in place, and for showing it. The
     * handler runs success or failure once it is done (callers often pass the same Runnable).
     */
    final class OverviewEvent implements Events.Event {

        @NotNull
        public final Item.Overview overview;
        /**
         * The listing or route the overview was picked from.
         */
        public final Item.Detailed parent;
        public final Runnable success;
        public final Runnable failure;

        public OverviewEvent(@NotNull Item.Overview overview, Item.Detailed parent,
                             Runnable success, Runnable failure) {
            this.overview = overview;
            this.parent = parent;
            this.success = success;
            this.failure = failure;
        }
    }

    /**
     * Asks for showing an item that is already detailed (pictures, a video) of a route.
     */
    final class DetailedEvent implements Events.Event {

        @NotNull
        public final Item.Detailed item;
        public final Route.Detailed parent;

        public DetailedEvent(@NotNull Item.Detailed item, Route.Detailed parent) {
            this.item = item;
            this.parent = parent;
        }
    }
}
