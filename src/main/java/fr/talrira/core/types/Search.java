package fr.talrira.core.types;

/**
 * A listing that answers a text query: its pages are asked with the query of the screen.
 */
public interface Search extends Listing {
}
