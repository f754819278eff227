package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fr.talrira.core.NotNull;

/**
 * FrameLayout that tells subclasses when it is attached to or detached from its window.
 */
public class AttachDetachFrameLayout extends FrameLayout {

    public AttachDetachFrameLayout(@NotNull final Context context) {
        super(context);
    }

    public AttachDetachFrameLayout(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachDetachFrameLayout(@NotNull final Context context, @NotNull final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
