/*
 * Listing view for people that refreshes itself on people and social-status events but waits while
 * an item's details are shown. onFlipperChildChanged tracks whether details are open; a change
 * that arrives meanwhile is only flagged, and it runs when the user returns to the list. Refreshes
 * go through People.Data.MANAGER and come back as a private RefreshEvent handled on the main
 * thread, whose callback stops the update bar.
 */
package fr.talrira.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;
import fr.talrira.core.types.Listing;
import fr.talrira.core.types.People;
import fr.talrira.core.types.SocialStatus;
import fr.talrira.ui.fragments.ItemFragment;

@SuppressLint("ViewConstructor")
public class PeopleView extends ListingView {
    private boolean mDetails = false;
    private boolean mPendingUpdate = false;

    public PeopleView(@NotNull Context context, @NotNull People.Detailed listing, @NotNull ItemFragment<People.Detailed> fragment) {
        super(context, listing, fragment);
    }

    @Override
    protected void onFlipperChildChanged(boolean details) {

        // Acts only on a real change, so repeated calls with the same value do nothing.
        if (mDetails != details) {
            mDetails = details;

            if (!mDetails && mPendingUpdate) {
                mPendingUpdate = false;

                // The bar starts before the deferred request, and the request's callback stops it.
                Events.MAIN.post(ListingView.UpdateBarStartEvent.INSTANCE);

                update();
            }
        }

        super.onFlipperChildChanged(details);
    }

    public void onEvent(@NotNull final People.PeopleEvent event) {
        mPendingUpdate = true;
        if (mDetails) {
            mPendingUpdate = true;
        }
        else {
            update();
        }
    }

    public void onEvent(@NotNull final SocialStatus.SocialStatusEvent event) {
        // A social status change is turned into a people change, so it goes through the same
        // deferral.
        Events.MAIN.post(People.PeopleEvent.CHANGED); // Forward
    }

    private void update() {
        final Listing.Detailed listing = mListing;

        final Runnable callback = new Runnable() {
            @Override
            public void run() {
                Events.MAIN.post(ListingView.UpdateBarDoneEvent.INSTANCE);
            }
        };

        // Both outcomes wrap the same callback; failure carries no data.
        People.Data.MANAGER.request(listing.getName(), false, new Requests.ItemEventCreator<Listing.Detailed>() {
            @NotNull
            @Override
            public PeopleView.RefreshEvent success(final int requestId, @NotNull final Listing.Detailed item) {
                return new PeopleView.RefreshEvent(true, item, requestId, callback);
            }

            @NotNull
            @Override
            public PeopleView.RefreshEvent failure(final int requestId) {
                return new PeopleView.RefreshEvent(false, null, requestId, callback);
            }
        });
    }

    public void onEvent(@NotNull final People.SyncingEvent event) {
        // Syncing only starts the bar; NoUpdateEvent stops it when nothing changed.
        Events.MAIN.post(ListingView.UpdateBarStartEvent.INSTANCE);
    }

    @Override
    protected boolean getUpdateFlag() {
        // Lets ListingView read and reset the pending flag.
        return mPendingUpdate;
    }

    @Override
    protected void setUpdateFlag(boolean flag) {
        mPendingUpdate = flag;
    }

    public void onEventMainThread(@NotNull final PeopleView.RefreshEvent event) {
        onRefreshEvent(event);
    }

    public void onEvent(@NotNull final People.NoUpdateEvent event) {
        Events.MAIN.post(ListingView.UpdateBarDoneEvent.INSTANCE);
    }

    /**
     * A separate subclass, so the onEventMainThread handler here can match it by type.
     */
    private static class RefreshEvent extends ListingView.AbstractRefreshEvent
    {
        public RefreshEvent(final boolean requestSuccessful, final Listing.Detailed newData, final int requestId, final Runnable callback) {
            super(requestSuccessful, newData, requestId, callback);
        }
    }
}
