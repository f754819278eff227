/*
 * Tests MapViewV2 on its own in a plain Robolectric activity, sized W by H px, with no server.
 * Tests set pins from the fixed pins() map and call layOut() after changes whose pin positions
 * they read, because measure and layout are forced by hand here rather than run by the looper. The
 * tests cover which coordinates become pins, fitting and showArea, marker taps and the selection
 * listeners, the path a tap takes on a disabled map, and the fullscreen, auto-centre and pager
 * states.
 */
package fr.talrira.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import fr.talrira.TestSupport;
import fr.talrira.core.Locations;
import fr.talrira.ui.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MapViewV2's pins, taps and viewport, and the map pagers. */
@RunWith(RobolectricTestRunner.class)
public class MapWidgetsTest {
    /**
     * The size that layOut forces and that assertAllPinsInside checks pin bounds against.
     */
    private static final int W = 480, H = 640;
    private Activity mActivity;
    private MapViewV2 mMap;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mMap = new MapViewV2(mActivity);
        mActivity.setContentView(mMap, new ViewGroup.LayoutParams(W, H));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private void layOut() {
        // Measures at exactly W by H and lays out at the origin, so pin bounds are in map
        // coordinates from 0 to W and from 0 to H.
        mMap.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        mMap.layout(0, 0, W, H);
    }

    private ViewGroup pinLayer() {
        // The pin layer holds one child per pin, tagged with its key.
        return (ViewGroup) mMap.findViewById(R.id.map);
    }

    private View pin(String key) {
        // findViewWithTag returns null for an unknown key, which the removal check relies on.
        return pinLayer().findViewWithTag(key);
    }

    /**
     * A new map on each call, in insertion order. The box runs from person/4 at the south-west
     * (45.70, 5.90) to poi/2 at the north-east (45.95, 6.20).
     */
    private static Map<String, Locations.Coordinates> pins() {
        final Map<String, Locations.Coordinates> pins = new LinkedHashMap<>();
        pins.put("poi/1", new Locations.Coordinates(45.90f, 6.12f));
        pins.put("poi/2", new Locations.Coordinates(45.95f, 6.20f));
        // NaN coordinates must not produce a pin.
        pins.put("person/3", new Locations.Coordinates(Float.NaN, Float.NaN));
        pins.put("person/4", new Locations.Coordinates(45.70f, 5.90f));
        return pins;
    }

    private void assertAllPinsInside() {
        final ViewGroup layer = pinLayer();
        // Three pins: four entries minus the NaN one.
        assertEquals(3, layer.getChildCount());
        for (int i = 0; i < layer.getChildCount(); i++) {
            final View p = layer.getChildAt(i);
            assertTrue(p.getTag() + " has a size", p.getWidth() > 0 && p.getHeight() > 0);
            assertTrue(p.getTag() + " inside: " + p.getLeft() + "," + p.getTop() + "," + p.getRight() + "," + p.getBottom(),
                    p.getLeft() >= 0 && p.getTop() >= 0 && p.getRight() <= W && p.getBottom() <= H);
        }
    }

