package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import fr.talrira.core.NotNull;

/**
 * The map widget: pins are views that can be tapped. It is child 1 of a {@link MapAndListView}.
 */
public class MapViewV2 extends AbstractFullMapView {

    /** Tap on a pin. */
    public interface OnMarkerClickListener<T> {
        /**
         * @param alreadySelected whether the pin was selected before the tap.
         * @return true when the tap was handled.
         */
        boolean onMarkerItemClick(T item, boolean alreadySelected);
    }

    /** Change of the selected pin. */
    public interface OnSelectionChangedListener<T> {
        /** @param item the selected pin, or null when none is. */
        void onSelectionChanged(T item);
    }

    public MapViewV2(@NotNull final Context context) {
        super(context);
    }

    public MapViewV2(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fits the view to the pins. */
    public void fit(final boolean pins, final boolean animate) {
        throw new UnsupportedOperationException("[map]");
    }

    public void setZoomOnResize(final boolean zoomOnResize) {
        throw new UnsupportedOperationException("[map]");
    }

    public void setForceNotUseRealMarkers(final boolean force) {
        throw new UnsupportedOperationException("[map]");
    }

    /** Shows, hides or removes the space kept for the filter bar. */
    public void setVisibilityFilterBarPlaceholder(final int visibility) {
        throw new UnsupportedOperationException("[map]");
    }
}
