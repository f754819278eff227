package fr.talrira.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.ui.R;

/**
 * Bottom bar of a listing's list (layout listing_loader): when it comes into view or is tapped,
 * it starts loading the next page and posts a {@link StartEvent} carrying itself on Events.MAIN.
 * {@link #stop()} ends loading and has the list show what was appended.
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

    private static final String LOADING_TEXT = "Loading\u2026";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Rect mRect = new Rect();
    private boolean mLoading;
    /** Whether the bar was in view at the last check: loading starts when it comes into view. */
    private boolean mInView;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkInView();
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkInView();
        }
    };

    public ListingLoadBar(@NotNull final Context context) {
        super(context);
        init();
    }

    public ListingLoadBar(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NotNull final View v) {
                start();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(mLayoutListener);
        observer.addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(mLayoutListener);
        observer.removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    /**
     * Starts when the bar comes into view, not while it stays there: after a page that leaves it
     * in view (or a failed request), the next load waits for a tap or for the bar to come back.
     */
    private void checkInView() {
        final boolean inView = isShown() && getLocalVisibleRect(mRect);
        if (inView && !mInView) {
            start();
        }
        mInView = inView;
    }

    private void start() {
        if (!mLoading) {
            mLoading = true;
            show();
            Events.MAIN.post(new StartEvent(this));
        }
    }

    /**
     * Ends loading and tells the list's adapter that its data changed, so the appended page shows
     * (and the bar goes when nothing more is to load). May be called from any thread.
     */
    public void stop() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doStop();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doStop();
                }
            });
        }
    }

    private void doStop() {
        mLoading = false;
        show();
        final ViewParent parent = getParent();
        if (parent instanceof ListAdapterView) {
            final ListAdapter adapter = ((ListAdapterView) parent).getAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    private void show() {
        final View progress = findViewById(R.id.progress);
        if (progress != null) {
            progress.setVisibility(mLoading ? VISIBLE : GONE);
        }
        final TextView text = (TextView) findViewById(R.id.progress_text);
        if (text != null) {
            if (mLoading) {
                text.setText(LOADING_TEXT);
            } else {
                text.setText(R.string.more);
            }
        }
    }
}
