/*
 * List view for a detailed listing that also drives its two bars. While attached it listens on
 * both event buses: update-bar start and done events spin or stop the top bar, a load-bar start
 * requests the next page from the current offset, and an update-bar start refreshes the whole
 * listing through the request that fits its type. Events raised by bars of other lists are ignored
 * by comparing the bar's parent with this view. Layout choices such as grid, mixed cells and
 * full-width positions come from the fields and from ListingView.
 */
package fr.talrira.ui.views;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.Version;
import fr.talrira.core.types.Account;
import fr.talrira.core.types.Alerts;
import fr.talrira.core.types.Bookmarks;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.People;
import fr.talrira.core.types.Planning;
import fr.talrira.core.types.Plannings;
import fr.talrira.core.types.Search;
import fr.talrira.core.types.Tickets;
import fr.talrira.ui.widgets.AttachDetachListAdapterView;
import fr.talrira.ui.widgets.ListingLoadBar;
import fr.talrira.ui.widgets.ListingUpdateBar;

import java.util.List;

import org.json.JSONObject;

class ListingListView extends AttachDetachListAdapterView  {
    final Listing.Detailed listing;
    final boolean grid;
    final boolean routes;
    final ListingView.Adapter adapter;
    final ListingView listingView;

    ListingListView(ListingView listingView, Context context, int rowLayoutRes, int cellLayoutRes, int topBarLayoutRes,
            int bottomBarLayoutRes, boolean smallerHeadersInList, int headerHeight, ListingView.Adapter adapter,
            boolean routes, boolean grid, Listing.Detailed listing) {
        super(context, rowLayoutRes, cellLayoutRes, topBarLayoutRes, bottomBarLayoutRes, smallerHeadersInList,
                headerHeight);
        this.listingView = listingView;
        this.adapter = adapter;
        this.routes = routes;
        this.grid = grid;
        this.listing = listing;

        // The list itself takes focus, not its rows, and touch doesn't give it focus.
        setFocusable(true);
        setFocusableInTouchMode(false);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        this.adapter.setLimitedHeight(!this.routes);
        this.listingView.setListAdapter(this, this.adapter);
    }

    @Override
    protected boolean canCheck(int position) {
        // No row can ever be checked.
        return false;
    }

    @Override
    protected boolean isGrid(@NotNull final ListAdapter adapter) {
        return grid;
    }

    @Override
    protected boolean isMixed(@NotNull final ListAdapter adapter) {
        return listingView.isListAdapterMixed();

    }

    @Override
    protected boolean disableOverscrollGlowWhenHasBar() {
        return true;
    }

    @Override
    protected List<Integer> getFullWidthCellPositions(@NotNull ListAdapter adapter) {
        return listingView.getFullWidthCellPositions(adapter);
    }

    @Override
    protected boolean hasTopBar(@NotNull ListAdapter adapter) {
        // Always true, so mTopBar is expected to be a ListingUpdateBar; the handlers still check
        // it for null.
        return true;
    }

    @Override
    protected boolean hasBottomBar(@NotNull ListAdapter adapter) {
        // The bottom load bar appears only while the adapter reports more pages.
        return this.adapter.hasMore();
    }

    @Override
    protected void onScrollChanged(int l,int t,int oldl,int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Logs the top offset of every scroll at error level.
        Log.e("SCROLL", "Top: " + t);
    }

    @Override
    protected void onAttached() {
        // Subscribed only while attached, so a detached list gets no bar events.
        Events.MAIN.register(this);
        Events.DATA.register(this);
    }

    @Override
    protected void onDetached() {
        Events.MAIN.unregister(this);
        Events.DATA.unregister(this);
    }

    public void onEventMainThread(@NotNull ListingView.UpdateBarStartEvent event) {
        // Posted by ItemClickListener before an overview request and by PeopleView before an
        // update.
        final ListingUpdateBar bar = (ListingUpdateBar)mTopBar;
        if (bar != null) {
            bar.start();
        }
    }

    public void onEventMainThread(@NotNull ListingView.UpdateBarDoneEvent event) {
        // Posted by ItemRestoreRunnable and by PeopleView's callbacks when a request ends.
        final ListingUpdateBar bar = (ListingUpdateBar)mTopBar;
        if (bar != null) {
            bar.stop();
        }
    }

