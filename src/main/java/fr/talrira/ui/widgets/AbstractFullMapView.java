package fr.talrira.ui.widgets;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Route;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map of a listing: its pins are the listing's coordinates (keyed "person/&lt;id&gt;" or
 * "poi/&lt;id&gt;"), with a selected pin, the route section's stages, fitting, centring and
 * fullscreen. This class keeps the state; a subclass shows it and calls {@link #onPinTapped}.
 */
public abstract class AbstractFullMapView extends FrameLayout {
    /** Share of the shown area's extent added on each side by {@link #showArea}. */
    private static final double MARGIN = 0.2;

    /** The pins with coordinates, in the listing's order. */
    private final Map<String, Locations.Coordinates> mPins = new LinkedHashMap<>();
    private Map.Entry<String, Locations.Coordinates> mSelected;
    private Route.Stage mStage;
    /** The viewport: centre and extent in degrees; unset until the first fit or centring. */
    private double mCenterLat = Double.NaN, mCenterLng = Double.NaN, mLatSpan = 0.05, mLngSpan = 0.05;
    private boolean mAutoCenter;
    private boolean mFullscreen;
    private MapViewV2.OnMarkerClickListener<Map.Entry<String, Locations.Coordinates>> mMarkerListener;
    private MapViewV2.OnSelectionChangedListener<Map.Entry<String, Locations.Coordinates>> mSelectionListener;

    public AbstractFullMapView(@NotNull final Context context) {
        super(context);
    }

    public AbstractFullMapView(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called after any change of the state; pinsChanged when the set of pins changed. */
    protected abstract void onMapStateChanged(boolean pinsChanged);

    /**
     * Replaces the pins; NaN coordinates are skipped. A selected pin whose key is gone is
     * deselected. The first pins fit the viewport when nothing set it yet.
     */
    public void setPins(@NotNull final Map<String, Locations.Coordinates> pins) {
        mPins.clear();
        for (Map.Entry<String, Locations.Coordinates> e : pins.entrySet()) {
            final Locations.Coordinates c = e.getValue();
            if (c != null && !Float.isNaN(c.latitude) && !Float.isNaN(c.longitude)) {
                mPins.put(e.getKey(), c);
            }
        }
        onMapStateChanged(true);
        if (mSelected != null && !mPins.containsKey(mSelected.getKey())) {
            selectItem(null);
        }
        if (Double.isNaN(mCenterLat)) {
            fitPins(false);
        }
    }

    /** @return the pins shown (not a copy), keyed as given to {@link #setPins}. */
    @NotNull
    protected Map<String, Locations.Coordinates> getPins() {
        return mPins;
    }

    public void setFullscreen(final boolean fullscreen) {
        mFullscreen = fullscreen;
        onMapStateChanged(false);
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /** On: centres the map on the user's location now. */
    public void setAutoCenterOnMyLocation(final boolean autoCenter) {
        mAutoCenter = autoCenter;
        if (autoCenter) {
            final Location l = Locations.LISTENER.getLocationOrOverride();
            setCenter(l.getLatitude(), l.getLongitude(), true);
        }
    }

    public boolean isAutoCenterOnMyLocation() {
        return mAutoCenter;
    }

    /** @return the selected stage, or null. */
    public Route.Stage getSelectedStage() {
        return mStage;
    }

    /**
     * @return the selected pin, a {@code Map.Entry<String, Locations.Coordinates>}, or null.
     */
    public Object getSelectedItem() {
        return mSelected;
    }

    /** @param item the pin to select; null clears the selection. The selection listener is told. */
    public void selectItem(final Map.Entry<String, Locations.Coordinates> item) {
        mSelected = item;
        onMapStateChanged(false);
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(item);
        }
    }

    /**
     * Selects a stage of the section (null clears it; the stage alone identifies its pin); the
     * selected pin is cleared, and the selection listener is told null.
     */
    public void selectStage(final Route.Section section, final Route.Stage stage) {
        mStage = stage;
        selectItem(null);
    }

    /** Moves the centre, keeping the span; animate is accepted but the move is immediate. */
    public void setCenter(final double latitude, final double longitude, final boolean animate) {
        mCenterLat = latitude;
        mCenterLng = longitude;
        onMapStateChanged(false);
    }

    /**
     * Shows the box with a margin on each side. A side of no extent (a single point) keeps the
     * current span on that axis.
     */
    public void showArea(final double south, final double west, final double north, final double east,
            final boolean animate) {
        if (north > south) {
            mLatSpan = (north - south) * (1 + 2 * MARGIN);
        }
        if (east > west) {
            mLngSpan = (east - west) * (1 + 2 * MARGIN);
        }
        setCenter((south + north) / 2, (west + east) / 2, animate);
    }

    public double getCenterLatitude() {
        return mCenterLat;
    }

    public double getCenterLongitude() {
        return mCenterLng;
    }

    public double getLatitudeSpan() {
        return mLatSpan;
    }

    public double getLongitudeSpan() {
        return mLngSpan;
    }

    /** Shows every pin, or centres on the user's location when there are none. */
    protected void fitPins(final boolean animate) {
        if (mPins.isEmpty()) {
            final Location l = Locations.LISTENER.getLocationOrOverride();
            setCenter(l.getLatitude(), l.getLongitude(), animate);
            return;
        }
        double s = 90, w = 180, n = -90, e = -180;
        for (Locations.Coordinates c : mPins.values()) {
            s = Math.min(s, c.latitude);
            n = Math.max(n, c.latitude);
            w = Math.min(w, c.longitude);
            e = Math.max(e, c.longitude);
        }
        showArea(s, w, n, e, animate);
    }

    /** Clears the selected pin and stage; the selection listener is told null. */
    public void deselectAll() {
        mStage = null;
        selectItem(null);
    }

    /** @param listener the pin tap handler; null detaches it. */
    public void setOnMarkerClickListener(final MapViewV2.OnMarkerClickListener<Map.Entry<String, Locations.Coordinates>> listener) {
        mMarkerListener = listener;
    }

    /** @param listener told of every change of the selected pin (null when none is). */
    public void setOnSelectionChangedListener(final MapViewV2.OnSelectionChangedListener<Map.Entry<String, Locations.Coordinates>> listener) {
        mSelectionListener = listener;
    }

    /**
     * A tap on the pin of key: the marker listener is asked first (with whether the pin was
     * already selected); unless it returns true, the pin becomes the selection.
     */
    protected void onPinTapped(@NotNull final String key) {
        final Locations.Coordinates c = mPins.get(key);
        if (c == null) {
            return;
        }
        final Map.Entry<String, Locations.Coordinates> entry = new AbstractMap.SimpleImmutableEntry<>(key, c);
        final boolean alreadySelected = entry.equals(mSelected);
        if (mMarkerListener == null || !mMarkerListener.onMarkerItemClick(entry, alreadySelected)) {
            selectItem(entry);
        }
    }

    /** @return whether the pin of key shows as the selected pin. */
    protected boolean isPinSelected(@NotNull final String key) {
        return mSelected != null && key.equals(mSelected.getKey());
    }

    /** @return whether the pin of key is the selected stage's ("poi/" + its id). */
    protected boolean isPinSelectedStage(@NotNull final String key) {
        return mStage != null && key.equals("poi/" + mStage.getId());
    }
}
