package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import fr.talrira.core.NotNull;

/**
 * ImageView that asks for its picture at its own width through
 * {@code Version.CURRENT.requestWebBitmap}.
 */
public class RequestFixedWidthImageView extends ImageView {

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
     * Loads the picture at url and shows it once it arrives.
     *
     * @param crop true for content pictures, false for default and transport icons.
     */
    public void setBitmapAsync(@NotNull final String url, final boolean crop) {
        throw new UnsupportedOperationException("[screens]");
    }
}
