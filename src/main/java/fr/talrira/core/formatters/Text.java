package fr.talrira.core.formatters;

import fr.talrira.core.NotNull;

import java.util.Locale;

public class Text {
    /**
     * Upper-cases the first character in the default locale: "musée" gives "Musée". An empty
     * string is returned as it is.
     */
    @NotNull
    public static String capitalizeFirstLetter(@NotNull String text) {
        if (text.isEmpty()) {
            return text;
        }
        final int end = Character.charCount(text.codePointAt(0));
        return text.substring(0, end).toUpperCase(Locale.getDefault()) + text.substring(end);
    }
}
