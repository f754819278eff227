package fr.talrira.ui.widgets;

import android.content.Context;

import com.uncopt.android.widget.listadapterview.ListAdapterView;

import fr.talrira.core.NotNull;

/**
 * ListAdapterView that tells subclasses when it is attached to or detached from its window.
 */
public class AttachDetachListAdapterView extends ListAdapterView {

    public AttachDetachListAdapterView(@NotNull final Context context, final int rowLayoutRes, final int cellLayoutRes,
            final int topBarLayoutRes, final int bottomBarLayoutRes, final boolean smallerHeadersInList,
            final int headerHeight) {
        super(context, rowLayoutRes, cellLayoutRes, topBarLayoutRes, bottomBarLayoutRes, smallerHeadersInList,
                headerHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        onDetached();
        super.onDetachedFromWindow();
    }

    /** Called once the view is attached to its window. */
    protected void onAttached() {
    }

    /** Called before the view is detached from its window. */
    protected void onDetached() {
    }
}
