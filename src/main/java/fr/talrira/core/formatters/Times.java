package fr.talrira.core.formatters;

import fr.talrira.core.NotNull;

import java.util.Locale;

public class Times {
    /**
     * Formats a duration rounded to the minute: "45 min" under an hour, "1 h 05" from there. A
     * negative duration counts as 0.
     */
    @NotNull
    public static CharSequence formatDuration(int seconds) {
        final int minutes = (Math.max(0, seconds) + 30) / 60;
        if (minutes < 60) {
            return minutes + " min";
        }
        return String.format(Locale.ROOT, "%d h %02d", minutes / 60, minutes % 60);
    }
}
