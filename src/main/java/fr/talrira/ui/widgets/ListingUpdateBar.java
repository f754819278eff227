package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;

/**
 * Top bar of a listing's list: it shows that an update runs and posts a {@link StartEvent}
 * carrying itself when the user asks for one.
 */
public class ListingUpdateBar extends FrameLayout {

    /** Posted when an update bar asks for an update; {@link #updateBar} is the bar that fired it. */
    public static final class StartEvent implements Events.Event {
        @NotNull
        public final ListingUpdateBar updateBar;

        public StartEvent(@NotNull final ListingUpdateBar updateBar) {
            this.updateBar = updateBar;
        }
    }

    public ListingUpdateBar(@NotNull final Context context) {
        super(context);
    }

    public ListingUpdateBar(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the updating state. */
    public void start() {
        throw new UnsupportedOperationException("[screens]");
    }

    /** Ends the updating state. */
    public void stop() {
        throw new UnsupportedOperationException("[screens]");
    }
}
