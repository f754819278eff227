package fr.talrira.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import fr.talrira.core.NotNull;

/**
 * Progress of the audio that plays, with its time shown in a text view. Times are in ms.
 */
public class MediaSeekBar extends SeekBar {

    public MediaSeekBar(@NotNull final Context context) {
        super(context);
    }

    public MediaSeekBar(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(final int color) {
        throw new UnsupportedOperationException("[poi]");
    }

    public void start() {
        throw new UnsupportedOperationException("[poi]");
    }

    public void stop() {
        throw new UnsupportedOperationException("[poi]");
    }

    /** @param onEnd run when the duration has elapsed. */
    public void setDuration(final int duration, @NotNull final TextView timeText, @NotNull final Runnable onEnd) {
        throw new UnsupportedOperationException("[poi]");
    }

    /** Goes on showing a playback already running, from Audio.getStartTime() and getDuration(). */
    public void resume(final int startTime, final int duration, @NotNull final TextView timeText, @NotNull final Runnable onEnd) {
        throw new UnsupportedOperationException("[poi]");
    }
}
