package fr.talrira.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import fr.talrira.core.App;
import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;
import fr.talrira.core.Version;
import fr.talrira.core.types.Item;
import fr.talrira.core.types.Route;
import fr.talrira.core.types.Video;
import fr.talrira.ui.R;
import fr.talrira.ui.fragments.ItemFragment;
import fr.talrira.ui.fragments.PointOfInterestFragment;

/**
 * The app's screen: it asks for the home item, then shows each detailed item it gets in an
 * ItemFragment; back returns to the previous one.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Lets a view take back presses first.
     */
    public interface OnBackPressedListener {
        /**
         * @return true when the press was consumed, false to let the activity handle it.
         */
        boolean onBackPressed();
    }

    /**
     * The answer to a request for an item, with the callback to run once it is handled.
     */
    private static final class ItemReceivedEvent implements Events.Event {
        final Item.Detailed item;
        final Runnable callback;

        ItemReceivedEvent(Item.Detailed item, Runnable callback) {
            this.item = item;
            this.callback = callback;
        }
    }

    /**
     * Makes the item's event, with the success or the failure callback.
     */
    private static final class ItemCreator implements Requests.ItemEventCreator<Item.Detailed> {
        private final Runnable mSuccess;
        private final Runnable mFailure;

        ItemCreator(Runnable success, Runnable failure) {
            mSuccess = success;
            mFailure = failure;
        }

        @Override
        public Events.Event success(int requestId, @NotNull Item.Detailed item) {
            return new ItemReceivedEvent(item, mSuccess);
        }

        @Override
        public Events.Event failure(int requestId) {
            return new ItemReceivedEvent(null, mFailure);
        }
    }

    private OnBackPressedListener mOnBackPressedListener;

    /**
     * @param listener the listener that gets back presses first; null clears it.
     */
    public void setOnBackPressedListener(final OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Events.MAIN.register(this);
        Events.DATA.register(this);
        if (savedInstanceState == null) {
            final String source = App.get().getSource();
            Version.CURRENT.requestItem(source, null, source + ":/", new ItemCreator(null, null));
        }
    }

    @Override
    protected void onDestroy() {
        Events.MAIN.unregister(this);
        Events.DATA.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        final OnBackPressedListener listener = mOnBackPressedListener;
        if (listener == null || !listener.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(@NotNull ItemReceivedEvent event) {
        if (event.item != null) {
            show(event.item);
        }
        if (event.callback != null) {
            event.callback.run();
        }
    }

    /**
     * An overview was opened: its item is asked for, and shown when it comes. A route's point of
     * interest has no item of its own: it opens in its dialog.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(@NotNull Item.OverviewEvent event) {
        final Item.Overview overview = event.overview;
        if (overview instanceof Route.PointOfInterest.POIOverview && event.parent instanceof Route.Detailed) {
            final Bundle args = new Bundle();
            PointOfInterestFragment.saveToBundle(args, (Route.Detailed) event.parent,
                    ((Route.PointOfInterest.POIOverview) overview).poi.getId());
            final PointOfInterestFragment dialog = new PointOfInterestFragment();
            dialog.setArguments(args);
            // Shown by the item's fragment, as from the map's pins.
            dialog.show(getSupportFragmentManager().findFragmentById(R.id.main_fragment).getChildFragmentManager(),
                    PointOfInterestFragment.TAG);
            if (event.success != null) {
                event.success.run();
            }
            return;
        }
        Version.CURRENT.requestItem(overview.getSource(), event.parent == null ? null : event.parent.getFullId(),
                overview.getFullId(), new ItemCreator(event.success, event.failure));
    }

    /**
     * A detailed item to show; a video opens its URL.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(@NotNull Item.DetailedEvent event) {
        if (event.item instanceof Video.Detailed) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((Video.Detailed) event.item).getUrl())));
        } else {
            show(event.item);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(@NotNull Item.NavigationEvent event) {
        setTitle(event.listing.getName());
    }

    private void show(@NotNull Item.Detailed item) {
        final ItemFragment<Item.Detailed> fragment = new ItemFragment<>();
        fragment.setArguments(item.toBundle());
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, fragment);
        if (getSupportFragmentManager().findFragmentById(R.id.main_fragment) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        setTitle(item.getName());
    }
}
