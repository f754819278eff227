package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;

/**
 * Bottom bar of a listing's list: it loads the next page and posts a {@link StartEvent} carrying
 * itself when it starts.
 */
public class ListingLoadBar extends FrameLayout {

    /** Posted when a load bar starts loading; {@link #loadBar} is the bar that fired it. */
    public static final class StartEvent implements Events.Event {
        @NotNull
        public final ListingLoadBar loadBar;

        public StartEvent(@NotNull final ListingLoadBar loadBar) {
            this.loadBar = loadBar;
        }
    }

    public ListingLoadBar(@NotNull final Context context) {
        super(context);
    }

    public ListingLoadBar(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ends the loading state. */
    public void stop() {
        throw new UnsupportedOperationException("[screens]");
    }
}