    @Test
    public void pinsForCoordinatesOnlyAndFittingKeepsThemInView() {
        mMap.setPins(pins());
        layOut();
        final Set<Object> keys = new HashSet<>();
        for (int i = 0; i < pinLayer().getChildCount(); i++) {
            keys.add(pinLayer().getChildAt(i).getTag());
        }
        // The set of tags shows that person/3 was skipped.
        assertEquals(Set.of("poi/1", "poi/2", "person/4"), keys);
        assertAllPinsInside();

        // Far away, then back by fit and by showArea of the pins' box.
        mMap.setCenter(10, 10, false);
        layOut();
        assertTrue(pin("poi/1").getRight() < 0 || pin("poi/1").getLeft() > W || pin("poi/1").getBottom() < 0
                || pin("poi/1").getTop() > H);
        mMap.fit(true, false);
        layOut();
        assertAllPinsInside();
        mMap.setCenter(10, 10, false);
        // The box given is exactly the corners of person/4 and poi/2.
        mMap.showArea(45.70, 5.90, 45.95, 6.20, true);
        layOut();
        assertAllPinsInside();
        // The north-east pin is right of and above the south-west one.
        assertTrue(pin("poi/2").getLeft() > pin("person/4").getLeft());
        // Screen y grows downward, so the higher latitude has the smaller top.
        assertTrue(pin("poi/2").getTop() < pin("person/4").getTop());

        // A single point keeps the span; dots when real markers are off.
        final double span = mMap.getLatitudeSpan();
        // A zero-size box only recentres, here on 45.9, and keeps the span.
        mMap.showArea(45.9, 6.12, 45.9, 6.12, false);
        assertEquals(span, mMap.getLatitudeSpan(), 1e-9);
        assertEquals(45.9, mMap.getCenterLatitude(), 1e-9);
        // Reads the width from the layout params, so no layOut is needed after switching the
        // markers off.
        final int full = pin("poi/1").getLayoutParams().width;
        mMap.setForceNotUseRealMarkers(true);
        assertTrue(pin("poi/1").getLayoutParams().width < full);

        // Pins that go away take their selection with them.
        mMap.selectItem(new java.util.AbstractMap.SimpleImmutableEntry<>("poi/2", pins().get("poi/2")));
        // pins() returns a fresh map, so removing poi/2 here leaves later calls unaffected.
        final Map<String, Locations.Coordinates> fewer = pins();
        fewer.remove("poi/2");
        mMap.setPins(fewer);
        assertNull(mMap.getSelectedItem());
        assertNull(pin("poi/2"));
    }

    @Test
    public void firstTapSelectsSecondTapIsAlreadySelected() {
        mMap.setPins(pins());
        layOut();
        final List<String> taps = new ArrayList<>();
        final List<Object> selections = new ArrayList<>();
        mMap.setOnMarkerClickListener(new MapViewV2.OnMarkerClickListener<Map.Entry<String, Locations.Coordinates>>() {
            @Override
            public boolean onMarkerItemClick(Map.Entry<String, Locations.Coordinates> item, boolean alreadySelected) {
                taps.add(item.getKey() + ":" + alreadySelected);
                // Returns the flag it received, so the first tap returns false and the second
                // returns true.
                return alreadySelected;
            }
        });
        mMap.setOnSelectionChangedListener(new MapViewV2.OnSelectionChangedListener<Map.Entry<String, Locations.Coordinates>>() {
            @Override
            public void onSelectionChanged(Map.Entry<String, Locations.Coordinates> item) {
                // Records null when the selection is cleared.
                selections.add(item == null ? null : item.getKey());
            }
        });
        final View selectionButton = mMap.findViewById(R.id.selection);
        assertEquals(View.GONE, selectionButton.getVisibility());
        // Width of an unselected pin, the baseline for the enlarged selected one.
        final int normal = pin("poi/1").getLayoutParams().width;

        // performClick returns true because the pin has a click listener. The first tap reports
        // false, fires one selection change, shows the selection button and widens the pin.
        assertTrue(pin("poi/1").performClick());
        assertEquals(List.of("poi/1:false"), taps);
        assertEquals(List.of("poi/1"), selections);
        assertEquals("poi/1", ((Map.Entry<?, ?>) mMap.getSelectedItem()).getKey());
        assertEquals(View.VISIBLE, selectionButton.getVisibility());
        assertTrue(pin("poi/1").getLayoutParams().width > normal);

        // A second tap on the selected pin reports true and does not fire the selection listener
        // again.
        pin("poi/1").performClick();
        assertEquals(List.of("poi/1:false", "poi/1:true"), taps);
        assertEquals(1, selections.size());

        // Another pin: not already selected; the first pin looks normal again.
        pin("poi/2").performClick();
        // The third tap is at index 2.
        assertEquals("poi/2:false", taps.get(2));
        assertEquals(normal, pin("poi/1").getLayoutParams().width);

        // Without a marker listener a tap selects; detached listener is not called.
        mMap.setOnMarkerClickListener(null);
        // With no marker listener the tap still selects person/4, and taps stays at three entries.
        pin("person/4").performClick();
        assertEquals(3, taps.size());
        assertEquals("person/4", ((Map.Entry<?, ?>) mMap.getSelectedItem()).getKey());

        // Clears both the item and the stage, tells the listener null and hides the selection
        // button.
        mMap.deselectAll();
        assertNull(mMap.getSelectedItem());
        assertNull(mMap.getSelectedStage());
        assertEquals(null, selections.get(selections.size() - 1));
        assertEquals(View.GONE, selectionButton.getVisibility());

        // Collapsed (disabled), a tap reaches the map's own click listener, not the pin.
        final int[] clicks = {0};
        mMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        mMap.setEnabled(false);
        final View p = pin("poi/1");
        final long t = android.os.SystemClock.uptimeMillis();
        // Centre of the pin in map coordinates, which holds because layOut placed the map at 0, 0.
        final float x = (p.getLeft() + p.getRight()) / 2f, y = (p.getTop() + p.getBottom()) / 2f;
        // A down and an up 10 ms apart at the same point form a tap.
        mMap.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        mMap.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // One map click, no new marker tap and no selection.
        assertEquals(1, clicks[0]);
        assertEquals(3, taps.size());
        assertNull(mMap.getSelectedItem());
    }

