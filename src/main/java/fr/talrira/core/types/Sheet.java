package fr.talrira.core.types;

/**
 * A page about a place or a thing.
 */
public interface Sheet extends Item {

    interface Overview extends Sheet, Item.Overview {
    }
}
