/*
 * A sound whose detailed form gives the url to play it from.
 */
package fr.talrira.core.types;

import fr.talrira.core.NotNull;

/**
 * A sound to play.
 */
public interface Audio extends Item {

    interface Detailed extends Audio, Item.Detailed {

        @NotNull
        String getUrl();
    }
}