    @Test
    public void stateButtonsAndPagers() {
        // The fullscreen button toggles fullscreen back off and hides close again.
        mMap.setFullscreen(true);
        assertTrue(mMap.isFullscreen());
        assertEquals(View.VISIBLE, mMap.findViewById(R.id.close).getVisibility());
        mMap.findViewById(R.id.fullscreen).performClick();
        assertFalse(mMap.isFullscreen());
        assertEquals(View.GONE, mMap.findViewById(R.id.close).getVisibility());

        // Turning auto-centre on moves the centre to the current location at once, to within 1e-6.
        mMap.setAutoCenterOnMyLocation(true);
        assertTrue(mMap.isAutoCenterOnMyLocation());
        final android.location.Location me = Locations.LISTENER.getLocationOrOverride();
        assertEquals(me.getLatitude(), mMap.getCenterLatitude(), 1e-6);
        assertEquals(me.getLongitude(), mMap.getCenterLongitude(), 1e-6);

        mMap.setVisibilityFilterBarPlaceholder(View.GONE);
        assertEquals(View.GONE, mMap.findViewById(R.id.filterBarPlaceholder).getVisibility());

        final CenteredViewPager pager = (CenteredViewPager) mMap.findViewById(R.id.map_pager);
        // The pager reports -1 with no adapter and still -1 with an empty one. After the count
        // becomes 3 and the adapter is notified, it moves to 0.
        assertEquals(-1, pager.getCurrentItem());
        // Held in an array so the test can change what getCount returns after setAdapter.
        final int[] count = {0};
        final PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return count[0];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a blank view added to the container and returned as its own key,
                // which isViewFromObject checks by identity.
                final View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        pager.setAdapter(adapter);
        assertEquals(-1, pager.getCurrentItem());
        count[0] = 3;
        adapter.notifyDataSetChanged();
        final List<Integer> selected = new ArrayList<>();
        // Registered after the move to 0, so only the later move to page 2 is recorded.
        pager.setOnPageChangeListener(new ViewPagerCopy.OnPageChangeListener() {
            public void onPageScrolled(int position, float offset, int px) {
            }

            public void onPageSelected(int position) {
                selected.add(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        assertEquals(0, pager.getCurrentItem());
        // Moves to page 2 and reports it through onPageSelected exactly once.
        pager.setCurrentItem(2, null);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(2), selected);
        assertSame(null, pager.getCurrentOverview());
    }
}
