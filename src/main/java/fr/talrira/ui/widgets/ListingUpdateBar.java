package fr.talrira.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

/**
 * Top bar of a listing's list (layout listing_updater): it shows that an update runs and, when
 * tapped (or pulled, through the list), starts and posts a {@link StartEvent} carrying itself on
 * Events.MAIN.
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

    private static final String IDLE_TEXT = "Pull or tap to refresh";
    private static final String UPDATING_TEXT = "Updating\u2026";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mUpdating;

    public ListingUpdateBar(@NotNull final Context context) {
        super(context);
        init();
    }

    public ListingUpdateBar(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NotNull final View v) {
                // Only a list's bar asks for updates (a bar elsewhere, as in the point of
                // interest screen, just shows progress), and a tap while one runs is ignored.
                if (!mUpdating && getParent() instanceof ListAdapterView) {
                    start();
                    Events.MAIN.post(new StartEvent(ListingUpdateBar.this));
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show(mUpdating);
    }

    /** Shows the updating state. May be called from any thread. */
    public void start() {
        setUpdating(true);
    }

    /** Ends the updating state. May be called from any thread. */
    public void stop() {
        setUpdating(false);
    }

    private void setUpdating(final boolean updating) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(updating);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(updating);
                }
            });
        }
    }

    private void show(final boolean updating) {
        mUpdating = updating;
        final View progress = findViewById(R.id.progress);
        if (progress != null) {
            progress.setVisibility(updating ? VISIBLE : GONE);
        }
        final TextView text = (TextView) findViewById(R.id.progress_text);
        if (text != null) {
            text.setText(updating ? UPDATING_TEXT : IDLE_TEXT);
        }
    }
}
