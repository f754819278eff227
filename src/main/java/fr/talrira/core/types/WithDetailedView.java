package fr.talrira.core.types;

/**
 * Marks an overview that opens in the detail pager of its listing, drawn by its own row view,
 * instead of being fetched through Item.OverviewEvent.
 */
public interface WithDetailedView {
}
