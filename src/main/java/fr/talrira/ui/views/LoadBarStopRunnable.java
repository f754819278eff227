/*
 * Runnable that stops the load bar carried by a start event, so the stop can be posted to run
 * later.
 */
package fr.talrira.ui.views;

import fr.talrira.ui.widgets.ListingLoadBar;

class LoadBarStopRunnable implements Runnable {
    private final ListingLoadBar.StartEvent event;

    LoadBarStopRunnable(ListingLoadBar.StartEvent startEvent) {
        this.event = startEvent;
    }

    @Override
    public void run() {
        this.event.loadBar.stop();
    }
}
