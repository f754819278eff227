/*
 * Completion callback for a search request: it posts the bar-done event and sets the given
 * editor-action listener back on the search field.
 */
package fr.talrira.ui.views;

import android.widget.TextView;

import fr.talrira.core.Events;

class SearchEditorRestoreRunnable implements Runnable {
    final SearchEditorActionListener editorListener;
    final TextView.OnEditorActionListener listener;

    SearchEditorRestoreRunnable(SearchEditorActionListener editorListener, TextView.OnEditorActionListener listener) {
        this.editorListener = editorListener;
        this.listener = listener;
    }

    @Override
    public void run() {
        Events.MAIN.post(ListingView.UpdateBarDoneEvent.INSTANCE);
        editorListener.searchField.setOnEditorActionListener(listener);
    }
}
