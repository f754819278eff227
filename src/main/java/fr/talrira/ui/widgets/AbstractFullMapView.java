package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Route;

import java.util.Map;

/**
 * Map of a listing: its pins are the listing's coordinates (keyed "person/&lt;id&gt;" or
 * "poi/&lt;id&gt;"), with a selected pin, the route section's stages, fitting, centring and
 * fullscreen.
 */
public abstract class AbstractFullMapView extends FrameLayout {

    public AbstractFullMapView(@NotNull final Context context) {
        super(context);
    }

    public AbstractFullMapView(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullscreen(final boolean fullscreen) {
        throw new UnsupportedOperationException("[map]");
    }

    public void setAutoCenterOnMyLocation(final boolean autoCenter) {
        throw new UnsupportedOperationException("[map]");
    }

    public boolean isAutoCenterOnMyLocation() {
        throw new UnsupportedOperationException("[map]");
    }

    /** @return the selected stage, or null. */
    public Route.Stage getSelectedStage() {
        throw new UnsupportedOperationException("[map]");
    }

    /**
     * @return the selected pin, a {@code Map.Entry<String, Locations.Coordinates>}, or null.
     */
    public Object getSelectedItem() {
        throw new UnsupportedOperationException("[map]");
    }

    /** @param item the pin to select; null clears the selection. */
    public void selectItem(final Map.Entry<String, Locations.Coordinates> item) {
        throw new UnsupportedOperationException("[map]");
    }

    /** @param stage the stage of the section to select; null clears it. */
    public void selectStage(final Route.Section section, final Route.Stage stage) {
        throw new UnsupportedOperationException("[map]");
    }

    public void setCenter(final double latitude, final double longitude, final boolean animate) {
        throw new UnsupportedOperationException("[map]");
    }

    /** Clears the selected pin and stage. */
    public void deselectAll() {
        throw new UnsupportedOperationException("[map]");
    }

    /** @param listener the pin tap handler; null detaches it. */
    public void setOnMarkerClickListener(final MapViewV2.OnMarkerClickListener<Map.Entry<String, Locations.Coordinates>> listener) {
        throw new UnsupportedOperationException("[map]");
    }
}
