package fr.talrira.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import fr.talrira.core.NotNull;

import java.util.Locale;

/**
 * Progress of the audio that plays, with its time shown in a text view ("0:12 / 1:05"). Times are
 * in ms, measured with SystemClock.uptimeMillis() from the playback's start. It only shows: it
 * does not seek.
 */
public class MediaSeekBar extends SeekBar {
    private static final int TICK = 250;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    private int mStartTime;
    private int mDuration;
    private TextView mTimeText;
    private Runnable mOnEnd;

    public MediaSeekBar(@NotNull final Context context) {
        super(context);
    }

    public MediaSeekBar(@NotNull final Context context, @NotNull final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours the progress. */
    public void setColor(final int color) {
        Drawable progress = getProgressDrawable();
        if (progress instanceof LayerDrawable) {
            progress = ((LayerDrawable) progress).findDrawableByLayerId(android.R.id.progress);
        }
        if (progress != null) {
            progress.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** Runs the bar: it follows the time until the duration has elapsed, then runs onEnd. */
    public void start() {
        removeCallbacks(mTick);
        tick();
    }

    /** Stops the bar and clears the time. */
    public void stop() {
        removeCallbacks(mTick);
        mDuration = 0;
        setProgress(0);
        if (mTimeText != null) {
            mTimeText.setText(null);
        }
    }

    /** Sets a playback that starts now; start() runs it. @param onEnd run when the duration has elapsed. */
    public void setDuration(final int duration, @NotNull final TextView timeText, @NotNull final Runnable onEnd) {
        set((int) SystemClock.uptimeMillis(), duration, timeText, onEnd);
    }

    /**
     * Goes on showing a playback already running, from Audio.getStartTime() and getDuration(); a
     * duration not known yet (0) waits for setDuration.
     */
    public void resume(final int startTime, final int duration, @NotNull final TextView timeText, @NotNull final Runnable onEnd) {
        set(startTime, duration, timeText, onEnd);
        start();
    }

    private void set(final int startTime, final int duration, @NotNull final TextView timeText, @NotNull final Runnable onEnd) {
        mStartTime = startTime;
        mDuration = duration;
        mTimeText = timeText;
        mOnEnd = onEnd;
        setMax(Math.max(1, duration));
    }

    private void tick() {
        if (mDuration <= 0) {
            return;
        }
        // An int difference stays right when uptimeMillis() passes the int range.
        final int elapsed = Math.max(0, Math.min(mDuration, (int) SystemClock.uptimeMillis() - mStartTime));
        setProgress(elapsed);
        mTimeText.setText(format(elapsed) + " / " + format(mDuration));
        if (elapsed < mDuration) {
            // The next tick falls on the next multiple of TICK from the start, so late ticks do
            // not add up.
            postDelayed(mTick, TICK - elapsed % TICK);
        } else {
            mOnEnd.run();
        }
    }

    @NotNull
    private static String format(final int ms) {
        final int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    /** Touches do not seek. */
    @Override
    public boolean onTouchEvent(@NotNull final MotionEvent event) {
        return false;
    }
}
