package fr.talrira.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.location.Location;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import fr.talrira.core.Events;
import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.Selection;
import fr.talrira.core.json.builders.ListingBuilder;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.People;
import fr.talrira.core.types.Person;
import fr.talrira.core.types.Route;
import fr.talrira.core.types.Search;
import fr.talrira.core.types.WithDetailedView;
import fr.talrira.ui.R;
import fr.talrira.ui.fragments.ItemFragment;
import fr.talrira.ui.views.adapterviews.ItemAdapterView;
import fr.talrira.ui.views.adapterviews.PersonAdapterView;
import fr.talrira.ui.views.adapterviews.RouteAdapterView;
import fr.talrira.ui.widgets.AbstractFullMapView;
import fr.talrira.ui.widgets.AttachDetachListAdapterView;
import fr.talrira.ui.widgets.CenteredViewPager;
import fr.talrira.ui.widgets.MapViewV2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * View of one listing: a flipper whose first child is the list over the map and whose last child
 * is the detail pager, with the header text, the search field and the map's buttons and pagers.
 * It creates the listeners of this package, hands each its parts, and is registered on both
 * buses while attached.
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

    /** The overviews of every loaded page of a listing, in order. */
    @NotNull
    static List<Item.Overview> overviews(@NotNull final Listing.Detailed listing) {
        final List<Item.Overview> overviews = new ArrayList<>();
        for (Listing.Detailed.Page page : listing.getPages()) {
            overviews.addAll(page.getContent());
        }
        return overviews;
    }

    /**
     * The row view that draws an overview: a person, a route or any other item.
     */
    @NotNull
    static ItemAdapterView<?> newRowView(@NotNull final Context context, @NotNull final Item.Overview item,
            final boolean grid, final boolean fixedRowHeight) {
        if (item instanceof Person.Overview) {
            return new PersonAdapterView(context, grid, fixedRowHeight).inflate();
        } else if (item instanceof Route.Overview) {
            return new RouteAdapterView(context, grid, fixedRowHeight).inflate();
        }
        return new ItemAdapterView<Item.Overview>(context, grid, fixedRowHeight).inflate();
    }

    /** Rows or cells of the listing's overviews. */
    public static class Adapter extends BaseAdapter {
        private final Listing.Detailed mListing;
        private final boolean mGrid;
        private boolean mLimitedHeight;

        Adapter(@NotNull final Listing.Detailed listing, final boolean grid) {
            mListing = listing;
            mGrid = grid;
        }

        /** @param limitedHeight true when rows have a limited height (all but routes). */
        public void setLimitedHeight(final boolean limitedHeight) {
            mLimitedHeight = limitedHeight;
        }

        /** @return true while the listing has more pages to load. */
        public boolean hasMore() {
            return mListing.hasMore();
        }

        @Override
        public int getCount() {
            return overviews(mListing).size();
        }

        @Override
        public Object getItem(final int position) {
            return overviews(mListing).get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(final int position) {
            final Object item = getItem(position);
            return item instanceof Person.Overview ? 2 : item instanceof Route.Overview ? 1 : 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final Item.Overview item = (Item.Overview) getItem(position);
            // A recycled view is of the right class: the list recycles by view type.
            final ItemAdapterView<?> view = convertView instanceof ItemAdapterView ? (ItemAdapterView<?>) convertView
                    : newRowView(parent.getContext(), item, mGrid, mLimitedHeight);
            view.link(item, position, false, mLimitedHeight);
            return view;
        }
    }

    /**
     * Pages that draw overviews with their row view in pager mode, one per overview of mSorted.
     */
    abstract static class OverviewPagerAdapter extends PagerAdapter {
        final List<Item.Overview> mSorted = new ArrayList<>();

        @Override
        public int getCount() {
            return mSorted.size();
        }

        public Item.Overview getItem(final int position) {
            return mSorted.get(position);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Item.Overview item = mSorted.get(position);
            final ItemAdapterView<?> view = newRowView(container.getContext(), item, false, true);
            view.link(item, position, true, true);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(final Object object) {
            // Pages are rebuilt whenever the overviews change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

    /** Pages of the detail pager: one per overview that has its own detailed view. */
    public static class ChildPagerAdapter extends OverviewPagerAdapter {

        /**
         * Fills the pager from source's overviews (a list adapter or the map's pager adapter).
         *
         * @return the page of item; negative when it is not among them.
         */
        public int show(@NotNull final ViewPager pager, @NotNull final Object source, @NotNull final Item.Overview item) {
            mSorted.clear();
            final List<Object> items = new ArrayList<>();
            if (source instanceof ListAdapter) {
                for (int i = 0; i < ((ListAdapter) source).getCount(); i++) {
                    items.add(((ListAdapter) source).getItem(i));
                }
            } else {
                items.addAll(((ItemMapPagerAdapter) source).mSorted);
            }
            for (Object o : items) {
                if (o instanceof WithDetailedView) {
                    mSorted.add((Item.Overview) o);
                }
            }
            pager.setAdapter(this);
            notifyDataSetChanged();
            return mSorted.indexOf(item);
        }

        /** Empties the pager. */
        public void hide(@NotNull final ViewPager pager) {
            mSorted.clear();
            notifyDataSetChanged();
            pager.setAdapter(null);
        }
    }

    /** Links the map's pins ("person/&lt;id&gt;", "poi/&lt;id&gt;", full ids) to the overviews. */
    public static class MapAdapter {
        private final Listing.Detailed mListing;

        MapAdapter(@NotNull final Listing.Detailed listing) {
            mListing = listing;
        }

        /** The key of an overview's pin. */
        @NotNull
        static String key(@NotNull final Item.Overview overview) {
            if (overview instanceof Person.Overview) {
                return "person/" + ((Person.Overview) overview).getUserId();
            } else if (overview instanceof Route.PointOfInterest.POIOverview) {
                return "poi/" + ((Route.PointOfInterest.POIOverview) overview).poi.getId();
            }
            return overview.getFullId();
        }

        /** @return the overview of the pin with entry's key (its value is not read), or null. */
        public Item.Overview getItemOverview(@NotNull final Map.Entry<String, Locations.Coordinates> entry) {
            for (Item.Overview overview : overviews(mListing)) {
                if (key(overview).equals(entry.getKey())) {
                    return overview;
                }
            }
            return null;
        }

        /** @return the pin of overview, or null when it has none. */
        public Map.Entry<String, Locations.Coordinates> getItem(@NotNull final Item.Overview overview) {
            final String key = key(overview);
            final Locations.Coordinates coordinates = mListing.getAllCoordinates().get(key);
            return coordinates == null ? null : new AbstractMap.SimpleImmutableEntry<>(key, coordinates);
        }
    }

    /** Pages under the map: one per overview with a pin, from west to east like the pins. */
    public static class ItemMapPagerAdapter extends OverviewPagerAdapter {
        void update(@NotNull final Listing.Detailed listing, @NotNull final MapAdapter mapAdapter) {
            mSorted.clear();
            for (Item.Overview overview : overviews(listing)) {
                if (mapAdapter.getItem(overview) != null) {
                    mSorted.add(overview);
                }
            }
            Collections.sort(mSorted, new Comparator<Item.Overview>() {
                @Override
                public int compare(final Item.Overview a, final Item.Overview b) {
                    return Float.compare(a.getLongitude(), b.getLongitude());
                }
            });
            notifyDataSetChanged();
        }
    }

    /** Pages under the map for the route section's stages, in the route's order. */
    public static class StageMapPagerAdapter extends OverviewPagerAdapter {
        void update(@NotNull final Listing.Detailed listing) {
            mSorted.clear();
            for (Item.Overview overview : overviews(listing)) {
                if (overview instanceof Route.PointOfInterest.POIOverview
                        && ((Route.PointOfInterest.POIOverview) overview).poi instanceof Route.Stage) {
                    mSorted.add(overview);
                }
            }
            notifyDataSetChanged();
        }
    }

    /** The listing shown. */
    protected final Listing.Detailed mListing;
    /** The fragment that shows this view. */
    final ItemFragment<?> mFragment;
    /** Current search query of a Search listing. */
    String mQuery = "";
    /** Flipper child to return to when the detail pager closes. */
    int mPrevious;
    private final Adapter mAdapter;
    private final boolean mGrid;
    private final View mSearchBar;

    public ListingView(@NotNull final Context context, @NotNull final Listing.Detailed listing,
            @NotNull final ItemFragment<?> fragment) {
        super(context);
        mListing = listing;
        mFragment = fragment;
        if (listing instanceof ListingBuilder.Built) {
            // Pages asked for this listing are added to the instance that this view shows.
            ((ListingBuilder.Built) listing).show();
        }
        inflate(context, R.layout.listing, this);

        final TextView tv = (TextView) findViewById(R.id.text);
        tv.setText(listing.getName());
        tv.setVisibility(tv.getText().length() == 0 ? GONE : VISIBLE);

        mSearchBar = findViewById(R.id.search_query);
        if (listing instanceof Search) {
            final TextView searchField = (TextView) findViewById(R.id.search_query_field);
            searchField.setOnEditorActionListener(new SearchEditorActionListener(this, searchField, listing));
            findViewById(R.id.search_query_button).setOnClickListener(new SearchButtonClickListener(this, searchField));
        }
        onFlipperChildChanged(false);

        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.listing_mode_flipper);
        final ViewPager childPager = (ViewPager) findViewById(R.id.child_pager);
        final ChildPagerAdapter childAdapter = new ChildPagerAdapter();
        boolean routes = false;
        for (Item.Overview overview : overviews(listing)) {
            routes |= overview instanceof Route.Overview;
        }
        mGrid = !listing.displayList() && listing.displayGrid();
        mAdapter = new Adapter(listing, mGrid);

        final ListingMapAndListView mapAndList = new ListingMapAndListView(this, context, tv);
        flipper.addView(mapAndList, 0);
        flipper.setDisplayedChild(0);
        final ListingListView list = new ListingListView(this, context, 0, 0, R.layout.listing_updater,
                R.layout.listing_loader, false, 0, mAdapter, routes, mGrid, listing);
        mapAndList.addView(list);
        list.setOnItemClickListener(new ItemClickListener(this, tv, flipper, childAdapter, childPager, mAdapter,
                fragment, listing, list));

        if (listing.displayMap()) {
            final MapViewV2 mapView = new MapViewV2(context);
            mapAndList.addView(mapView);
            setUpMap(mapView, mapAndList, flipper, childAdapter, childPager);
            mapAndList.setMapExpanded(listing.getDefaultDisplay() == Listing.Detailed.Display.MAP, false);
        }
    }

    /**
     * Hands the map's buttons, pagers and pins to their listeners. The observers of the list's
     * data run in the reverse order of their registration, so the pins and pager pages are
     * updated first and the observers that read them come after.
     */
    private void setUpMap(@NotNull final MapViewV2 mapView, @NotNull final ListingMapAndListView mapAndList,
            @NotNull final ViewFlipper flipper, @NotNull final ChildPagerAdapter childAdapter,
            @NotNull final ViewPager childPager) {
        final MapAdapter mapAdapter = new MapAdapter(mListing);
        final ItemMapPagerAdapter mapPagerAdapter = new ItemMapPagerAdapter();
        final StageMapPagerAdapter stageAdapter = new StageMapPagerAdapter();
        final CenteredViewPager mapPager = (CenteredViewPager) mapView.findViewById(R.id.map_pager);
        final CenteredViewPager stagePager = (CenteredViewPager) mapView.findViewById(R.id.map_pager2);
        mapPager.setAdapter(mapPagerAdapter);
        stagePager.setAdapter(stageAdapter);
        mapPager.setOnPageChangeListener(new MapPageChangeListener(this, mapPager, mapView, mapPagerAdapter, mapAdapter));
        stagePager.setOnPageChangeListener(new StagePageChangeListener(this, stagePager, mapView, stageAdapter));
        mapView.setOnSelectionChangedListener(new MapSelectionChangedListener(this, mapPager, mapView, stagePager, stageAdapter,
                mapAdapter, mapPagerAdapter));
        mapView.setOnMarkerClickListener(new MarkerClickListener(this, mapAdapter, flipper, childAdapter, childPager,
                mapPagerAdapter, mFragment, mListing, mapView));
        mapView.findViewById(R.id.close).setOnClickListener(new MapCloseClickListener(this, mapAndList, mapView));
        mapView.findViewById(R.id.selection).setOnClickListener(new DeselectAllClickListener(this, mapView));

        mAdapter.registerDataSetObserver(new MapDataSetObserver(this, mapView, mapPager, mapAdapter, mapPagerAdapter));
        mAdapter.registerDataSetObserver(new MapButtonsDataSetObserver(this, mListing, (ImageView) mapView.findViewById(R.id.map_center),
                mapView, mListing instanceof People.Detailed, mapView.findViewById(R.id.map_fit_to_pins),
                mapView.findViewById(R.id.map_fit_to_pins_and_location)));
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mapView.setPins(mListing.getAllCoordinates());
                mapPagerAdapter.update(mListing, mapAdapter);
                stageAdapter.update(mListing);
                // The route section shown starts on its first stage, which the stage pager follows.
                final Route.Section section = Selection.MANAGER.getRouteSection();
                if (section == mListing && mapView.getSelectedStage() == null && stageAdapter.getCount() > 0) {
                    mapView.selectStage(section, (Route.Stage) ((Route.PointOfInterest.POIOverview)
                            stageAdapter.getItem(0)).poi);
                }
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Events.MAIN.register(this);
        Events.DATA.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Events.MAIN.unregister(this);
        Events.DATA.unregister(this);
        super.onDetachedFromWindow();
    }

    /** Refresh results are applied on the main thread. */
    public void onEventMainThread(@NotNull final ListingView.RefreshEvent event) {
        onRefreshEvent(event);
    }

    /** Shows adapter in the list view. Called from the list view's constructor. */
    void setListAdapter(@NotNull final AttachDetachListAdapterView view, @NotNull final ListingView.Adapter adapter) {
        view.setAdapter(adapter);
    }

    /** A grid is mixed when some of its cells take a whole row. */
    boolean isListAdapterMixed() {
        return mGrid && !getFullWidthCellPositions(mAdapter).isEmpty();
    }

    /** The positions of the overviews that show as a menu entry, across the whole width. */
    List<Integer> getFullWidthCellPositions(@NotNull final ListAdapter adapter) {
        final List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Item.Overview) adapter.getItem(i)).canDisplayAsMenu()) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * The search field shows only for a search listing, and not over the detail pager.
     *
     * @param details true when the detail pager is shown, false when the list is back.
     */
    protected void onFlipperChildChanged(final boolean details) {
        mSearchBar.setVisibility(mListing instanceof Search && !details ? VISIBLE : GONE);
    }

    /** @return whether an update waits; subclasses that hold updates override it. */
    protected boolean getUpdateFlag() {
        return false;
    }

    protected void setUpdateFlag(final boolean flag) {
    }

    /**
     * Applies a listing request's result: its pages replace the shown ones, while a failed
     * request keeps the rows. The update bar stops either way and the callback runs last.
     */
    protected void onRefreshEvent(@NotNull final AbstractRefreshEvent event) {
        if (event.requestSuccessful && event.newData != null) {
            mListing.replacePages(0, event.newData);
            setUpdateFlag(false);
            mAdapter.notifyDataSetChanged();
        }
        Events.MAIN.post(UpdateBarDoneEvent.INSTANCE);
        if (event.callback != null) {
            event.callback.run();
        }
    }

    /**
     * Fits the map to the box of the listing's pins, with the user's location when asked. Around
     * me, the box is widened so that the location stays in its middle.
     *
     * @param includeMyLocation true to include the user's location.
     * @param includePins true to include the pins.
     */
    void zoomMapToFitData(@NotNull final AbstractFullMapView mapView, final boolean includeMyLocation,
            final boolean includePins, final boolean aroundMe, final boolean animate) {
        final Location location = Locations.LISTENER.getLocationOrOverride();
        final double[] box = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
        if (includePins) {
            for (Locations.Coordinates c : mListing.getAllCoordinates().values()) {
                if (!Float.isNaN(c.latitude) && !Float.isNaN(c.longitude)) {
                    extend(box, c.latitude, c.longitude);
                }
            }
        }
        if (includeMyLocation || aroundMe) {
            extend(box, location.getLatitude(), location.getLongitude());
        }
        if (Double.isNaN(box[0])) {
            mapView.setCenter(location.getLatitude(), location.getLongitude(), animate);
            return;
        }
        if (aroundMe) {
            final double dLat = Math.max(location.getLatitude() - box[0], box[2] - location.getLatitude());
            final double dLng = Math.max(location.getLongitude() - box[1], box[3] - location.getLongitude());
            box[0] = location.getLatitude() - dLat;
            box[2] = location.getLatitude() + dLat;
            box[1] = location.getLongitude() - dLng;
            box[3] = location.getLongitude() + dLng;
        }
        mapView.showArea(box[0], box[1], box[2], box[3], animate);
    }

    /** Grows the box {south, west, north, east} to hold a point. */
    private static void extend(@NotNull final double[] box, final double latitude, final double longitude) {
        box[0] = Double.isNaN(box[0]) ? latitude : Math.min(box[0], latitude);
        box[1] = Double.isNaN(box[1]) ? longitude : Math.min(box[1], longitude);
        box[2] = Double.isNaN(box[2]) ? latitude : Math.max(box[2], latitude);
        box[3] = Double.isNaN(box[3]) ? longitude : Math.max(box[3], longitude);
    }
}
