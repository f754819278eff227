/*
 * Runs a filtered search for a listing when the search field submits. It posts the bar-start
 * event, stores the trimmed query on the listing view, writes every facet's value into one JSON
 * object and requests the filtered listing. Results come back as refresh events that carry a
 * restore callback.
 */
package fr.talrira.ui.views;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.Version;
import fr.talrira.core.types.Listing;

import org.json.JSONObject;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final TextView searchField;
    final ListingView listingView;
    final Listing.Detailed listing;

    SearchEditorActionListener(ListingView listingView, TextView searchField, Listing.Detailed listing) {
        this.listingView = listingView;
        this.searchField = searchField;
        this.listing = listing;
    }

    @Override
    public boolean onEditorAction(@NotNull TextView v, int actionId, KeyEvent event) {
        // Actions with no specific id are accepted as well as the search action.
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
            Events.MAIN.post(ListingView.UpdateBarStartEvent.INSTANCE);
            //when query and facets values have been submitted -> update listing
            Runnable callback = new SearchEditorRestoreRunnable(this, this);
            CharSequence cs = searchField.getText();
            // Null text becomes an empty query, and surrounding whitespace is removed, e.g. "
            // cafe " becomes "cafe".
            listingView.mQuery = cs == null ? "" : cs.toString().trim();
            JSONObject filters = new JSONObject();
            for (Listing.Detailed.Facet facet : listing.getFacets()) {
                facet.writeValue(filters);
            }
            Version.CURRENT.requestFilteredSearchListing(listing.getSource(), listing.getParentId(), listing.getFullId(), listingView.mQuery, filters, new SearchItemEventCreator(this, callback));
        }
        // Always returns false, leaving the action unconsumed.
        return false;
    }
}
