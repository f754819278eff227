/*
 * Turns request outcomes for a detailed listing into refresh events: success carries the item and
 * request id, failure carries only the id, and neither supplies a completion callback.
 */
package fr.talrira.ui.views;

import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;
import fr.talrira.core.types.Listing;

class RefreshEventCreator implements Requests.ItemEventCreator<Listing.Detailed> {
    RefreshEventCreator() {
    }

    @NotNull
    @Override
    public ListingView.RefreshEvent success(int requestId, @NotNull Listing.Detailed item) {
        return new ListingView.RefreshEvent(true, item, requestId, null);
    }

    @NotNull
    @Override
    public ListingView.RefreshEvent failure(int requestId) {
        return new ListingView.RefreshEvent(false, null, requestId, null);
    }
}
