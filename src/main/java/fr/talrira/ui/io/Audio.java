package fr.talrira.ui.io;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;

/**
 * Plays one audio URL at a time with MediaPlayer and posts its duration and end on
 * {@code Events.MAIN}. Times are in ms.
 */
public enum Audio {
    INSTANCE;

    /** Posted on MAIN when the playback of url ends. */
    public static final class EndUrlEvent implements Events.Event {
        @NotNull
        public final String url;

        public EndUrlEvent(@NotNull final String url) {
            this.url = url;
        }
    }

    /** Posted on MAIN once the duration (ms) of the audio at url is known. */
    public static final class AudioPlayDurationEvent implements Events.Event {
        @NotNull
        public final String url;
        public final int duration;

        public AudioPlayDurationEvent(@NotNull final String url, final int duration) {
            this.url = url;
            this.duration = duration;
        }
    }

    /** @return true when a playback was stopped. */
    public boolean stopPlaying() {
        throw new UnsupportedOperationException("[poi]");
    }

    /** @return true when the playback of url started. */
    public boolean startPlaying(@NotNull final String url) {
        throw new UnsupportedOperationException("[poi]");
    }

    public boolean isPlayingUrl(@NotNull final String url) {
        throw new UnsupportedOperationException("[poi]");
    }

    /** Start time of the current playback. */
    public int getStartTime() {
        throw new UnsupportedOperationException("[poi]");
    }

    /** Duration of the current playback. */
    public int getDuration() {
        throw new UnsupportedOperationException("[poi]");
    }
}