    public void onEventBackgroundThread(@NotNull ListingLoadBar.StartEvent event) {
        // Every list receives every load-bar event; only the bar inside this view is served.
        if (event.loadBar.getParent() != this) {
            return;
        }

        // The offset is the number of items already loaded: pages of 20 and 15 items give 35.
        int offset = 0;

        for (Listing.Detailed.Page page : listing.getPages()) {
            offset += page.getCount();
        }

        // Each facet adds its current value to the request parameters.
        JSONObject params = new JSONObject();

        for (Listing.Detailed.Facet facet : listing.getFacets()) {
            facet.writeValue(params);
        }

        // Search listings also send listingView's query; either way the event is handed to a
        // LoadBarStopRunnable.
        if (listing instanceof Search) {
            Version.CURRENT.requestSearchPage(listing.getSource(), listing.getParentId(), listing.getFullId(),
                    listingView.mQuery, offset, params, listing.getRequestLocation(), new LoadBarStopRunnable(event));
        }
        else {
            Version.CURRENT.requestPage(listing.getSource(), listing.getParentId(), listing.getFullId(),
                    offset, params, listing.getRequestLocation(), new LoadBarStopRunnable(event));
        }
    }

    public void onEventBackgroundThread(@NotNull ListingUpdateBar.StartEvent event) {
        // Same parent check as for the load bar.
        if (event.updateBar.getParent() != this) {
            return;
        }

        // Bookmarks, tickets and plannings need a signed-in user; without one, a failed
        // RefreshEvent with no data and request id 0 is posted.
        if (listing instanceof Bookmarks.Detailed) {
            final Account.User user = Account.Connection.MANAGER.getUser();

            if (user != null) {
                Events.MAIN.post(new Bookmarks.UpdateEvent(user));
            }
            else {
                Events.MAIN.post(new ListingView.RefreshEvent(false, null, 0, null));
            }
        }
        else if (listing instanceof Tickets.Detailed) {
            final Account.User user = Account.Connection.MANAGER.getUser();

            if (user != null) {
                Events.MAIN.post(new Tickets.UpdateEvent(user));
            }
            else {
                Events.MAIN.post(new ListingView.RefreshEvent(false, null, 0, null));
            }
        }
        else if (listing instanceof Plannings.Detailed) {
            final Account.User user = Account.Connection.MANAGER.getUser();

            if (user != null) {
                Events.MAIN.post(new Plannings.UpdateEvent(user));
            }
            else {
                Events.MAIN.post(new ListingView.RefreshEvent(false, null, 0, null));
            }
        }
        else if (listing instanceof Planning.Detailed) {
            // A single planning is refreshed with the same Plannings.UpdateEvent as the plannings
            // list.
            final Account.User user = Account.Connection.MANAGER.getUser();

            if (user != null) {
                Events.MAIN.post(new Plannings.UpdateEvent(user));
            }
            else {
                Events.MAIN.post(new ListingView.RefreshEvent(false, null, 0, null));
            }
        }
        else if (listing instanceof Alerts.Detailed) {
            // Alerts and people refresh through shared singleton events, with no user check.
            Events.MAIN.post(Alerts.UpdateEvent.INSTANCE);
        }
        else if (listing instanceof People.Detailed) {
            Events.MAIN.post(People.UpdateEvent.INSTANCE);
        }
        else {
            // Any other listing is requested again with its facet filters, and the reply is handed
            // to a new RefreshEventCreator.
            JSONObject params = new JSONObject();

            for (Listing.Detailed.Facet facet : listing.getFacets()) {
                facet.writeValue(params);
            }

            if (listing instanceof Search) {
                Version.CURRENT.requestFilteredSearchListing(listing.getSource(), listing.getParentId(),
                        listing.getFullId(), listingView.mQuery, params, new RefreshEventCreator());
            }
            else {
                Version.CURRENT.requestFilteredListing(listing.getSource(), listing.getParentId(),
                        listing.getFullId(), params, new RefreshEventCreator());
            }
        }
    }
}
