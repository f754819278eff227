package fr.talrira.core.types;

/**
 * One planning of the signed-in user; it refreshes through Plannings.UpdateEvent.
 */
public interface Planning extends Account.Feature {

    interface Detailed extends Planning, Listing.Detailed {
    }
}
