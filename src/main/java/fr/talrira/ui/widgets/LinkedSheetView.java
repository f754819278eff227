package fr.talrira.ui.widgets;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.talrira.core.App;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Sheet;
import fr.talrira.ui.R;

/**
 * A sheet linked from a point of interest, shown at the top of the point's items: its picture
 * with its name (layout linked_sheet).
 */
public class LinkedSheetView extends FrameLayout {
    private static final int HEIGHT_DP = 120;

    public LinkedSheetView(@NotNull final Context context) {
        super(context);
        inflate(context, R.layout.linked_sheet, this);
    }

    /**
     * @param moreThanOneItem true when the point holds more than one item: the picture keeps a
     *                        row's height; the only item of a point gets twice that.
     */
    public void link(@NotNull final Sheet.Overview overview, final boolean moreThanOneItem) {
        ((TextView) findViewById(R.id.title)).setText(overview.getName());
        final RequestFixedWidthImageView image = (RequestFixedWidthImageView) findViewById(R.id.image);
        image.getLayoutParams().height = Math.round((moreThanOneItem ? HEIGHT_DP : 2 * HEIGHT_DP)
                * getResources().getDisplayMetrics().density);
        final String url = overview.getImageUrl();
        image.setBitmapAsync(url == null ? App.Images.DEFAULT.getUrl() : url, true);
    }
}
