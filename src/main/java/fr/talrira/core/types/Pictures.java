/*
 * A set of pictures whose detailed form gives a non-null array of picture urls.
 */
package fr.talrira.core.types;

import fr.talrira.core.NotNull;

/**
 * A set of pictures.
 */
public interface Pictures extends Item {

    interface Detailed extends Pictures, Item.Detailed {

        @NotNull
        String[] getPictureUrls();
    }
}
