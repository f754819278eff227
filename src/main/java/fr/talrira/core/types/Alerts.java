package fr.talrira.core.types;

import fr.talrira.core.Events;

/**
 * The alerts of the account.
 */
public interface Alerts extends Account.Feature {

    interface Detailed extends Alerts, Listing.Detailed {
    }

    /**
     * Asks for fresh alerts.
     */
    enum UpdateEvent implements Events.Event {
        INSTANCE
    }
}
