package fr.talrira.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import fr.talrira.core.NotNull;
import fr.talrira.core.types.Quiz;

/**
 * Dialog that runs a quiz; its arguments come from {@link #saveToBundle}.
 */
public class QuizFragment extends DialogFragment {

    /** Writes the quiz and the route's question totals into b. */
    public static void saveToBundle(@NotNull final Bundle b, @NotNull final Quiz.Detailed quiz,
            final int totalQuizQuestionCount, final int totalQuizQuestionPoints) {
        throw new UnsupportedOperationException("[poi]");
    }
}
