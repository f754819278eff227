/*
 * Lays out a frame that has either one child filling it, or a list (child 0) under a map (child 1)
 * whose height is at most a third of the frame. It can also animate the map growing to the full
 * frame or shrinking back. setMapExpanded records the target state, toggles the bottom bar and map
 * buttons, configures the map and stamps an animation start time. On each pass, onLayout reads
 * that state and the list's header size to place the map, and it reschedules itself every 50 ms
 * until 300 ms have passed. The map's click listener links the two, since tapping a collapsed map
 * expands it again.
 */
package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

public class MapAndListView extends AttachDetachFrameLayout {

    /**
     * Target state read by onLayout; it is set only by setMapExpanded.
     */
    private boolean mExpanded = false;
    /**
     * Wall-clock time in ms when the current animation began; zero means no animation is running.
     */
    private long mAnimationStart = 0;

    /**
     * Posted while animating so that each tick triggers another onLayout pass, which recomputes
     * the map height from the elapsed time.
     */
    private final Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    /**
     * Visibility of the layers, fullscreen and selection buttons, captured when the map collapses
     * so that a tap can restore only the ones that were shown.
     */
    private boolean showButtonLayers = false;
    private boolean showButtonFullScreen = false;
    private boolean showButtonSelection = false;


    public MapAndListView(@NotNull final Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public MapAndListView(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public MapAndListView(@NotNull final Context context, @NotNull final AttributeSet attrs, @NotNull final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int n = getChildCount();
        if (n == 1) {
            final View child = getChildAt(0);
            assert child != null;
            child.layout(l, t, r, b);

        } else if (n == 2) {
            final AttachDetachListAdapterView list = (AttachDetachListAdapterView) getChildAt(0);
            assert list != null;
            final View header = getChildAt(1);
            assert header != null;
            // The header slot is a third of the height; for example, a 900 px tall frame gives
            // 300.
            final int h = (b - t) / 3;
            if (changed) {
                // Pushed to the list only when the bounds change, not on every animation tick.
                list.setHeaderHeight(h);
            }
            list.layout(l, t, r, b);

            // The list's reported header size is clamped to [0, h], so a negative value gives 0
            // and a value above h gives h.
            final int size = Math.min(h, Math.max(0, list.getHeaderSize(h)));


            if (mAnimationStart > 0) {
                // Elapsed ms over 300, clamped to [0, 1]; for example, 150 ms elapsed gives 0.5.
                final float progress = Math.max(0f, Math.min(1f, (System.currentTimeMillis() - mAnimationStart) / 300f));
                final int y0 = t + size;
                final int y1 = b;
                final int y;
                if (mExpanded) {
                    // The header bottom moves between the collapsed edge y0 and the full bottom b.
                    // For example, with t=0, size=200, b=900 and progress=0.5, y=550; collapsing
                    // runs the same path backwards.
                    y = Math.round(y0 + (y1 - y0) * progress);
                } else {
                    // Collapsing uses 1 - progress, so with y0=200, b=900 and progress 0.25,
                    // y=725.
                    y = Math.round(y0 + (y1 - y0) * (1f - progress));
                }
                // Measured exactly to the interpolated height before layout so that the map's
                // content matches its bounds on every tick.
                header.measure(
                        View.MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(y - t, MeasureSpec.EXACTLY));
                header.layout(l, t, r, y);

                // The final tick clears the start time so later passes take the static branches,
                // then fits the map to its final size; otherwise another tick is scheduled in 50
                // ms.
                if (progress == 1f) {
                    mAnimationStart = 0;
                    ((MapViewV2) header).fit(true, true);
                } else {
                    postDelayed(mAnimationRunnable, 50);
                }

            } else if (mExpanded) {
                // Expanded without a running animation, the map takes the whole frame.
                header.layout(l, t, r, b);

            } else {
                // Collapsed, the map height follows the list's clamped header size, recomputed on
                // each layout pass.
                final int y = t + size;
                header.measure(
                        View.MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(y - t, MeasureSpec.EXACTLY));
                // Marks the header for a fresh layout even when its bounds match the previous
                // pass.
                header.forceLayout();
                header.layout(l, t, r, y);
            }


        }
    }

    /**
     * Map expanded over the list of places.
     *
     * @param expanded True to use all the drawing area. False to use only at most 1/3 the drawing screen.
     */

    public void setMapExpanded(final boolean expanded, final boolean animate) {
        mExpanded = expanded;

        final View bottomBar = findViewById(R.id.map_bottom_bar);
        if (bottomBar != null) {
            bottomBar.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }

        if (getChildCount() > 1) {

            // Only for an animated collapse: the list's header size is zeroed and its scroll
            // amount is set to its maximum header size before the map shrinks.
            if (!expanded && animate) {
                final AttachDetachListAdapterView list = (AttachDetachListAdapterView) getChildAt(0);
                assert list != null;
                list.setHeaderSizeZero();
                list.setScrollAmount(list.getHeaderMaxSize());
            }

            if (!expanded) {
                final View layers = findViewById(R.id.layers);
                final View fullscreen = findViewById(R.id.fullscreen);
                final View selection = findViewById(R.id.selection);

                // Captured before hiding; a missing view counts as hidden, so the click handler
                // never touches it.
                showButtonLayers = layers != null && layers.getVisibility() == View.VISIBLE;
                showButtonFullScreen = fullscreen != null && fullscreen.getVisibility() == View.VISIBLE;
                showButtonSelection = selection != null && selection.getVisibility() == View.VISIBLE;

                if (layers != null) {
                    layers.setVisibility(View.GONE);
                }

                if (fullscreen != null) {
                    fullscreen.setVisibility(View.GONE);
                }

                if (selection != null) {
                    selection.setVisibility(View.GONE);
                }
            }

            // Child 1 must be a MapViewV2, or the cast throws; a collapsed map is disabled and
            // zooms on resize.
            final MapViewV2 mapView = (MapViewV2) getChildAt(1);
            mapView.setZoomOnResize(!expanded);
            mapView.setForceNotUseRealMarkers(!expanded);
            mapView.setEnabled(expanded);

            // The listener is replaced on every call and captures this call's expanded value, so a
            // tap on an expanded map deselects, while a tap on a collapsed one expands it with
            // animation.
            mapView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@NotNull View v) {
                    if (expanded) {
                        mapView.deselectAll();
                    } else {
                        setMapExpanded(true, true);

                        final View layers = findViewById(R.id.layers);
                        final View fullscreen = findViewById(R.id.fullscreen);
                        final View selection = findViewById(R.id.selection);

                        if (showButtonLayers) {
                            layers.setVisibility(View.VISIBLE);
                        }
                        if (showButtonFullScreen) {
                            fullscreen.setVisibility(View.VISIBLE);
                        }
                        if (showButtonSelection) {
                            selection.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Without animate, the start time is left unchanged, so an animation already in
            // progress keeps running.
            if (animate) {
                mAnimationStart = System.currentTimeMillis();
            }
            requestLayout();

            mapView.fit(true, false);
        }
    }

    /**
     * Returns the target state, which is already updated while an animation is still in progress.
     */
    public boolean isMapExpanded() {
        return mExpanded;
    }
}
