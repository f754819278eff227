package fr.talrira.core.video;

import fr.talrira.core.App;
import fr.talrira.core.NotNull;
import fr.talrira.core.types.Video;

/**
 * Finds the thumbnail image of a video.
 */
public class Thumbnails {
    /**
     * Gives the callback the thumbnail URL that the video names, else the default image's. The
     * callback runs at once, on the calling thread.
     */
    public static void loadThumbnail(@NotNull Video.Detailed video, @NotNull ThumbnailCallback cb) {
        final String url = video.getThumbnailUrl();
        cb.onThumbnailUrl(url == null || url.isEmpty() ? App.Images.DEFAULT.getUrl() : url);
    }

    public interface ThumbnailCallback {
        void onThumbnailUrl(@NotNull String url);
    }
}
