package fr.talrira.core.types;

import android.os.Bundle;

import fr.talrira.core.Bundleable;
import fr.talrira.core.NotNull;

/**
 * A route: a listing whose pages are its points of interest, grouped in tracks.
 */
public interface Route extends Item {

    interface Overview extends Route, Item.Overview {

        CharSequence getCatchphrase();

        @NotNull
        Route.Transportation[] getTransportations();

        /**
         * Metres; 0 or less when unknown.
         */
        float getLength();
    }

    interface Detailed extends Route, Listing.Detailed {

        @NotNull
        Route.Track[] getTracks();

        /**
         * The number of quiz questions of the whole route.
         */
        int getTotalQuizQuestionCount();

        /**
         * The points of all the quiz questions of the whole route.
         */
        int getTotalQuizQuestionPoints();
    }

    /**
     * The part of a route that a screen shows and the map selects stages in.
     */
    interface Section extends Route.Detailed {
    }

    /**
     * A run of points of interest.
     */
    interface Track {

        @NotNull
        Route.PointOfInterest[] getPointsOfInterest();
    }

    /**
     * A place on a route, with the items shown there (sheets, pictures, audio, video, quiz,
     * messages).
     */
    interface PointOfInterest extends Bundleable {

        @NotNull
        String getId();

        CharSequence getName();

        @NotNull
        Item[] getItems();

        double getLatitude();

        double getLongitude();

        /**
         * A point of interest in the form of an overview, for the pagers and pins of a map. Its
         * id is the point's, its kind "poi"; it has no source, rating or dates. It bundles its point.
         */
        class POIOverview implements Item.Overview {
            private static final String POI = "POI";

            @NotNull
            public final Route.PointOfInterest poi;

            public POIOverview(@NotNull Route.PointOfInterest poi) {
                this.poi = poi;
            }

            @Override
            @NotNull
            public String getType() {
                return "poi";
            }

            @Override
            public String getName() {
                final CharSequence name = poi.getName();
                return name == null ? null : name.toString();
            }

            @Override
            public String getSource() {
                return null;
            }

            @Override
            public String getFullId() {
                return null;
            }

            @Override
            public String getParentId() {
                return null;
            }

            @Override
            public boolean canDisplayAsMenu() {
                return false;
            }

            @Override
            public String getImageUrl() {
                return null;
            }

            @Override
            public int getRatingCount() {
                return 0;
            }

            @Override
            public int getRating() {
                return 0;
            }

            @Override
            @NotNull
            public Item.LabelRating[] getLabelRatings() {
                return new Item.LabelRating[0];
            }

            @Override
            public boolean isAvailableOffline() {
                return false;
            }

            @Override
            public boolean hasDeals() {
                return false;
            }

            @Override
            public String getLocationName() {
                return null;
            }

            @Override
            public long getStartTime() {
                return 0;
            }

            @Override
            public long getEndTime() {
                return 0;
            }

            @Override
            public int getStickerImageResourceId() {
                return 0;
            }

            @Override
            public float getLatitude() {
                return (float) poi.getLatitude();
            }

            @Override
            public float getLongitude() {
                return (float) poi.getLongitude();
            }

            @Override
            @NotNull
            public Bundle toBundle() {
                final Bundle bundle = new Bundle();
                bundle.putString(Bundleable.Extractor.CLASSNAME, POIOverview.class.getName());
                bundle.putBundle(POI, poi.toBundle());
                return bundle;
            }

            @NotNull
            public static POIOverview fromBundle(@NotNull Bundle bundle) {
                return new POIOverview((Route.PointOfInterest) Bundleable.Extractor.fromBundle(bundle.getBundle(POI)));
            }
        }
    }

    /**
     * A numbered stop of a route.
     */
    interface Stage extends Route.PointOfInterest {

        CharSequence getLabel();

        /**
         * True for a stage marked with a sticker (for example the start).
         */
        boolean isSpecial();
    }

    /**
     * A way to travel a route.
     */
    interface Transportation {

        /**
         * Seconds.
         */
        int getDuration();

        String getImageUrl();

        Route.Transportation.Difficulty getDifficulty();

        enum Difficulty {
            EASY,
            MEDIUM,
            HARD
        }
    }
}
