/*
 * Wraps search request outcomes in refresh events and attaches the same callback to both success
 * and failure, so both outcomes carry the caller's restore step. Only success also carries the
 * returned listing.
 */
package fr.talrira.ui.views;

import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;
import fr.talrira.core.types.Listing;

class SearchItemEventCreator implements Requests.ItemEventCreator<Listing.Detailed> {
    final SearchEditorActionListener editorListener;
    final Runnable callback;

    SearchItemEventCreator(SearchEditorActionListener editorListener, Runnable callback) {
        this.editorListener = editorListener;
        this.callback = callback;
    }

    @NotNull
    @Override
    public ListingView.RefreshEvent success(int id, @NotNull Listing.Detailed item) {
        return new ListingView.RefreshEvent(true, item, id, callback);
    }

    @NotNull
    @Override
    public ListingView.RefreshEvent failure(int id) {
        return new ListingView.RefreshEvent(false, null, id, callback);
    }
}
