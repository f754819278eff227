package fr.talrira.ui.views;

import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.core.Events;

/**
 * Run as the overview request's callback. It stops the update bar and puts the item click listener
 * back.
 */
class ListingView$6$2 implements Runnable
{
    final ListAdapterView.OnItemClickListener listener;
    final ListingView$6 parent;

    @Override
    public void run() {
        Events.MAIN.post(ListingView.UpdateBarDoneEvent.INSTANCE);
        parent.adapterView.setOnItemClickListener(listener);
    }


    ListingView$6$2(ListingView$6 parent, ListAdapterView.OnItemClickListener listener) {
        this.parent = parent;
        this.listener = listener;
    }
}
