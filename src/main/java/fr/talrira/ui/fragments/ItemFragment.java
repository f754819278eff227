package fr.talrira.ui.fragments;

import android.support.v4.app.Fragment;

import fr.talrira.core.types.Item;

/**
 * Shows one detailed item, kept in its arguments.
 */
public class ItemFragment<T extends Item.Detailed> extends Fragment {

    /** @param locked true while the options must not change (a detail pager is shown). */
    public void setOptionsLocked(final boolean locked) {
        throw new UnsupportedOperationException("[screens]");
    }
}
