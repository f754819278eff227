package fr.talrira.ui.io;

import android.media.MediaPlayer;
import android.os.SystemClock;

import fr.talrira.core.Events;
import fr.talrira.core.NotNull;

import java.io.IOException;

/**
 * Plays one audio URL at a time with MediaPlayer and posts its duration and end on
 * {@code Events.MAIN}. Times are in ms. It is used on the main thread, where the player calls
 * back too.
 */
public enum Audio {
    INSTANCE;

    /** Posted on MAIN when the playback of url ends: it finished, failed or was stopped. */
    public static final class EndUrlEvent implements Events.Event {
        @NotNull
        public final String url;

        public EndUrlEvent(@NotNull final String url) {
            this.url = url;
        }
    }

    /** Posted on MAIN once the duration (ms) of the audio at url is known and it plays. */
    public static final class AudioPlayDurationEvent implements Events.Event {
        @NotNull
        public final String url;
        public final int duration;

        public AudioPlayDurationEvent(@NotNull final String url, final int duration) {
            this.url = url;
            this.duration = duration;
        }
    }

    /** The player of mUrl, preparing or playing; null when nothing plays. */
    private MediaPlayer mPlayer;
    private String mUrl;
    private int mStartTime;
    private int mDuration;

    /** Stops what plays, if anything, and posts its EndUrlEvent. @return true when a playback was stopped. */
    public boolean stopPlaying() {
        final MediaPlayer player = mPlayer;
        final String url = mUrl;
        if (player == null) {
            return false;
        }
        mPlayer = null;
        mUrl = null;
        player.release();
        Events.MAIN.post(new EndUrlEvent(url));
        return true;
    }

    /**
     * Stops what plays, then prepares url; it plays once prepared, when its duration is posted.
     *
     * @return true when the playback of url started; false when the player refuses url.
     */
    public boolean startPlaying(@NotNull final String url) {
        stopPlaying();
        final MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(@NotNull final MediaPlayer mp) {
                if (mp == mPlayer) {
                    mp.start();
                    mStartTime = (int) SystemClock.uptimeMillis();
                    mDuration = mp.getDuration();
                    Events.MAIN.post(new AudioPlayDurationEvent(url, mDuration));
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(@NotNull final MediaPlayer mp) {
                if (mp == mPlayer) {
                    stopPlaying();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(@NotNull final MediaPlayer mp, final int what, final int extra) {
                if (mp == mPlayer) {
                    stopPlaying();
                }
                return true;
            }
        });
        mPlayer = player;
        mUrl = url;
        mStartTime = (int) SystemClock.uptimeMillis();
        mDuration = 0;
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            mPlayer = null;
            mUrl = null;
            player.release();
            return false;
        }
        return true;
    }

    /** @return whether url is preparing or playing. */
    public boolean isPlayingUrl(@NotNull final String url) {
        return mPlayer != null && url.equals(mUrl);
    }

    /** SystemClock.uptimeMillis() (cut to an int) when the current playback started. */
    public int getStartTime() {
        return mStartTime;
    }

    /** Duration of the current playback; 0 while it is not known yet. */
    public int getDuration() {
        return mDuration;
    }
}
