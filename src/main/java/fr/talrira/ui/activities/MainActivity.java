package fr.talrira.ui.activities;

import android.support.v4.app.FragmentActivity;

/**
 * The app's activity: it shows the home item and then each detailed item it is asked for in an
 * ItemFragment.
 */
public class MainActivity extends FragmentActivity {

    /** Gets the back key before the activity. */
    public interface OnBackPressedListener {
        /** @return true when the back press was consumed; false lets the activity handle it. */
        boolean onBackPressed();
    }

    private OnBackPressedListener mOnBackPressedListener;

    /** @param listener the back handler; null clears it. */
    public void setOnBackPressedListener(final OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        final OnBackPressedListener listener = mOnBackPressedListener;
        if (listener == null || !listener.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
