/*
 * Search button handler that fires the search field's editor action with IME_ACTION_SEARCH, so a
 * button tap takes the same path as the keyboard's search key.
 */
package fr.talrira.ui.views;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import fr.talrira.core.NotNull;

class SearchButtonClickListener implements View.OnClickListener {
    final TextView searchField;
    final ListingView listingView;

    SearchButtonClickListener(ListingView listingView, TextView searchField) {
        this.listingView = listingView;
        this.searchField = searchField;
    }

    @Override
    public void onClick(@NotNull View v) {
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
