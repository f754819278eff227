/*
 * Runs one quiz as a dialog. saveToBundle fills the arguments, and onCreateView rebuilds the
 * questions from them, inflates a row per question with one tappable view per answer, then calls
 * showAnswers, which recolours the rows and recomputes the score after every accepted tap.
 * mQuestions, mAnswers and mAnswerViews share the same question order, and onSaveInstanceState
 * keeps mAnswers so a recreated dialog shows the same picks.
 */
package fr.talrira.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.talrira.core.Bundleable;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Quiz;
import fr.talrira.ui.R;

import java.util.Arrays;

/**
 * Dialog that runs a quiz; its arguments come from {@link #saveToBundle}. Each question is
 * answered once, by a tap on one of its answers; the score shows against the route's totals.
 */
public class QuizFragment extends DialogFragment {
    private static final String QUIZ = "QUIZ";
    private static final String TOTAL_COUNT = "TOTAL_COUNT";
    private static final String TOTAL_POINTS = "TOTAL_POINTS";
    private static final String ANSWERS = "ANSWERS";
    /**
     * Opaque ARGB backgrounds for answer views; showAnswers uses 0 to clear a background to
     * transparent.
     */
    private static final int RIGHT_COLOR = 0xFF9CCC65;
    private static final int WRONG_COLOR = 0xFFEF9A9A;

    private Quiz.Question[] mQuestions;
    /** The answer picked for each question, -1 while it is not answered. */
    private int[] mAnswers;
    /**
     * mAnswerViews[i][j] is the view of answer j of question i, built in onCreateView and read by
     * showAnswers.
     */
    private TextView[][] mAnswerViews;

    /**
     * The style is set in the constructor so it is in place before the dialog is built.
     */
    public QuizFragment() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog_Quiz);
    }

    /** Writes the quiz and the route's question totals into b. */
    public static void saveToBundle(@NotNull final Bundle b, @NotNull final Quiz.Detailed quiz,
            final int totalQuizQuestionCount, final int totalQuizQuestionPoints) {
        // The totals are the whole route's, not this quiz's, so the score reads against the route.
        b.putBundle(QUIZ, quiz.toBundle());
        b.putInt(TOTAL_COUNT, totalQuizQuestionCount);
        b.putInt(TOTAL_POINTS, totalQuizQuestionPoints);
    }

    @Override
    public View onCreateView(@NotNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        mQuestions = ((Quiz.Detailed) Bundleable.Extractor.fromBundle(arguments.getBundle(QUIZ))).getQuestions();
        mAnswers = savedInstanceState == null ? null : savedInstanceState.getIntArray(ANSWERS);
        // Saved picks are kept only when their count matches the questions. For example, 3 saved
        // picks for a 4-question quiz are dropped for four fresh -1 entries.
        if (mAnswers == null || mAnswers.length != mQuestions.length) {
            mAnswers = new int[mQuestions.length];
            Arrays.fill(mAnswers, -1);
        }
        mAnswerViews = new TextView[mQuestions.length][];

        final View root = inflater.inflate(R.layout.fragment_quiz, container, false);
        final ViewGroup questionGroup = (ViewGroup) root.findViewById(R.id.quiz_questions);
        for (int i = 0; i < mQuestions.length; i++) {
            final Quiz.Question question = mQuestions[i];
            final View view = inflater.inflate(R.layout.quiz_question, questionGroup, false);
            ((TextView) view.findViewById(R.id.quiz_question_number)).setText(getString(R.string.question, i + 1));
            ((TextView) view.findViewById(R.id.quiz_question_text)).setText(question.getText());
            ((TextView) view.findViewById(R.id.quiz_question_info)).setText(question.getDifficulty().getString(getActivity())
                    + " (" + getResources().getQuantityString(R.plurals.number_of_points, question.getPoints(), question.getPoints()) + ")");
            final ViewGroup answerGroup = (ViewGroup) view.findViewById(R.id.quiz_question_answers);
            final Quiz.Answer[] answers = question.getAnswers();
            mAnswerViews[i] = new TextView[answers.length];
            for (int j = 0; j < answers.length; j++) {
                final TextView answerView = (TextView) inflater.inflate(R.layout.quiz_answer, answerGroup, false);
                answerView.setText(answers[j].getText());
                // Final copies of the loop indices, for the click listener to capture.
                final int questionIndex = i, answerIndex = j;
                answerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NotNull final View v) {
                        // Only the first tap on a question counts; later taps leave its pick
                        // unchanged.
                        if (mAnswers[questionIndex] < 0) {
                            mAnswers[questionIndex] = answerIndex;
                            showAnswers(root);
                        }
                    }
                });
                answerGroup.addView(answerView);
                mAnswerViews[i][j] = answerView;
            }
            questionGroup.addView(view);
        }
        // Also run before any tap, so restored picks show coloured and the score lines show 0
        // against the totals when nothing is answered.
        showAnswers(root);
        return root;
    }

    /**
     * Marks the right answer and a wrong pick of each answered question, which takes no more
     * taps, and shows the score and the number of answered questions against the totals.
     */
    private void showAnswers(@NotNull final View root) {
        int score = 0, answered = 0;
        for (int i = 0; i < mQuestions.length; i++) {
            final Quiz.Answer[] answers = mQuestions[i].getAnswers();
            final int picked = mAnswers[i];
            for (int j = 0; j < mAnswerViews[i].length; j++) {
                final boolean right = answers[j].isRight();
                // An answered question's views are disabled.
                mAnswerViews[i][j].setEnabled(picked < 0);
                // With picked=2 and answer 0 right, view 0 turns RIGHT_COLOR, view 2 WRONG_COLOR
                // and the rest clear. A right pick is only coloured right. Unanswered questions
                // stay uncoloured.
                mAnswerViews[i][j].setBackgroundColor(picked < 0 ? 0 : right ? RIGHT_COLOR : j == picked ? WRONG_COLOR : 0);
            }
            if (picked >= 0) {
                answered++;
                // Only a right pick adds the question's points. With questions worth 3 and 5,
                // right on the first and wrong on the second, score is 3 and answered is 2.
                score += answers[picked].isRight() ? mQuestions[i].getPoints() : 0;
            }
        }
        final Bundle arguments = getArguments();
        ((TextView) root.findViewById(R.id.quiz_my_score)).setText(getString(R.string.my_score, score, arguments.getInt(TOTAL_POINTS)));
        ((TextView) root.findViewById(R.id.quiz_answered_questions)).setText(
                getString(R.string.answered_questions, answered, arguments.getInt(TOTAL_COUNT)));
    }

    @Override
    public void onSaveInstanceState(@NotNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // mAnswers is null when no view was ever created; nothing is saved then, and onCreateView
        // starts fresh.
        if (mAnswers != null) {
            outState.putIntArray(ANSWERS, mAnswers);
        }
    }
}
