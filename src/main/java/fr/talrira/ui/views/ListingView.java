package fr.talrira.ui.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import fr.talrira.core.Events;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.ui.fragments.ItemFragment;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.AttachDetachListAdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * View of one listing: a flipper whose first child is the list over the map and whose last child
 * is the detail pager, with the header text, the search field and the map's buttons and pagers.
 */
public class ListingView extends FrameLayout {

    /** Asks the list's top bar to show that an update runs. */
    public enum UpdateBarStartEvent implements Events.Event {
        INSTANCE
    }

    /** Asks the list's top bar to show that the update is done. */
    public enum UpdateBarDoneEvent implements Events.Event {
        INSTANCE
    }

    /**
     * Result of a listing request. newData is null when the request failed; callback, run once
     * the result is applied, may be null.
     */
    public abstract static class AbstractRefreshEvent implements Events.Event {
        public final boolean requestSuccessful;
        public final Listing.Detailed newData;
        public final int requestId;
        public final Runnable callback;

        public AbstractRefreshEvent(final boolean requestSuccessful, final Listing.Detailed newData,
                final int requestId, final Runnable callback) {
            this.requestSuccessful = requestSuccessful;
            this.newData = newData;
            this.requestId = requestId;
            this.callback = callback;
        }
    }

    /** Result of a request for this view's listing. */
    public static final class RefreshEvent extends AbstractRefreshEvent {
        public RefreshEvent(final boolean requestSuccessful, final Listing.Detailed newData,
                final int requestId, final Runnable callback) {
            super(requestSuccessful, newData, requestId, callback);
        }
    }

    /** Rows or cells of the listing's overviews. */
    public static class Adapter extends BaseAdapter {
        private boolean mLimitedHeight;

        /** @param limitedHeight true when rows have a limited height (all but routes). */
        public void setLimitedHeight(final boolean limitedHeight) {
            mLimitedHeight = limitedHeight;
        }

        /** @return true while the listing has more pages to load. */
        public boolean hasMore() {
            throw new UnsupportedOperationException("[screens]");
        }

        @Override
        public int getCount() {
            throw new UnsupportedOperationException("[screens]");
        }

        @Override
        public Object getItem(final int position) {
            throw new UnsupportedOperationException("[screens]");
        }

        @Override
        public long getItemId(final int position) {
            throw new UnsupportedOperationException("[screens]");
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            throw new UnsupportedOperationException("[screens]");
        }
    }

    /** Pages of the detail pager: one per overview that has its own detailed view. */
    public static class ChildPagerAdapter extends PagerAdapter {

        /**
         * Fills the pager from source's overviews.
         *
         * @return the page of item; may be negative.
         */
        public int show(@NotNull final ViewPager pager, @NotNull final Object source, @NotNull final Item.Overview item) {
            throw new UnsupportedOperationException("[screens]");
        }

        /** Empties the pager. */
        public void hide(@NotNull final ViewPager pager) {
            throw new UnsupportedOperationException("[screens]");
        }

        @Override
        public int getCount() {
            throw new UnsupportedOperationException("[screens]");
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

    /** Links the map's pins ("person/&lt;id&gt;", "poi/&lt;id&gt;") to the overviews. */
    public static class MapAdapter {

        /** @return the overview of the pin with entry's key (its value is not read), or null. */
        public Item.Overview getItemOverview(@NotNull final Map.Entry<String, Locations.Coordinates> entry) {
            throw new UnsupportedOperationException("[map]");
        }

        /** @return the pin of overview, or null when it has none. */
        public Map.Entry<String, Locations.Coordinates> getItem(@NotNull final Item.Overview overview) {
            throw new UnsupportedOperationException("[map]");
        }
    }

    /** Pages under the map: one per overview with a pin, in mSorted's order. */
    public static class ItemMapPagerAdapter extends PagerAdapter {
        final List<Item.Overview> mSorted = new ArrayList<>();

        @Override
        public int getCount() {
            return mSorted.size();
        }

        public Item.Overview getItem(final int position) {
            return mSorted.get(position);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

    /** Pages under the map for the route section's stages, in mSorted's order. */
    public static class StageMapPagerAdapter extends PagerAdapter {
        final List<Item.Overview> mSorted = new ArrayList<>();

        @Override
        public int getCount() {
            return mSorted.size();
        }

        public Item.Overview getItem(final int position) {
            return mSorted.get(position);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

    /** The listing shown. */
    protected final Listing.Detailed mListing;
    /** The fragment that shows this view. */
    final ItemFragment<?> mFragment;
    /** Current search query of a Search listing. */
    String mQuery;
    /** Flipper child to return to when the detail pager closes. */
    int mPrevious;

    public ListingView(@NotNull final Context context, @NotNull final Listing.Detailed listing,
            @NotNull final ItemFragment<?> fragment) {
        super(context);
        mListing = listing;
        mFragment = fragment;
        throw new UnsupportedOperationException("[screens]");
    }

    /** Shows adapter in the list view. Called from the list view's constructor. */
    void setListAdapter(@NotNull final AttachDetachListAdapterView view, @NotNull final ListingView.Adapter adapter) {
        throw new UnsupportedOperationException("[screens]");
    }

    boolean isListAdapterMixed() {
        throw new UnsupportedOperationException("[screens]");
    }

    List<Integer> getFullWidthCellPositions(@NotNull final ListAdapter adapter) {
        throw new UnsupportedOperationException("[screens]");
    }

    /** @param details true when the detail pager is shown, false when the list is back. */
    protected void onFlipperChildChanged(final boolean details) {
        throw new UnsupportedOperationException("[screens]");
    }

    /** @return whether an update waits; subclasses that hold updates override it. */
    protected boolean getUpdateFlag() {
        return false;
    }

    protected void setUpdateFlag(final boolean flag) {
    }

    /** Applies a listing request's result. */
    protected void onRefreshEvent(@NotNull final AbstractRefreshEvent event) {
        throw new UnsupportedOperationException("[screens]");
    }

    /**
     * Fits the map to the pins.
     *
     * @param includeMyLocation true to include the user's location.
     * @param includePins true in every caller.
     * @param animate true in every caller.
     */
    void zoomMapToFitData(@NotNull final AbstractFullMapView mapView, final boolean includeMyLocation,
            final boolean includePins, final boolean aroundMe, final boolean animate) {
        throw new UnsupportedOperationException("[map]");
    }
}
