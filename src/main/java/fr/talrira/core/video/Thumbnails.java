package fr.talrira.core.video;

import fr.talrira.core.NotNull;
import fr.talrira.core.types.Video;

/**
 * Finds the thumbnail image of a video.
 */
public class Thumbnails {
    /**
     * Looks up the thumbnail URL of the video and gives it to the callback.
     */
    public static void loadThumbnail(@NotNull Video.Detailed video, @NotNull ThumbnailCallback cb) {
        throw new UnsupportedOperationException("[poi]");
    }

    public interface ThumbnailCallback {
        void onThumbnailUrl(@NotNull String url);
    }
}
