package fr.talrira.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;
import fr.talrira.core.Requests;
import fr.talrira.core.Version;

/**
 * ImageView that asks for its picture at its own size through
 * {@code Version.CURRENT.requestWebBitmap}. It listens on Events.MAIN only while it waits for a
 * picture and shows only the picture of the url it asked for last.
 */
public class RequestFixedWidthImageView extends ImageView {

    /** Size asked for when the view does not know its own yet, in px. */
    private static final int DEFAULT_SIZE = 128;

    /** Outcome of a request made by a view; bitmap is null on failure. */
    public static final class BitmapEvent implements Events.Event {
        final RequestFixedWidthImageView view;
        final String url;
        final Bitmap bitmap;

        BitmapEvent(RequestFixedWidthImageView view, String url, Bitmap bitmap) {
            this.view = view;
            this.url = url;
            this.bitmap = bitmap;
        }
    }

    /** The url asked for last and not shown yet; null when nothing is awaited. */
    private String mUrl;
    private boolean mCrop;

    public RequestFixedWidthImageView(@NotNull final Context context) {
        super(context);
    }

    public RequestFixedWidthImageView(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestFixedWidthImageView(@NotNull final Context context, @NotNull final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the picture at url and shows it once it arrives. A null or empty url clears the image.
     *
     * @param crop true for content pictures (cropped to fill the size), false for default and
     *             transport icons.
     */
    public void setBitmapAsync(final String url, final boolean crop) {
        if (url == null || url.length() == 0) {
            setImageDrawable(null);
            return;
        }
        if (url.equals(mUrl) && crop == mCrop) {
            return;
        }
        mUrl = url;
        mCrop = crop;
        request();
    }

    private void request() {
        if (!Events.MAIN.isRegistered(this)) {
            Events.MAIN.register(this);
        }
        final String url = mUrl;
        Version.CURRENT.requestWebBitmap(url, size(getWidth(), true), size(getHeight(), false), mCrop, Events.MAIN,
                new Requests.EventCreator<Bitmap>() {
                    @NotNull
                    @Override
                    public Events.Event success(final int requestId, @NotNull final Bitmap bitmap) {
                        return new BitmapEvent(RequestFixedWidthImageView.this, url, bitmap);
                    }

                    @NotNull
                    @Override
                    public Events.Event failure(final int requestId) {
                        return new BitmapEvent(RequestFixedWidthImageView.this, url, null);
                    }
                });
    }

    /** The laid-out size, else the layout params' size, else DEFAULT_SIZE. */
    private int size(final int laidOut, final boolean width) {
        if (laidOut > 0) {
            return laidOut;
        }
        final ViewGroup.LayoutParams lp = getLayoutParams();
        final int param = lp == null ? 0 : width ? lp.width : lp.height;
        return param > 0 ? param : DEFAULT_SIZE;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(@NotNull final BitmapEvent event) {
        if (event.view != this || !event.url.equals(mUrl)) {
            return;
        }
        mUrl = null;
        Events.MAIN.unregister(this);
        if (event.bitmap != null) {
            super.setImageDrawable(new BitmapDrawable(getResources(), event.bitmap));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A request dropped on detach is asked again.
        if (mUrl != null && !Events.MAIN.isRegistered(this)) {
            request();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view is not kept by the bus.
        if (Events.MAIN.isRegistered(this)) {
            Events.MAIN.unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /** An image set directly replaces any picture still awaited. */
    @Override
    public void setImageDrawable(final Drawable drawable) {
        forget();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(final int resId) {
        forget();
        super.setImageResource(resId);
    }

    private void forget() {
        mUrl = null;
        if (Events.MAIN.isRegistered(this)) {
            Events.MAIN.unregister(this);
        }
    }
}
