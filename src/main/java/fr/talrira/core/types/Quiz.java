package fr.talrira.core.types;

import android.content.Context;

import fr.talrira.core.NotNull;

import java.util.Locale;

/**
 * A set of questions, each worth some points.
 */
public interface Quiz extends Item {

    interface Detailed extends Quiz, Item.Detailed {

        @NotNull
        Quiz.Question[] getQuestions();
    }

    interface Question {

        CharSequence getText();

        int getPoints();

        @NotNull
        Quiz.Difficulty getDifficulty();

        @NotNull
        Quiz.Answer[] getAnswers();
    }

    /**
     * One of the answers offered to a question.
     */
    interface Answer {

        CharSequence getText();

        boolean isRight();
    }

    enum Difficulty {
        EASY,
        MEDIUM,
        HARD;

        /**
         * The word for the difficulty, for example "easy".
         */
        @NotNull
        public String getString(@NotNull Context context) {
            return name().toLowerCase(Locale.US);
        }
    }
}
