package fr.talrira.ui.widgets;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.talrira.core.Locations;
import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

import java.util.Map;

/**
 * The map widget: no tiles, each pin is a small view placed by projecting its coordinates
 * through the viewport. It is child 1 of a {@link MapAndListView}; while disabled (collapsed)
 * a tap anywhere is a click on the map itself.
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

    private ViewGroup mPinLayer;
    private boolean mZoomOnResize;
    private boolean mForceNotUseRealMarkers;

    private final OnClickListener mPinClick = new OnClickListener() {
        @Override
        public void onClick(@NotNull final View v) {
            onPinTapped((String) v.getTag());
        }
    };

    public MapViewV2(@NotNull final Context context) {
        super(context);
        init(context);
    }

    public MapViewV2(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NotNull final Context context) {
        LayoutInflater.from(context).inflate(R.layout.mapview_v2, this, true);
        mPinLayer = (ViewGroup) findViewById(R.id.map);
        findViewById(R.id.fullscreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NotNull final View v) {
                setFullscreen(!isFullscreen());
            }
        });
    }

    /**
     * @param pins true: shows every pin (or centres on the user's location when there are
     *             none); false: centres on the user's location.
     */
    public void fit(final boolean pins, final boolean animate) {
        if (pins) {
            fitPins(animate);
        } else {
            final Location l = Locations.LISTENER.getLocationOrOverride();
            setCenter(l.getLatitude(), l.getLongitude(), animate);
        }
    }

    /** @param zoomOnResize true to fit the pins again whenever the map's size changes. */
    public void setZoomOnResize(final boolean zoomOnResize) {
        mZoomOnResize = zoomOnResize;
    }

    /** @param force true to show pins as small dots (the selected one stays a full pin). */
    public void setForceNotUseRealMarkers(final boolean force) {
        mForceNotUseRealMarkers = force;
        onMapStateChanged(false);
    }

    /** Shows, hides or removes the space kept for the filter bar. */
    public void setVisibilityFilterBarPlaceholder(final int visibility) {
        findViewById(R.id.filterBarPlaceholder).setVisibility(visibility);
    }

    /** Also shows the selection button while a pin or a stage is selected. */
    @Override
    public void selectItem(final Map.Entry<String, Locations.Coordinates> item) {
        super.selectItem(item);
        final boolean anySelected = item != null || getSelectedStage() != null;
        findViewById(R.id.selection).setVisibility(anySelected ? VISIBLE : GONE);
    }

    /** Also shows the close button while fullscreen. */
    @Override
    public void setFullscreen(final boolean fullscreen) {
        super.setFullscreen(fullscreen);
        findViewById(R.id.close).setVisibility(fullscreen ? VISIBLE : GONE);
        findViewById(R.id.fullscreen).setActivated(fullscreen);
    }

    /** Makes one pin view per pin when they changed, and gives each the look of its state. */
    @Override
    protected void onMapStateChanged(final boolean pinsChanged) {
        if (mPinLayer == null) {
            return; // called from the superclass before init
        }
        if (pinsChanged) {
            mPinLayer.removeAllViews();
            for (String key : getPins().keySet()) {
                final ImageView pin = new ImageView(getContext());
                pin.setTag(key);
                pin.setOnClickListener(mPinClick);
                mPinLayer.addView(pin);
            }
        }
        final float density = getResources().getDisplayMetrics().density;
        // Backwards, so that a pin brought to the front is not met again.
        for (int i = mPinLayer.getChildCount() - 1; i >= 0; i--) {
            final ImageView pin = (ImageView) mPinLayer.getChildAt(i);
            final String key = (String) pin.getTag();
            final boolean selected = isPinSelected(key), stage = isPinSelectedStage(key);
            final boolean dot = isDot(key);
            pin.setImageResource(selected ? R.drawable.ic_pin_tick : stage ? R.drawable.ic_pin_poi
                    : dot ? R.drawable.gray_dot : R.drawable.ic_pin);
            final int size = Math.round((selected || stage ? 40 : dot ? 12 : 28) * density);
            if (pin.getLayoutParams() == null || pin.getLayoutParams().width != size) {
                pin.setLayoutParams(new LayoutParams(size, size));
            }
            if (selected || stage) {
                pin.bringToFront();
            }
        }
        requestLayout();
    }

    /** @return whether the pin of key shows as a small dot rather than a full pin. */
    private boolean isDot(@NotNull final String key) {
        return mForceNotUseRealMarkers && !isPinSelected(key) && !isPinSelectedStage(key);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mZoomOnResize && w > 0 && h > 0) {
            fitPins(false);
        }
    }

    /** Lays the children out, then moves each pin onto its projected point. */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        final int w = mPinLayer.getWidth(), h = mPinLayer.getHeight();
        final double cLat = getCenterLatitude(), cLng = getCenterLongitude();
        final Map<String, Locations.Coordinates> pins = getPins();
        for (int i = 0; i < mPinLayer.getChildCount(); i++) {
            final View pin = mPinLayer.getChildAt(i);
            final Locations.Coordinates c = pins.get(pin.getTag());
            if (c == null || Double.isNaN(cLat)) {
                pin.layout(0, 0, 0, 0);
                continue;
            }
            final int x = (int) Math.round(w / 2.0 + (c.longitude - cLng) / getLongitudeSpan() * w);
            final int y = (int) Math.round(h / 2.0 - (c.latitude - cLat) / getLatitudeSpan() * h);
            final int pw = pin.getMeasuredWidth(), ph = pin.getMeasuredHeight();
            // A pin points down at its place; a dot is centred on it.
            final int top = isDot((String) pin.getTag()) ? y - ph / 2 : y - ph;
            pin.layout(x - pw / 2, top, x - pw / 2 + pw, top + ph);
        }
    }

    /** While disabled, taps do not reach the pins and buttons: the map takes them. */
    @Override
    public boolean onInterceptTouchEvent(@NotNull final MotionEvent ev) {
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }

    /** A disabled View performs no click, so a tap on the collapsed map is clicked here. */
    @Override
    public boolean onTouchEvent(@NotNull final MotionEvent event) {
        if (!isEnabled()) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
