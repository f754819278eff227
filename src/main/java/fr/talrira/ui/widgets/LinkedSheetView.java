package fr.talrira.ui.widgets;

import android.content.Context;
import android.widget.FrameLayout;

import fr.talrira.core.NotNull;
import fr.talrira.core.types.Sheet;

/**
 * A sheet linked from a point of interest, shown at the top of the point's items.
 */
public class LinkedSheetView extends FrameLayout {

    public LinkedSheetView(@NotNull final Context context) {
        super(context);
    }

    /** @param moreThanOneItem true when the point holds more than one item. */
    public void link(@NotNull final Sheet.Overview overview, final boolean moreThanOneItem) {
        throw new UnsupportedOperationException("[poi]");
    }
}
