package fr.talrira.core.types;

import fr.talrira.core.NotNull;

/**
 * A video, opened by its URL.
 */
public interface Video extends Item {

    interface Detailed extends Video, Item.Detailed {

        @NotNull
        String getUrl();

        /**
         * The URL of the video's thumbnail image, or null when it names none.
         */
        String getThumbnailUrl();
    }
}
