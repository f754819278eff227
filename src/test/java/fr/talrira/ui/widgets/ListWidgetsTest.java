/*
 * Exercises ListAdapterView through a subclass whose grid, bottom-bar and full-width hooks a test
 * can set, placed as the content of a Robolectric activity so that it really gets measured and
 * laid out. show() builds a fresh activity and list each time, fills the list with count string
 * items and records clicked positions in clicks. It then idles the main looper so that layout has
 * run before any assertion. Bar events are caught by a TestSupport.Collector registered by the
 * test and unregistered in tearDown.
 */
package fr.talrira.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.TestSupport;
import fr.talrira.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list stand-in, its bars and their events, in a real activity window. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
    /**
     * Header space in px; the top bar's top edge lands at this offset.
     */
    private static final int HEADER = 100;

    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty click
     * list.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private TestSupport.Collector collector;

    /** A list whose hooks the test sets. */
    static final class TestList extends AttachDetachListAdapterView {
        /**
         * The hooks read these fields during measure; changing them after show() needs
         * requestLayout and an idle, as the grid test does.
         */
        boolean grid, bottomBar;
        /**
         * Returned by reference from getFullWidthCellPositions, so positions a test adds take
         * effect on the next measure.
         */
        List<Integer> fullWidth = new ArrayList<>();

        TestList(Activity activity) {
            // Row and cell layouts are 0 because rows come from the adapter. The top bar comes
            // from listing_updater and the bottom bar from listing_loader, with HEADER px of space
            // above them.
            super(activity, 0, 0, R.layout.listing_updater, R.layout.listing_loader, false, HEADER);
        }

        @Override
        protected boolean isGrid(ListAdapter adapter) {
            return grid;
        }

        /**
         * isMixed follows grid, so the full-width positions apply to every grid.
         */
        @Override
        protected boolean isMixed(ListAdapter adapter) {
            return grid;
        }

        @Override
        protected List<Integer> getFullWidthCellPositions(ListAdapter adapter) {
            return fullWidth;
        }

        /**
         * The top bar is always shown, so child 0 is the ListingUpdateBar and the rows start at
         * child 1.
         */
        @Override
        protected boolean hasTopBar(ListAdapter adapter) {
            return true;
        }

        @Override
        protected boolean hasBottomBar(ListAdapter adapter) {
            return bottomBar;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Null in tests that never register a collector.
        if (collector != null) {
            collector.unregister();
        }
        TestSupport.reset();
    }

    private TestList show(boolean grid, boolean bottomBar, int count) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TestList list = new TestList(activity);
        list.grid = grid;
        list.bottomBar = bottomBar;
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add("item " + i);
        }
        // setAdapter builds the children at once. The listener set afterwards still works because
        // setOnItemClickListener also updates the clickable flag of the existing rows.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new ListAdapterView.OnItemClickListener() {
            @Override
            public boolean onItemClick(ListAdapterView parent, View view, int position, long id) {
                // Checks that the parent and id reach the listener unchanged before recording the
                // position.
                assertSame(list, parent);
                assertEquals(parent.getAdapter().getItemId(position), id);
                clicks.add(position);
                return true;
            }
        });
        // The list gets the whole window. The idle below lets measure and layout run, so child
        // positions are valid only after it.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Builds one event at x 50 with down time 0, sends it through dispatchTouchEvent so that
     * interception runs as it would on a device, then recycles it.
     */
    private static void touch(View view, int action, float y, long time) {
        final MotionEvent event = MotionEvent.obtain(0, time, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void rowsFollowTheHeaderAndTopBarInOrderAndClicksGiveTheirPosition() {
        final TestList list = show(false, false, 5);
        final View top = list.getChildAt(0);
        assertTrue(top instanceof ListingUpdateBar);
        assertEquals(HEADER, top.getTop());
        // Six children: the top bar plus five rows, with no bottom bar.
        assertEquals(6, list.getChildCount());
        // Each row starts where the one before it ended and spans the full width.
        int y = top.getBottom();
        for (int i = 0; i < 5; i++) {
            final TextView row = (TextView) list.getChildAt(i + 1);
            assertEquals("item " + i, row.getText().toString());
            assertEquals(y, row.getTop());
            assertEquals(list.getWidth(), row.getWidth());
            y = row.getBottom();
        }

        // Child 3 is row position 2, because child 0 is the top bar.
        list.getChildAt(3).performClick();
        assertEquals(Arrays.asList(2), clicks);
        // With no item listener, the row click listener returns without calling anything, so
        // clicks stays at one entry.
        list.setOnItemClickListener(null);
        list.getChildAt(3).performClick();
        assertEquals(1, clicks.size());

        // The header API that MapAndListView uses.
        assertEquals(HEADER, list.getHeaderMaxSize());
        // The header size is HEADER minus the scroll, clamped to 0..max. With no scroll, 100 is
        // capped at 50. After scrolling 40, it is 100 minus 40, which is 60, under the cap of
        // 1000.
        assertEquals(50, list.getHeaderSize(50));
        list.setScrollAmount(40);
        assertEquals(60, list.getHeaderSize(1000));
        // Scrolls to HEADER, so 100 minus 100 gives 0.
        list.setHeaderSizeZero();
        assertEquals(0, list.getHeaderSize(1000));
    }

    @Test
    public void aGridPutsAsManyCellsPerLineAsFitAndFullWidthCellsAlone() {
        final TestList list = show(true, false, 9);
        // Position 0 becomes full width; the requestLayout and idle are needed because the hooks
        // are read only during measure.
        list.fullWidth.add(0);
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the same rule as onMeasure: width divided by round(150 dp), and at least 1. For
        // example, 480 px at density 1 gives 3 columns.
        final int columns = Math.max(1, list.getWidth() / Math.round(150 * list.getResources().getDisplayMetrics().density));
        // With a single column every cell would sit alone, and the checks below would prove
        // nothing about the grid.
        assertTrue("columns " + columns, columns >= 2);

        final View first = list.getChildAt(1);
        assertEquals(list.getWidth(), first.getWidth());
        for (int i = 1; i < 9; i++) {
            final View cell = list.getChildAt(i + 1);
            // Items 1 to 8 fill lines starting at item 1, plus one child index for the top bar.
            // For example, with 3 columns, item 5 is in column 1 of the line that starts at item
            // 4, which is child 5.
            final View lineStart = list.getChildAt(1 + 1 + (i - 1) / columns * columns);
            assertEquals(lineStart.getTop(), cell.getTop());
            // Same integer division as onLayout: column times width divided by columns.
            assertEquals((i - 1) % columns * list.getWidth() / columns, cell.getLeft());
            if ((i - 1) % columns == 0) {
                // A line's first cell sits right under the previous line: under the full-width
                // item when i is 1, otherwise under the cell one line up.
                final View above = i == 1 ? first : list.getChildAt(i + 1 - columns);
                assertEquals(above.getBottom(), cell.getTop());
            }
        }
    }

    @Test
    public void barsPostTheirStartEventsAndTheLoadBarRefreshesTheListOnStop() throws Exception {
        // Registered before show() so that start events posted during the first layout are caught.
        collector = new TestSupport.Collector().register();
        // Three rows plus the top bar, with no bottom bar.
        assertEquals(4, show(false, false, 3).getChildCount());

        final TestList list = show(false, true, 3);
        // Child 4 comes after the top bar and the three rows.
        final ListingLoadBar loadBar = (ListingLoadBar) list.getChildAt(4);
        assertSame(list, loadBar.getParent());
        // It is in view, so it started loading.
        assertSame(loadBar, collector.await(ListingLoadBar.StartEvent.class).loadBar);
        assertEquals(View.VISIBLE, loadBar.findViewById(R.id.progress).getVisibility());

        // A one-element array so the anonymous observer can count the changes.
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // stop() runs on another thread and is joined; idling the main looper afterwards lets the
        // list react before the checks.
        final Thread thread = new Thread(loadBar::stop);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one data change. The rebuild adds the same load bar view again, so child 4 is
        // still the same instance.
        assertEquals(1, changes[0]);
        assertEquals(View.GONE, loadBar.findViewById(R.id.progress).getVisibility());
        assertSame(loadBar, list.getChildAt(4));

        // Tapping the top bar starts it and asks for an update; stop() ends it.
        final ListingUpdateBar updateBar = (ListingUpdateBar) list.getChildAt(0);
        updateBar.performClick();
        assertSame(updateBar, collector.await(ListingUpdateBar.StartEvent.class).updateBar);
        assertEquals(View.VISIBLE, updateBar.findViewById(R.id.progress).getVisibility());
        // Called on the main thread, stop() hides the progress without an idle.
        updateBar.stop();
        assertEquals(View.GONE, updateBar.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void dragsScrollTheListAndAPullAtTheTopClicksTheTopBar() throws Exception {
        collector = new TestSupport.Collector().register();
        // Forty rows make the content tall enough to scroll by more than 100 px.
        final TestList list = show(false, false, 40);
        final long t = SystemClock.uptimeMillis();
        // A drag that starts on a row scrolls, and the row gets no click.
        touch(list, MotionEvent.ACTION_DOWN, 400, t);
        for (int i = 1; i <= 5; i++) {
            // Five moves of 60 px upward, 100 ms apart, from 400 to 100. The move that crosses the
            // touch slop starts the drag, and later moves scroll by their step.
            touch(list, MotionEvent.ACTION_MOVE, 400 - 60 * i, t + 100 * i);
        }
        final int scrolled = list.getScrollY();
        assertTrue("scrolled " + scrolled, scrolled > 100);
        // Cancel ends the gesture without a fling, and the row under the finger never gets a
        // click.
        touch(list, MotionEvent.ACTION_CANCEL, 100, t + 600);
        assertTrue(clicks.isEmpty());

        // Back at the top, so a downward drag adds to the pull instead of scrolling.
        list.setScrollAmount(0);
        touch(list, MotionEvent.ACTION_DOWN, 150, t + 1000);
        for (int i = 1; i <= 5; i++) {
            // With the scroll at 0, each downward step makes dy negative, which grows mPull and
            // leaves the scroll at 0.
            touch(list, MotionEvent.ACTION_MOVE, 150 + 60 * i, t + 1000 + 100 * i);
        }
        assertEquals(0, list.getScrollY());
        // The pull acts only on release, so there is no start event yet.
        assertNull(findUpdateStart());
        // On release, a pull over 64 dp clicks the top bar, and the collector then gets its start
        // event.
        touch(list, MotionEvent.ACTION_UP, 450, t + 1600);
        assertSame(list.getChildAt(0), collector.await(ListingUpdateBar.StartEvent.class).updateBar);
    }

    /**
     * Scans the events collected so far without waiting, and returns null when there are none.
     */
    private ListingUpdateBar.StartEvent findUpdateStart() {
        for (Object event : collector.events) {
            if (event instanceof ListingUpdateBar.StartEvent) {
                return (ListingUpdateBar.StartEvent) event;
            }
        }
        return null;
    }
}
