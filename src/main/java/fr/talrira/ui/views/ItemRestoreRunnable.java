/*
 * Completion callback for an overview request: stops the top update bar through
 * UpdateBarDoneEvent, then puts back the click listener that ItemClickListener removed from the
 * adapter view.
 */
package fr.talrira.ui.views;

import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.core.Events;

class ItemRestoreRunnable implements Runnable
{
    final ListAdapterView.OnItemClickListener listener;
    final ItemClickListener parent;

    @Override
    public void run() {
        Events.MAIN.post(ListingView.UpdateBarDoneEvent.INSTANCE);
        parent.adapterView.setOnItemClickListener(listener);
    }


    ItemRestoreRunnable(ItemClickListener parent, ListAdapterView.OnItemClickListener listener) {
        this.parent = parent;
        this.listener = listener;
    }
}
